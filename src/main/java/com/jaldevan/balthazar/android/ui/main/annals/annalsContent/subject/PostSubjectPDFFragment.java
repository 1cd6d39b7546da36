/*
 * Shows a post's PDF with a page counter and lets the user share it or copy it to the download
 * folder. When the view is created, the fragment passes the category and the post id to the
 * presenter. The presenter answers with displayPdf or displayNoContentError. After that,
 * loadComplete hides the progress bar and onPageChanged keeps the counter current. The share and
 * download buttons go through the presenter, which returns the resolved file through
 * launchShareIntent or copyFileToDownloadDir. Visibility hints and app foreground/background
 * changes are forwarded so the presenter can pair its enter and exit events.
 */
package com.jaldevan.balthazar.android.ui.main.annals.annalsContent.subject;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.google.android.material.snackbar.Snackbar;
import com.jaldevan.balthazar.android.ForegroundLifecycleCallback;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorage;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.utils.FileUtils;
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment;
import com.jaldevan.balthazar.android.ui.core.mvp.MvpFragment;
import com.jaldevan.balthazar.android.utils.ConnectivityUtils;
import com.jaldevan.balthazar.android.utils.IntentUtils;

import java.io.File;

import timber.log.Timber;

/**
 * Acts as the view side of the PostSubjectPDF contract, and listens to the PDF viewer's page and
 * load events and to app-wide foreground changes.
 */
