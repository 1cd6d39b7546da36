/*
 * Shows the wording of one exam-style category in a web view, with an overlaid duration and
 * coefficient header and a single start button. The arguments give the category id and an optional
 * TrainingType. onViewCreated hands the type to the presenter and then starts loading the
 * category, after which the presenter drives the view through the display and hide methods and
 * picks the button label. A click on the button goes back to the presenter, which may launch the
 * quiz or its results screen, and onResume asks it to refresh progression each time the fragment
 * resumes. The header scrolls with the web content, and the page gets top padding equal to the
 * header height once it has loaded.
 */
package com.jaldevan.balthazar.android.ui.main.training.examWording;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewClient;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewTemplate;
import com.jaldevan.balthazar.android.ui.core.webview.SimpleMustacheData;
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.results.QuizSingleResultsActivity;
import com.jaldevan.balthazar.android.ui.main.training.TrainingType;
import com.jaldevan.balthazar.android.ui.photo.PhotoViewerActivity;
import com.jaldevan.balthazar.android.utils.FormatUtils;

public class TrainingExamWordingFragment extends AbstractMainFragment<TrainingExamWordingMvp.IPresenter> implements
    TrainingExamWordingMvp.IView, BalthazarWebViewClient.WebViewClientListener {

    /**
     * The category id key is required by onCreate; the training type key below is optional and
     * holds a Serializable.
     */
    private static final String CATEGORY_ID_EXTRA_KEY = "com.jaldevan.balthazar.android.ui.main.training.examWording"
            + ".TrainingExamWordingFragment" + ".categoryId";
    private static final String TRAINING_TYPE_EXTRA_KEY = "com.jaldevan.balthazar.android.ui.main.training" +
            ".examWording.TrainingExamWordingFragment.trainingType";

    /**
     * Both values are fixed in onCreate; trainingType stays null when newInstance got no type.
     */
    private String categoryId;
    private TrainingType trainingType;
    private Unbinder unbinder;

    //region ========================== Instantiation ===========================

    public static TrainingExamWordingFragment newInstance(@NonNull Category category, @Nullable TrainingType trainingType) {
        Bundle bundle = new Bundle();
        bundle.putString(CATEGORY_ID_EXTRA_KEY, category.id());
        // A null type writes no key at all, and onCreate turns the missing key into null.
        if (trainingType != null) bundle.putSerializable(TRAINING_TYPE_EXTRA_KEY, trainingType);
        TrainingExamWordingFragment fragment = new TrainingExamWordingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    //endregion

    //region ========================= Lifecycle ========================

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        String errorMsg = "Fragment must be created with a category id.";
        // Missing arguments or a missing category id key throw IllegalArgumentException;
        // newInstance always writes that key.
        if (arguments == null || (!arguments.containsKey(CATEGORY_ID_EXTRA_KEY))) {
            throw new IllegalArgumentException(errorMsg);
        } else {
            this.categoryId = arguments.getString(CATEGORY_ID_EXTRA_KEY);
            if (arguments.containsKey(TRAINING_TYPE_EXTRA_KEY)) {
                // The cast relies on this key being written only by newInstance, with a
                // TrainingType.
                this.trainingType = (TrainingType) arguments.getSerializable(TRAINING_TYPE_EXTRA_KEY);
            } else {
                this.trainingType = null;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases all bound views and the button's click listener; a second unbind throws.
        unbinder.unbind();
        unbinder = null;
    }

    //region ========================= Mvp ========================

    @Override
    protected TrainingExamWordingMvp.IPresenter createPresenter() {
        // The presenter gets the content, library book content and progression sources for this
        // fragment's context.
        return new TrainingExamWordingPresenter(DatasourceFactory.contentDatasource(getContext()),
                DatasourceFactory.libraryBookContentDatasource(requireContext()),
                DatasourceFactory.contentProgressionManager(requireContext()));
    }

    //endregion

    //region ========================= View Lifecycle ========================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_training_exam_wording, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, for example after returning from a quiz or results activity
        // started from this screen.
        presenter.refreshProgression();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment is the web client's listener, which receives the end of page loading in
        // onPageFinishedLoading and image taps in openImageUrl.
        this.wordingWebView.setWebViewClient(new BalthazarWebViewClient(this));
        wordingWebView.setOnWebviewScrollChangedListener(new BalthazarWebView.OnWebviewScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int x, int y, int oldx, int oldy) {
                // Moves the header up by exactly the web view's scroll offset so that it scrolls
                // with the page; at scrollY 120 it sits 120 px above its layout position.
                durationAndCoefficientContainer.setTranslationY(-wordingWebView.getScrollY());
            }
        });
        // The type is set before loadCategory so that the presenter already has it when the
        // category arrives.
        presenter.setTrainingType(trainingType);
        presenter.loadCategory(categoryId);
    }

    //endregion

    //region ========================== UI ===========================

    @BindView(R.id.training_exam_wording_webview)
    BalthazarWebView wordingWebView;

    /**
     * Sits over the top of the web view and holds both the duration and coefficient rows;
     * hideAnnalsInfoViews hides it as a whole.
     */
    @BindView(R.id.training_exam_wording_annals_info_container)
    View durationAndCoefficientContainer;

    @BindView(R.id.training_exam_wording_duration_container)
    View durationContainer;

    @BindView(R.id.training_exam_wording_duration_value_textview)
    TextView durationTextView;

    @BindView(R.id.training_exam_wording_coefficient_container)
    View coefficientContainer;

    @BindView(R.id.training_exam_wording_coefficient_value_textview)
    TextView coefficientTextView;

    /**
     * One button whose label reads start, continue or results; the click handler is the same for
     * all three, and the presenter decides what follows.
     */
    @BindView(R.id.training_exam_wording_start_button)
    TextView startButton;

    @Override
    public void displayDuration(int durationInMinutes) {
        durationContainer.setVisibility(View.VISIBLE);
        // The minutes are formatted by FormatUtils with the localized hour separator string.
        String durationText = FormatUtils.getHoursAndMinutesDurationString(durationInMinutes, getString(R.string
                .common_duration_hour_separator));
        durationTextView.setText(durationText);
    }

    @Override
    public void hideDurationView() {
        durationContainer.setVisibility(View.GONE);
    }

    @Override
    public void displayCoefficient(int coefficient) {

        coefficientContainer.setVisibility(View.VISIBLE);
        coefficientTextView.setText(String.valueOf(coefficient));
    }

    @Override
    public void hideCoefficientView() {
        coefficientContainer.setVisibility(View.GONE);
    }

    @Override
    public void hideAnnalsInfoViews() {
        this.durationAndCoefficientContainer.setVisibility(View.GONE);
    }

    @Override
    public void displayWording(String wording) {
        // The localized title and the wording fill the data for the MATHJAX_DEFAULT Mustache
        // template rendered in the web view.
        SimpleMustacheData templateData = SimpleMustacheData.create(getString(R.string
                .training_annals_annalsContentScreen_wording_title_text), wording);
        this.wordingWebView.loadMustacheTemplate(BalthazarWebViewTemplate.MATHJAX_DEFAULT, templateData);
    }

    @Override
    public void launchQuizScreen(Category exam, TrainingType trainingType) {
        // Starts the quiz activity for this exam with the given type; launchQuizResultsScreen does
        // the same for the results screen.
        startActivity(QuizActivity.getQuizStartingIntent(getContext(), exam, trainingType));
    }

    @Override
    public void launchQuizResultsScreen(Category exam, TrainingType trainingType) {
        startActivity(QuizSingleResultsActivity.Companion.getStartingIntentForExamOrTestingQuiz(getContext(), exam, trainingType));
    }

    @Override
    public void displayStartButton() {
        startButton.setText(R.string.quizWordingScreen_startButton_title);
    }

    @Override
    public void displayRestartButton() {
        startButton.setText(R.string.quizWordingScreen_continueButton_title);
    }

    @Override
    public void displayResultsButton() {
        startButton.setText(R.string.quizWordingScreen_resultsButton_title);
    }

    @Override
    public void onPageFinishedLoading() {
        // The callback can arrive after the view is destroyed and the bound fields are cleared, so
        // it does nothing then.
        if (getView() != null) {
            // Push the web content below the overlaid duration/coefficient container
            int heightInDp = Double.valueOf(Math.floor(durationAndCoefficientContainer.getHeight() / getContext()
                    .getResources().getDisplayMetrics().density)).intValue();
            // The web view is made visible in the same step that applies the padding.
            wordingWebView.setVisibility(View.VISIBLE);
            wordingWebView.evaluateJavascriptCompat("document.body.style.paddingTop = '" + heightInDp  + "px';");
        }
    }

    @OnClick(R.id.training_exam_wording_start_button)
    public void onStartButtonClicked() {
        // Reached through the debounced click listener that the view binding sets on the button.
        presenter.onStartButtonClicked();
    }

    //endregion

    //region  ========================== BalthazarWebViewClient.WebViewClientListener implementation  ==========================

    @Override
    public void openImageUrl(String imgUrl) {
        // A tapped image opens in PhotoViewerActivity with its URL.
        PhotoViewerActivity.start(getLifecycleActivity(), imgUrl);
    }

    //endregion
}
