// Stand-in for nispok Snackbar: the app shows no snackbar through it, so there is never one to
// dismiss.
package com.nispok.snackbar;

public class SnackbarManager {
    public static void dismiss() {}
}
