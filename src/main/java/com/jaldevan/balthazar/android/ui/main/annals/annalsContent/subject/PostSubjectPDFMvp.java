/*
 * Contract between the PDF fragment and its presenter. The presenter loads the post and its media
 * and reacts to buttons, permission results, visibility and foreground changes. The view renders
 * the PDF, starts sharing or the download copy, and shows errors.
 */
package com.jaldevan.balthazar.android.ui.main.annals.annalsContent.subject;

import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

import java.io.File;

interface PostSubjectPDFMvp {

    interface IView extends Mvp.IView {

        /**
         * assetName is non-null only for media stored as an asset; otherwise the media's file is
         * used.
         */
        void displayPdf(MediaWithFile media, String assetName);

        void launchShareIntent(String filename, String mimetype, File file);

        void copyFileToDownloadDir(String filename, String mimetype, File file);

        void displayDownloadPermissionError();

        void displayNoContentError();
    }

    interface IPresenter extends Mvp.IPresenter<IView> {

        void loadPost(String postId);

        void onShareButtonClicked();

        void onWriteStoragePermissionDenied();

        void onWriteStoragePermissionGranted();

        void onDownloadButtonClicked();

        /**
         * Must be called before loadPost so the discipline is known when loading tracks analytics
         * and events.
         */
        void setAnnalCategory(Category annalOrEssentialCategory);

        void onActivityBecameForeground();

        void onActivityBecameBackground();

        void onPostVisibilityChanged(boolean visible);
    }
}
