/*
 * Shows one course post in a web view, with a text-to-speech button and a quiz button floating
 * over it. Arguments set by the factory methods are read in onCreate and onCreateView.
 * onViewCreated then sets up speech and the web view and asks the presenter to load the course,
 * and the presenter answers through the SingleCourseMvp.IView callbacks. Content is rendered from
 * a mustache template, and the loader stays up until the page-finished callback. Scroll callbacks
 * and an end-of-content check decide when the floating buttons appear, and Bristol mode switches
 * the layout, the web view client and the template.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon;
import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.core.BaseMvpFragment;
import com.jaldevan.balthazar.android.ui.core.adapters.IViewPagerItem;
import com.jaldevan.balthazar.android.ui.core.tts.TextToSpeechHelper;
import com.jaldevan.balthazar.android.ui.core.views.CustomerBannerView;
import com.jaldevan.balthazar.android.ui.core.views.FloatingTextButton;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarCourseOxfordWebViewClient;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewClient;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewTemplate;
import com.jaldevan.balthazar.android.ui.core.webview.SimpleMustacheData;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity;
import com.jaldevan.balthazar.android.ui.photo.PhotoViewerActivity;
import com.jaldevan.balthazar.android.utils.AppThemeManager;

import java.util.Random;

import timber.log.Timber;

/**
 * Fragment to display the content of an elearning course
 */
