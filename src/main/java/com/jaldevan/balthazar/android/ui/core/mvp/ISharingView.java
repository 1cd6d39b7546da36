package com.jaldevan.balthazar.android.ui.core.mvp;

import com.jaldevan.balthazar.android.ui.core.SharingType;

/**
 * Screen that can open the share chooser; infos fill the sharing type's text format.
 */
public interface ISharingView {

    /**
     * MvpDialogFragment implements this by handing the request to its host activity.
     */
    void displayShareDialog(SharingType sharingType, String sharingDeeplinkParam, Object... infos);
}
