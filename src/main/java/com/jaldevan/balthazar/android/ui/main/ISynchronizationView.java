package com.jaldevan.balthazar.android.ui.main;

/**
 * A screen that shows the synchronization progress dialog for its content.
 */
public interface ISynchronizationView {

    void displaySynchronizationDialog();
    void hideSynchronizationDialog();
    /**
     * Updates the open dialog; MainActivity passes the value to
     * displaySynchronizationDialogProgress.
     */
    void setSynchronizationDialogProgress(int progressPercentage);
}
