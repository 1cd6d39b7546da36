/*
 * Displays a quiz's title and wording, either as a dialog with an OK button or as an embedded page
 * without one. The quiz and the mode go into the fragment arguments when the fragment is built,
 * and they are read back in onCreate and onCreateView.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.model.content.Quiz;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewTemplate;
import com.jaldevan.balthazar.android.ui.core.webview.SimpleMustacheData;

/**
 * Shows the wording of a quiz exercise, as a dialog or as a plain page.
 */
public class QuizWordingFragment extends DialogFragment {

    private static final String EXTRA_QUIZ = "EXTRA_QUIZ";
    private static final String EXTRA_AS_DIALOG = "EXTRA_AS_DIALOG";

    /**
     * Stores both values in the arguments bundle rather than in fields, so they are still there
     * when the framework recreates the fragment.
     */
    public static QuizWordingFragment newInstance(Quiz quiz, boolean asDialog) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_QUIZ, quiz);
        args.putBoolean(EXTRA_AS_DIALOG, asDialog);
        QuizWordingFragment fragment = new QuizWordingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the view exists; if the flag is absent it defaults to
        // dialog mode.
        setShowsDialog(requireArguments().getBoolean(EXTRA_AS_DIALOG, true));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_post, container, false);
        // Treats a missing quiz as null title and null content rather than failing.
        Quiz quiz = requireArguments().getParcelable(EXTRA_QUIZ);
        ((TextView) view.findViewById(R.id.txt_title)).setText(quiz != null ? quiz.getTitle() : null);
        ((BalthazarWebView) view.findViewById(R.id.content_web_view)).loadMustacheTemplate(BalthazarWebViewTemplate.QUIZ_WORDING,
                SimpleMustacheData.create(null, quiz != null ? quiz.getContent() : null));
        View okButton = view.findViewById(R.id.btn_ok);
        // The OK button only makes sense in dialog mode. dismissAllowingStateLoss still closes the
        // dialog after the activity has saved its state, instead of throwing.
        okButton.setVisibility(getShowsDialog() ? View.VISIBLE : View.GONE);
        okButton.setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }
}
