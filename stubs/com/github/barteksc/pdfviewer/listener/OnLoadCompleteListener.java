// Stand-in for barteksc android-pdf-viewer: document loaded callback.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