public class PostSubjectPDFFragment extends MvpFragment<PostSubjectPDFMvp.IPresenter> implements
        PostSubjectPDFMvp.IView, OnPageChangeListener, OnLoadCompleteListener, ForegroundLifecycleCallback.Listener {

    /**
     * Argument keys shared by newInstance and onCreate; both sides must use the same constant.
     */
    private static final String POST_ID_EXTRA_KEY = "EXTRA_POST_ID";
    private static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";
    /**
     * The request code that onRequestPermissionsResult matches before it routes a result to the
     * pending download callback.
     */
    private static final int REQUEST_CODE_WRITE_PERMISSION = 1025;

    private String postId;
    private Category annalsCategory;
    private View rootView;
    private Unbinder unbinder;
    /**
     * Three states: null means no pending permission outcome, and true or false is handled once in
     * onResume and then reset to null.
     */
    private Boolean permissionGranted = null;
    /**
     * Kept in a field so that a permission result arriving later in onRequestPermissionsResult can
     * resume the same download.
     */
    private FileUtils.DownloadFileDeviceCallback fileDownloadCallback;

    @BindView(R.id.training_annals_subject_pdfView)
    PDFView pdfView;
    @BindView(R.id.training_annals_subject_page_counter_textview)
    TextView pageCounterTextView;
    @BindView(R.id.training_annals_subject_download_button)
    ImageView downloadButton;
    @BindView(R.id.training_annals_subject_share_button)
    ImageView shareButton;
    @BindView(com.facebook.R.id.progress_bar)
    View progressBar;

    /**
     * Stores only the post id rather than the whole post, so onCreate can reload it by id; the
     * category is stored as a Parcelable.
     */
    public static PostSubjectPDFFragment newInstance(Category category, Post post) {
        Bundle args = new Bundle();
        args.putString(POST_ID_EXTRA_KEY, post.id());
        args.putParcelable(EXTRA_CATEGORY,category);
        PostSubjectPDFFragment fragment = new PostSubjectPDFFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public PostSubjectPDFFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing id is a programming error, so it fails fast here instead of loading nothing
        // later. A missing category only leaves annalsCategory null.
        Bundle args = getArguments();
        if (args == null || !args.containsKey(POST_ID_EXTRA_KEY)) {
            throw new IllegalArgumentException("Fragment must be created with a post id.");
        }
        postId = args.getString(POST_ID_EXTRA_KEY);
        annalsCategory = args.getParcelable(EXTRA_CATEGORY);

        // Registers with the application-wide foreground callback; onDestroy removes the same
        // instance, so the two calls must stay paired.
        if (getLifecycleActivity() != null) {
            ForegroundLifecycleCallback.get(getLifecycleActivity().getApplication()).addListener(PostSubjectPDFFragment.this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint can arrive before the presenter exists (for example before onCreate), hence the
        // null check.
        super.setUserVisibleHint(isVisibleToUser);

        if (presenter != null) {
            presenter.onPostVisibilityChanged(isVisibleToUser);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getLifecycleActivity() != null) {
            ForegroundLifecycleCallback.get(getLifecycleActivity().getApplication()).removeListener(PostSubjectPDFFragment.this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The category must be set before loadPost. Loading tracks analytics and the enter event,
        // and both read the category and the discipline derived from it.
        presenter.setAnnalCategory(this.annalsCategory);
        presenter.loadPost(postId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view fields and click listeners bound in onCreateView. Nulling the field
        // prevents a second unbind, which would throw.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    protected PostSubjectPDFMvp.IPresenter createPresenter() {
        // The argument order is datasource, analytics, app events, file storage, which matches the
        // presenter's constructor.
        return new PostSubjectPDFPresenter(DatasourceFactory.libraryBookContentDatasource(getContext()),
                DatasourceFactory.analyticsManager(getContext()),DatasourceFactory.appEventsManager(getContext()) ,
                DatasourceFactory.getFileContentStorage(getContext()));
    }

    @Override
    public void displayPdf(MediaWithFile media, String assetName) {
        // The progress bar stays visible until loadComplete. If neither branch below finds a
        // source, no load starts and loadComplete is not called.
        this.progressBar.setVisibility(View.VISIBLE);
        PDFView.Configurator configurator = null;
        // An asset is chosen only when the media has a URI and an asset name was resolved;
        // otherwise a local file is used if present.
        if (media.getMediaUri() != null && assetName != null) {
            configurator = pdfView.fromAsset(assetName);
        } else if (media.getMediaFile() != null) {
            configurator = pdfView.fromFile(media.getMediaFile());
        }

        if (configurator != null) {
            // Registers this fragment for page-change and load-complete events before starting the
            // load.
            configurator.enableSwipe(true)
                    .enableDoubletap(true)
                    .swipeVertical(false)
                    .defaultPage(1)
                    .showMinimap(false)
                    .onPageChange(this)
                    .onLoad(this)
                    .load();
        }
    }

    @Override
    public void loadComplete(int nbPages) {
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void launchShareIntent(String completeFilename, String mimetype, File file) {
        try {
            // Copies into the temporary media directory under the display name, so the receiving
            // app sees the friendly filename rather than the stored one.
            File temporaryPDFFile = new File(FileContentStorage.getTemporaryMediaFilesDir(getContext()), completeFilename);
            FileUtils.copy(file, temporaryPDFFile);
            // If the copy left no file or an empty one, the original file is shared instead.
            if (!temporaryPDFFile.exists() || temporaryPDFFile.length() <= 0) {
                temporaryPDFFile = file;
            }
            // FileProvider.getUriForFile needs an authority matching a provider declared by the
            // app, here the package name plus ".fileprovider".
            Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", temporaryPDFFile);
            startActivity(Intent.createChooser(IntentUtils.createFileShareIntent(uri, mimetype), getString(R.string.sharingScreen_others_button_text)));
        } catch (Exception e) {
            // Any failure, including a missing FileProvider path, is only logged; the user gets no
            // message.
            Timber.e("Could not share file " + completeFilename);
        }
    }

    @Override
    public void copyFileToDownloadDir(String completeFilename, String mimetype, File file) {
        this.fileDownloadCallback = new FileUtils.DownloadFileDeviceCallback() {
            @Override
            public void onSuccess() {
                // Snackbar.make needs a non-null view, so this relies on the fragment's view still
                // existing when the copy finishes.
                Snackbar.make(getView(), R.string.training_annals_annalsContentScreen_subject_download_success_text, Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
                String errorMessage = getString(R.string.training_annals_annalsContentScreen_subject_download_error_android_text);
                SimpleDialogFragment.newInstance(errorMessage)
                        .show(getFragmentManager(), "SimpleDialogFragment");
            }

            @Override
            public void onPermissionGranted() {
                // Retries the copy with the same name, MIME type and file, passing the stored
                // callback so the outcome reaches the same handlers.
                FileUtils.copyFileToDownloadDir(PostSubjectPDFFragment.this, completeFilename, mimetype, file, fileDownloadCallback);
            }

            @Override
            public void onPermissionDenied() {
                displayDownloadPermissionError();
            }
        };
        // The copy helper receives this fragment, which lets it use fragment APIs; its outcome
        // comes back through the stored callback.
        FileUtils.copyFileToDownloadDir(this, completeFilename, mimetype, file, this.fileDownloadCallback);
    }

    @Override
    public void displayDownloadPermissionError() {
        String errorMessage = getString(R.string.training_annals_annalsContentScreen_subject_download_permission_error_android_text);
        SimpleDialogFragment.newInstance(errorMessage)
                .show(getFragmentManager(), "SimpleDialogFragment");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // A granted result resumes the pending copy; any other result reports the denial.
            case REQUEST_CODE_WRITE_PERMISSION:
                if (fileDownloadCallback != null) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        fileDownloadCallback.onPermissionGranted();
                    } else {
                        fileDownloadCallback.onPermissionDenied();
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife binds the annotated fields against this inflated layout; onDestroyView
        // undoes it through unbinder.
        rootView = inflater.inflate(R.layout.fragment_training_annals_subject, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Delivers a stored permission outcome once, on resume, and clears it so the next resume
        // does not repeat it.
        if (permissionGranted != null) {
            if (permissionGranted) {
                presenter.onWriteStoragePermissionGranted();
            } else {
                presenter.onWriteStoragePermissionDenied();
            }
            permissionGranted = null;
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // getString needs an attached fragment, and the viewer can report page changes after
        // detachment.
        if (getContext() != null) {
            // The counter string is formatted with the current page and the total page count, in
            // that order.
            pageCounterTextView.setText(getString(R.string.training_annals_annalsContentScreen_subject_page_counter_text, page, pageCount));
        }
    }

    @OnClick(R.id.training_annals_subject_share_button)
    public void onShareButtonClicked() {
        this.presenter.onShareButtonClicked();
    }

    @OnClick(R.id.training_annals_subject_download_button)
    public void onDownloadButtonClicked() {
        this.presenter.onDownloadButtonClicked();
    }

    /**
     * Chooses between two messages: the offline message when there is no connectivity, otherwise
     * the generic no-content message.
     */
    @Override
    public void displayNoContentError() {
        // requireContext throws if the fragment is detached, so this must be called while
        // attached.
        if (!ConnectivityUtils.isOnline(requireContext())) {
            Toast.makeText(getContext(), getString(R.string.courseAndQuiz_quizChapterListScreen_mediaDownload_internetNotReachable_message_text), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.getContext(), getString(R.string.common_errorView_noContentError_title), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBecameForeground() {
        // The listener is application-wide and can fire before the presenter exists, hence the
        // null check.
        if (presenter != null) {
            presenter.onActivityBecameForeground();
        }
    }

    @Override
    public void onBecameBackground() {
        if (presenter != null) {
            presenter.onActivityBecameBackground();
        }
    }
}
