// Stand-in for loading-button-android: the button's states.
package br.com.simplepass.loadingbutton.presentation;

public enum State {
    BEFORE_DRAW, IDLE, PROGRESS, DONE
}
