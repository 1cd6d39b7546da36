/*
 * Loads a post by id, picks its first media, and shows it either at once from a local file or
 * after an asynchronous fetch. Share and download resolve a file and a display filename and hand
 * them to the view. Analytics for open, share and download depend on the category's content type
 * and on whether a parent discipline was found. Enter and exit app events share one session id and
 * alternate through lastAppEventSent, so repeated triggers from visibility, foreground changes and
 * detach do not send duplicates.
 */
package com.jaldevan.balthazar.android.ui.main.annals.annalsContent.subject;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;

import com.jaldevan.balthazar.android.SharedBundle;
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorage;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.utils.FileUtils;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;
import com.jaldevan.balthazar.android.utils.AppEventsManager;
import com.jaldevan.balthazar.android.utils.LastAppEventSessionType;

import java.io.File;
import java.util.UUID;

class PostSubjectPDFPresenter extends BasePresenter<PostSubjectPDFMvp.IView> implements PostSubjectPDFMvp.IPresenter {

    private final ILibraryBookContentDatasource contentDatasource;
    private final IAnalyticsManager analyticsManager;
    private final FileContentStorage fileContetStorage;
    private final AppEventsManager appEventManager;
    /**
     * Null until media is available; share and download do nothing while it is null.
     */
    @Nullable
    private MediaWithFile subjectMedia;
    @Nullable
    private Post subject;
    private Category annalOrEssentialCategory;
    /**
     * Parent discipline of the category, falling back to the discipline kept in SharedBundle; it
     * stays null if neither exists.
     */
    private Category disciplineCategory;
    private String appEventSessionId;
    /**
     * Last event sent, or null before any. An enter is sent only when the last event was not
     * ENTER, and an exit only right after an ENTER.
     */
    private LastAppEventSessionType lastAppEventSent = null;

    public PostSubjectPDFPresenter(ILibraryBookContentDatasource contentDatasource,
                                   IAnalyticsManager analyticsManager,
                                   AppEventsManager appEventManager,
                                   FileContentStorage fileContetStorage) {
        this.contentDatasource = contentDatasource;
        this.analyticsManager = analyticsManager;
        this.appEventManager = appEventManager;
        this.fileContetStorage = fileContetStorage;
    }

    @Override
    public void loadPost(String postId) {
        // The post is read synchronously; a null post is handled in onSubjectLoaded by showing the
        // no-content error.
        Post post = contentDatasource.getPost(postId);
        onSubjectLoaded(post);
    }

    @Override
    public void onShareButtonClicked() {
        shareSubjectFile();
    }

    @Override
    public void onDownloadButtonClicked() {
        downloadSubjectFile();
    }

    @Override
    public void onWriteStoragePermissionGranted() {
        // Granting permission reruns the whole download, including its analytics tracking.
        downloadSubjectFile();
    }

    @Override
    public void onWriteStoragePermissionDenied() {
        view.displayDownloadPermissionError();
    }

    @Override
    public void setAnnalCategory(Category annalOrEssentialCategory) {
        this.annalOrEssentialCategory = annalOrEssentialCategory;
        if (this.annalOrEssentialCategory != null) {
            disciplineCategory = contentDatasource.getParentDiscipline(annalOrEssentialCategory);

            if (disciplineCategory == null &&
                    SharedBundle.INSTANCE.getTempDisciplineOpened() != null) {
                disciplineCategory = SharedBundle.INSTANCE.getTempDisciplineOpened();
            }
        }
    }