public class SingleCourseFragment extends BaseMvpFragment<SingleCourseMvp.IPresenter>
        implements SingleCourseMvp.IView,
        IViewPagerItem,
        BalthazarWebViewClient.WebViewClientListener,
        BalthazarWebView.OnWebviewScrollChangeListener,
        BalthazarCourseOxfordWebViewClient.OxfordWebViewClientListener {

    /**
     * Argument keys for the factory bundle, read back in onCreate and onCreateView; the category
     * and post id keys are required.
     */
    private static final String POST_ID_EXTRA_KEY = "com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.SingleCourseFragment.postId";
    private static final String EXTRA_BRISTOL_MODE = "EXTRA_BRISTOL_MODE";
    private static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";

    private static final String EXTRA_DISPLAY_TITLE = "DISPLAY_TITLE";

    /**
     * Bottom padding in CSS pixels added to the page body when a floating button is enabled or the
     * title is hidden; 75 becomes the style value "75px".
     */
    private static final int WEBVIEW_CONTENT_PADDING_BOTTOM = 75;
    /**
     * Smallest scroll step, in the same units as scrollY, that shows or hides the buttons; a step
     * of 6 or less is ignored.
     */
    private static final int SCROLL_THRESHOLD = 6;
    private static final String EXTRA_SIMPLE_MODE = "EXTRA_SIMPLE_MODE";

    private String postId;
    private Category parentCategory;
    private TextToSpeechHelper textToSpeechHelper;

    private Unbinder unbinder;
    @BindView(R.id.single_course_content_webview)
    BalthazarWebView contentWebView;
    @BindView(R.id.tts_button)
    FloatingActionButton ttsButton;
    @BindView(R.id.tts_progressbar)
    ProgressBar ttsProgressBar;
    @BindView(R.id.border)
    View borderBristol;
    @BindView(R.id.customer_banner_view)
    @Nullable
    CustomerBannerView customerBannerView;
    @BindView(R.id.btn_quiz)
    FloatingTextButton btnQuiz;
    @BindView(R.id.loader_view)
    View loaderView;
    @BindDimen(R.dimen.floating_button_padding)
    int floatingButtonPadding;

    /**
     * hasPodcastButton and hasQuizButton say which floating buttons may be shown; canStartPodcast
     * says whether the next tap on the speech button starts (true) or stops (false) playback.
     */
    private boolean hasPodcastButton;
    private boolean hasQuizButton;
    private boolean canStartPodcast;

    /**
     * isBristolMode is read in onCreateView, which runs before onViewCreated, so initWebView and
     * loadCourse see its final value.
     */
    private boolean isBristolMode;
    private boolean displayTitle = true;
    private boolean simpleMode = false;

    /**
     * Stores only the category and post id, so onCreate falls back to showing the title and leaves
     * Bristol and simple modes off.
     */
    public static SingleCourseFragment newInstance(Category parentCategory, Post post) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_CATEGORY, parentCategory);
        args.putString(POST_ID_EXTRA_KEY, post.id());
        SingleCourseFragment singleCourseFragment = new SingleCourseFragment();
        singleCourseFragment.setArguments(args);
        return singleCourseFragment;
    }

    /**
     * Simple variant: hides the title, forces Bristol mode off and turns on simple mode, which
     * hides the quiz button and clears the container background.
     */
    public static SingleCourseFragment newInstanceSimple(Category parentCategory, Post post) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_CATEGORY, parentCategory);
        args.putString(POST_ID_EXTRA_KEY, post.id());
        args.putBoolean(EXTRA_DISPLAY_TITLE, false);
        args.putBoolean(EXTRA_BRISTOL_MODE, false);
        args.putBoolean(EXTRA_SIMPLE_MODE, true);
        SingleCourseFragment singleCourseFragment = new SingleCourseFragment();
        singleCourseFragment.setArguments(args);
        return singleCourseFragment;
    }

    /**
     * Same as the two-argument factory, but the caller chooses whether the title is shown.
     */
    public static SingleCourseFragment newInstance(Category parentCategory, Post post, boolean displayTitle) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_CATEGORY, parentCategory);
        args.putString(POST_ID_EXTRA_KEY, post.id());
        args.putBoolean(EXTRA_DISPLAY_TITLE, displayTitle);
        SingleCourseFragment singleCourseFragment = new SingleCourseFragment();
        singleCourseFragment.setArguments(args);
        return singleCourseFragment;
    }

    /**
     * Method called when creating a fragment for Oxford context (Bristol book)
     */
    public static Fragment newInstance(Category parentCategory, Post post, boolean displayTitle, boolean isBristolMode) {
        // Adds the Bristol flag to the bundle the three-argument factory already set, so the
        // returned fragment carries all four values.
        SingleCourseFragment fragment = SingleCourseFragment.newInstance(parentCategory, post, displayTitle);
        fragment.getArguments().putBoolean(EXTRA_BRISTOL_MODE, isBristolMode);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle;
        // Throws when there are no arguments or when either the category or the post id is
        // missing, because every later step needs both.
        if((bundle = getArguments()) == null || !bundle.containsKey(EXTRA_CATEGORY) || !bundle.containsKey(POST_ID_EXTRA_KEY)){
            throw new IllegalArgumentException("Fragment must be created with a post id.");
        }

        this.parentCategory = bundle.getParcelable(EXTRA_CATEGORY);
        this.postId = bundle.getString(POST_ID_EXTRA_KEY);
        this.displayTitle = bundle.getBoolean(EXTRA_DISPLAY_TITLE, true);
        this.simpleMode = bundle.getBoolean(EXTRA_SIMPLE_MODE, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both set-ups run before loadCourse so that content and speech callbacks from the
        // presenter act on views that are already configured.
        initTextToSpeech();
        initWebView();

        if(simpleMode){
            btnQuiz.setVisibility(View.GONE);
            view.findViewById(R.id.container).setBackground(null);
        }

        // The presenter gets the category first, then loads the post by id in the mode chosen in
        // onCreateView.
        presenter.setParentCategory(parentCategory);
        presenter.loadCourse(postId, isBristolMode);
    }

    private void initWebView() {
        contentWebView.setOnWebviewScrollChangedListener(this);
        // Bristol mode uses a transparent background and the Oxford client, which reports banner
        // clicks through onOxfordBannerClicked; otherwise the standard client is used.
        if (!isBristolMode) {
            contentWebView.setWebViewClient(new BalthazarWebViewClient(this));
        } else {
            contentWebView.setBackgroundColor(Color.TRANSPARENT);
            contentWebView.setWebViewClient(new BalthazarCourseOxfordWebViewClient(this));
        }
    }

    private void initTextToSpeech() {
        ttsButton.setBackgroundTintList(AppThemeManager.INSTANCE.getMainColorStateList());
        textToSpeechHelper = TextToSpeechHelper.getInstance(getContext());
        textToSpeechHelper.initialize(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound view fields to null, so callbacks that arrive after this point
        // find null views; this is why several methods null-check them.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    protected SingleCourseMvp.IPresenter createPresenter() {
        // Builds the presenter from the factory's data sources and the speech helper for this
        // fragment's context.
        return new SingleCoursePresenter(DatasourceFactory.libraryBookContentDatasource(getContext()),
                DatasourceFactory.contentDatasource(getContext()),
                DatasourceFactory.businessDataSource(getContext()),
                DatasourceFactory.analyticsManager(getContext()),
                TextToSpeechHelper.getInstance(getContext()),
                DatasourceFactory.appEventsManager(getContext())
        );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        Bundle bundle = getArguments();

        // Picks the Bristol or standard layout from the argument flag and stores the flag for the
        // later steps.
        if (bundle != null) {
            isBristolMode = bundle.getBoolean(EXTRA_BRISTOL_MODE, false);
            if (isBristolMode) {
                rootView = inflater.inflate(R.layout.fragment_single_course_bristol, container, false);
            } else {
                rootView = inflater.inflate(R.layout.fragment_single_course, container, false);
            }
        }
        // Binding fills the @BindView and @BindDimen fields; the unbinder is kept so onDestroyView
        // can clear them.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void displayCourseContent(String courseTitle, String courseContent) {
        // The loader stays visible until onPageFinishedLoading hides it.
        if (null != loaderView) {
            loaderView.setVisibility(View.VISIBLE);
        }

        if (isBristolMode) {
            // Default catchphrase, kept if reading the arrays fails. Below Android M the no-smiley
            // array is used. For example, with an array of 4 entries nextInt(4) picks an index
            // from 0 to 3.
            String catchPhrase = getString(R.string.oxford_ad_message3_text_no_smiley);
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    int randomMessageIndex = new Random().nextInt(getResources().getStringArray(R.array.oxford_messages_no_smiley).length);
                    catchPhrase = getResources().getStringArray(R.array.oxford_messages_no_smiley)[randomMessageIndex];
                } else {
                    int randomMessageIndex = new Random().nextInt(getResources().getStringArray(R.array.oxford_messages).length);
                    catchPhrase = getResources().getStringArray(R.array.oxford_messages)[randomMessageIndex];
                }
            } catch (Exception e) {
                Timber.e("Could not get a random catchphrase for oxford");

            }
            // With displayTitle false the template gets an empty title.
            OxfordMustacheItem oxfordMustacheItem = new OxfordMustacheItem(displayTitle ? courseTitle : "", courseContent, catchPhrase);
            contentWebView.loadMustacheTemplate(BalthazarWebViewTemplate.COURSE_BRISTOL_OXFORD, oxfordMustacheItem);
        } else {
            SimpleMustacheData item = SimpleMustacheData.create(displayTitle ? courseTitle : "", courseContent);
            contentWebView.loadMustacheTemplate(BalthazarWebViewTemplate.COURSE, item);
        }
    }

    @Override
    public void displayTextToSpeechButton() {
        ttsButton.show();
    }

    @Override
    public void hideTextToSpeechButton() {
        ttsButton.hide();
    }

    /**
     * Fades the bar in from transparent only when it is not already visible. Clearing the listener
     * stops the end callback of a pending fade-out from hiding the bar again.
     */
    private void showProgressBar() {
        if (ttsProgressBar.getVisibility() != View.VISIBLE) {
            ttsProgressBar.setAlpha(0f);
            ttsProgressBar.setVisibility(View.VISIBLE);
            ttsProgressBar.animate().alpha(1f).setListener(null);
        }
    }

    /**
     * Fades out, then sets INVISIBLE so the bar keeps its layout space; the null check covers
     * unbind clearing the field before the animation ends.
     */
    private void hideProgressBar() {
        if (ttsProgressBar.getVisibility() == View.VISIBLE) {
            ttsProgressBar.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (ttsProgressBar != null) {
                        ttsProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Shows the stop icon and makes the next tap stop speech.
     */
    @Override
    public void setStopButtonMode() {
        ttsButton.setImageResource(R.drawable.ic_stop_white_24dp);
        canStartPodcast = false;
    }

    @Override
    public void setPlayButtonMode() {
        ttsButton.setImageResource(R.drawable.ic_play);
        hideProgressBar();
        canStartPodcast = true;
    }

    /**
     * Called by the presenter to enable the speech button for scroll handling; it starts in the
     * play state.
     */
    @Override
    public void setHasFloatingButton() {
        hasPodcastButton = true;
        canStartPodcast = true;
    }

    /**
     * Speech has begun, so the bar shown in onTextToSpeechButtonClicked is hidden and the button
     * offers stop.
     */
    @Override
    public void textToSpeechStarted() {
        hideProgressBar();
        setStopButtonMode();
    }

    @Override
    public void setQuizButtonAvailable(Category categoryWithQuizContent) {
        // Simple mode never enables the quiz button. The given category replaces the parent
        // category, so openQuiz starts the quiz for it.
        hasQuizButton = !simpleMode;
        this.parentCategory = categoryWithQuizContent;
    }

    @Override
    public void openQuiz() {
        Intent quizActivityIntent = QuizActivity.getQuizStartingIntent(getContext(), parentCategory);
        // REORDER_TO_FRONT brings an existing quiz activity in the task to the front instead of
        // stacking a new one.
        quizActivityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(quizActivityIntent);
    }

    @OnClick(R.id.btn_quiz)
    void onQuizButtonClicked() {
        presenter.onQuizButtonClicked();
    }

    @Override
    public void setBristolBorderColor(String colorHexCode) {
        // An empty colour code falls back to the theme's main colour. The border is bound with
        // findViewById and may have no background, hence the null checks.
        if (TextUtils.isEmpty(colorHexCode)) {
            colorHexCode = AppThemeManager.INSTANCE.getMainColorAsHex();
        }
        if (null != borderBristol && null != borderBristol.getBackground()) {
            borderBristol.getBackground().setColorFilter(Color.parseColor(colorHexCode), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void displayCustomerBannerFooter(CategoryWithIcon categoryWithIcon) {
        // The banner is an optional binding and can be absent from the inflated layout.
        if(customerBannerView != null){
            customerBannerView.setVisibility(View.VISIBLE);
            customerBannerView.initForDiscipline(categoryWithIcon);
            customerBannerView.setOnClickListener(v -> presenter.onCustomerBannerClicked(categoryWithIcon));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Let the text-to-speech helper handle the result first
        if (!textToSpeechHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick(R.id.tts_button)
    void onTextToSpeechButtonClicked() {
        // Toggle: when playback can start, the progress bar and stop icon show at once and speech
        // starts; otherwise the button returns to play and speech stops.
        if (canStartPodcast) {
            showProgressBar();
            setStopButtonMode();
            presenter.startTextToSpeech();
        } else {
            setPlayButtonMode();
            presenter.stopTextToSpeech();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Presenter events are registered while the fragment is started and removed in onStop, so
        // each registration is paired with a removal.
        registerTTSEvent();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterTTSEvent();
    }

    private void registerTTSEvent() {
        presenter.registerEvents();
    }

    private void unregisterTTSEvent() {
        presenter.unregisterEvents();
    }

    @Override
    public void onPageVisible(int position, boolean isFirstTime) {
    }

    @Override
    public void onPageFinishedLoading() {
        if (null != loaderView) {
            loaderView.setVisibility(View.GONE);
        }
        // Padding and the delayed check apply only when a floating button is enabled or the title
        // is hidden. After 1000 ms onWebviewEndReached runs once, so the buttons appear on pages
        // short enough never to fire a scroll event.
        if (hasPodcastButton || hasQuizButton || !displayTitle) {
            if (contentWebView != null) {
                contentWebView.evaluateJavascriptCompat("document.body.style.paddingBottom = \'" + String.valueOf(WEBVIEW_CONTENT_PADDING_BOTTOM) + "px\';");
            }
            new Handler().postDelayed(this::onWebviewEndReached, 1000);
        }
    }

    @Override
    public void openImageUrl(String imageUrl) {
        PhotoViewerActivity.start(getLifecycleActivity(), imageUrl);
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // At the bottom the enabled buttons are shown and the scroll direction is ignored.
        if (onWebviewEndReached()) {
            return;
        }

        // For example, old 120 and new 110 give a delta of 10, which is over 6, so the scroll
        // counts as upward and enabled buttons show. Old 100 and new 104 give 4, so nothing
        // changes. A downward step over 6 hides both buttons whatever the flags.
        int y_delta = Math.abs(scrollY - oldScrollY);

        if (scrollY < oldScrollY && y_delta > SCROLL_THRESHOLD) {
            if (hasPodcastButton) {
                if (ttsButton != null) {
                    ttsButton.show();
                }
            }
            if (hasQuizButton) {
                if (btnQuiz != null) {
                    btnQuiz.show();
                }
            }
        } else if (scrollY > oldScrollY && y_delta > SCROLL_THRESHOLD) {
            if (ttsButton != null) {
                ttsButton.hide();
            }
            if (btnQuiz != null) {
                btnQuiz.hide();
            }
        }
    }

    /**
     * canScrollVertically(1) is false when the view cannot scroll further down, either at the
     * bottom or when the content fits. The enabled buttons then show and true is returned. It
     * returns false while the view is unbound.
     */
    private boolean onWebviewEndReached() {
        if (contentWebView == null || contentWebView.canScrollVertically(1)) {
            return false;
        }
        if (hasPodcastButton) {
            ttsButton.show();
        }
        if (hasQuizButton) {
            btnQuiz.show();
        }
        return true;
    }

    @Override
    public void onOxfordBannerClicked() {
        // The loader covers the page while the presenter handles the banner click;
        // hideAdClickedProgress hides it again.
        if (null != loaderView) {
            loaderView.setVisibility(View.VISIBLE);
        }
        if(presenter != null) {
            presenter.onOxfordBannerClicked();
        }
    }

    @Override
    public void hideAdClickedProgress() {
        if (null != loaderView) {
            loaderView.setVisibility(View.GONE);
        }
        // Hides this fragment's own loader, then hands over to the base class.
        super.hideAdClickedProgress();
    }
}