    /**
     * The name is the sanitized post title plus the MIME type's extension; "application/pdf" maps
     * to "pdf", giving a name ending in ".pdf".
     */
    private String getCompleteFileName(String mimetype) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype);
        // subject is non-null here because subjectMedia is only set after a non-null post was
        // loaded.
        return FileUtils.getValidFilename(subject.getTitle()) + "." + extension;
    }

    private void onGetMediaCompleted(MediaWithFile mediaWithFile){
        this.subjectMedia = mediaWithFile;
        if (subjectMedia != null && view != null) {
            // The asset name is passed along so the view can choose between asset and file
            // loading.
            view.displayPdf(mediaWithFile, fileContetStorage.getAssetMediaFileName(subjectMedia.getMedia()));
        }
        // The open event for essential content is tracked even when the view is already gone.
        if (annalOrEssentialCategory != null
                && ContentType.ESSENTIAL == annalOrEssentialCategory.getContentType()) {
            AnalyticsUtils.trackEssentialAction(analyticsManager,
                    AnalyticsAction.NOMAD_PLUS_ESSENTIAL_PDF_OPEN, annalOrEssentialCategory);
        }
    }

    private void onSubjectLoaded(Post subject) {
        this.subject = subject;
        // Only the first media entry of the post is used.
        if (subject != null && subject.mediaList() != null && subject.mediaList().size() > 0) {
            MediaWithFile media = contentDatasource.getMediaWithFile(subject.mediaList().get(0).getId());
            // A file already on disk is shown at once; otherwise the media is fetched, and the
            // callback may run after the view detached, hence the view checks.
            if (media != null && media.isFileExists()) {
                onGetMediaCompleted(media);
            }
            // Fetch media.
            else if (media != null) {
                contentDatasource.fetchMediaFile(media, completedMedia -> {
                    if (completedMedia != null) {
                        onGetMediaCompleted(completedMedia);
                    } else if (view != null) {
                        view.displayNoContentError();
                    }
                });
            }
            else if (view != null) {
                view.displayNoContentError();
            }
        } else {
            if (view != null) {
                view.displayNoContentError();
            }
        }

        // Runs whatever the load outcome. With a null post no event is sent, but lastAppEventSent
        // still becomes ENTER.
        trackAppEventEnter();
    }

    private void shareSubjectFile() {
        // Annals sharing is tracked only when a discipline is known; essential sharing is tracked
        // without one.
        if (annalOrEssentialCategory != null
                && ContentType.ANNALS == annalOrEssentialCategory.getContentType()
                && disciplineCategory != null) {
            AnalyticsUtils.trackShareAnnalPDF(analyticsManager, disciplineCategory,
                    annalOrEssentialCategory);
        } else if (annalOrEssentialCategory != null
                && ContentType.ESSENTIAL == annalOrEssentialCategory.getContentType()) {
            AnalyticsUtils.trackEssentialAction(analyticsManager,
                    AnalyticsAction.NOMAD_PLUS_ESSENTIAL_PDF_SHARE, annalOrEssentialCategory);
        }

        if (subjectMedia != null) {
            String mimeType = subjectMedia.getMedia().getMimeType();
            String completeFilename = getCompleteFileName(mimeType);
            if (view != null) {
                view.launchShareIntent(completeFilename, mimeType, getStoredPDFFile());
            }
        }
    }

    private void downloadSubjectFile() {
        // The discipline-based download event is sent for any content type once both categories
        // exist; the essential event is used only when no discipline was found.
        if (annalOrEssentialCategory != null && disciplineCategory != null) {
            AnalyticsUtils.trackDonwloadAnnalPDF(analyticsManager, disciplineCategory,
                    annalOrEssentialCategory);
        } else if (annalOrEssentialCategory != null
                && ContentType.ESSENTIAL == annalOrEssentialCategory.getContentType()) {
            AnalyticsUtils.trackEssentialAction(analyticsManager,
                    AnalyticsAction.NOMAD_PLUS_ESSENTIAL_PDF_DOWNLOAD, annalOrEssentialCategory);
        }

        if (subjectMedia != null) {
            String mimeType = subjectMedia.getMedia().getMimeType();
            String completeFilename = getCompleteFileName(mimeType);
            if (view != null) {
                view.copyFileToDownloadDir(completeFilename, mimeType, getStoredPDFFile());
            }
        }
    }

    @Nullable
    private File getStoredPDFFile() {
        if (subjectMedia != null) {
            if (subjectMedia.getMediaFile() != null) {
                return subjectMedia.getMediaFile();
            } else if (subjectMedia.getMediaUri() != null) {
                return fileContetStorage.getConvertedMediaFileFromAssets(subjectMedia.getMedia());
            }
        }

        return null;
    }

    @Override
    public void onActivityBecameForeground() {
        trackAppEventEnter();
    }

    @Override
    public void onActivityBecameBackground() {
        trackAppEventExit();
    }

    @Override
    public void onPostVisibilityChanged(boolean visible) {
        // Visibility changes count only after a session id exists, that is, after the first enter
        // was tracked.
        if (!TextUtils.isEmpty(appEventSessionId)) {
            // Example: becoming visible sends ENTER; a second visible hint sends nothing; hiding
            // sends EXIT; a second hide sends nothing.
            if (visible) {
                trackAppEventEnter();
            } else {
                trackAppEventExit();
            }
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        // Detaching closes the session with an exit event if an enter is open.
        trackAppEventExit();
    }

    private void trackAppEventEnter() {
        // Create the session id on first use
        if (TextUtils.isEmpty(appEventSessionId)) {
            appEventSessionId = UUID.randomUUID().toString();
        }

        // Skips a repeated enter while one is open, and skips sending when no post is loaded.
        if (LastAppEventSessionType.ENTER != lastAppEventSent && subject != null) {
            appEventManager.trackAppEvent(appEventManager.createPostViewStartAppEvent(subject.id(),
                    annalOrEssentialCategory, disciplineCategory, appEventSessionId, null, null));
        }
        lastAppEventSent = LastAppEventSessionType.ENTER;
    }

    private void trackAppEventExit() {
        // Sends an exit only when an enter is open, so each exit pairs with exactly one enter
        // under the same session id.
        if (LastAppEventSessionType.ENTER == lastAppEventSent && subject != null) {
            appEventManager.trackAppEvent(appEventManager.createPostViewExitAppEvent(subject.id(),
                    annalOrEssentialCategory, appEventSessionId));
        }
        lastAppEventSent = LastAppEventSessionType.EXIT;
    }
}
