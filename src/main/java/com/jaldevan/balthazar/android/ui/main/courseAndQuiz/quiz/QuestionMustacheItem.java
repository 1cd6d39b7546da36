/*
 * Holds every value the question web templates render, as an object that cannot change once
 * created. create is the only way in, with eleven arguments in a fixed order: two base URLs, the
 * question, three titles, the progression status, two index strings, the display flag and the
 * correct-answer wording. Each getter simply returns its field. Because the two index values are
 * strings, not lists, the caller must format them as javascript arrays before calling create.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz;

import com.jaldevan.balthazar.android.core.model.content.Question;
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgressionStatus;

/**
 * Data of the question templates: the question, its answer labels and status, and the choice
 * indexes as javascript arrays.
 */
public final class QuestionMustacheItem {

    /**
     * Base addresses that the templates use to resolve web resources and fonts.
     */
    private final String webResourcesBaseUrl;
    private final String fontResourcesBaseUrl;
    private final Question question;
    /**
     * Titles shown for a right answer, a wrong answer and the explanation.
     */
    private final String rightAnswerTitle;
    private final String wrongAnswerTitle;
    private final String explanationTitle;
    /**
     * The question's progression status, given by the caller.
     */
    private final QuestionProgressionStatus questionStatus;
    /**
     * The right answers' choice indexes, kept as a javascript array literal in text form.
     */
    private final String rightAnswerIndexes;
    /**
     * Choices already selected when the page opens, in the same javascript array text form.
     */
    private final String preSelectedChoices;
    /**
     * Whether the template shows the answer and not only the question.
     */
    private final boolean displayAnswer;
    private final String correctAnswerWording;

    /**
     * Private, so instances come only from create, and all fields are final.
     */
    private QuestionMustacheItem(String webResourcesBaseUrl, String fontResourcesBaseUrl, Question question, String rightAnswerTitle,
                                 String wrongAnswerTitle, String explanationTitle, QuestionProgressionStatus questionStatus,
                                 String rightAnswerIndexes, String preSelectedChoices, boolean displayAnswer, String correctAnswerWording) {
        this.webResourcesBaseUrl = webResourcesBaseUrl;
        this.fontResourcesBaseUrl = fontResourcesBaseUrl;
        this.question = question;
        this.rightAnswerTitle = rightAnswerTitle;
        this.wrongAnswerTitle = wrongAnswerTitle;
        this.explanationTitle = explanationTitle;
        this.questionStatus = questionStatus;
        this.rightAnswerIndexes = rightAnswerIndexes;
        this.preSelectedChoices = preSelectedChoices;
        this.displayAnswer = displayAnswer;
        this.correctAnswerWording = correctAnswerWording;
    }

    /**
     * The arguments are positional and many share the String type, so swapping two of them still
     * compiles. Keep the order in step with the constructor.
     */
    public static QuestionMustacheItem create(String webResourcesBaseUrl, String fontResourcesBaseUrl, Question question, String rightAnswerTitle,
                                              String wrongAnswerTitle, String explanationTitle, QuestionProgressionStatus questionStatus,
                                              String rightAnswerIndexes, String preSelectedChoices, boolean displayAnswer, String correctAnswerWording) {
        return new QuestionMustacheItem(webResourcesBaseUrl, fontResourcesBaseUrl, question, rightAnswerTitle, wrongAnswerTitle, explanationTitle,
                questionStatus, rightAnswerIndexes, preSelectedChoices, displayAnswer, correctAnswerWording);
    }

    /**
     * The getters share their fields' names, and the templates read the values through them.
     */
    public String webResourcesBaseUrl() { return webResourcesBaseUrl; }
    public String fontResourcesBaseUrl() { return fontResourcesBaseUrl; }
    public Question question() { return question; }
    public String rightAnswerTitle() { return rightAnswerTitle; }
    public String wrongAnswerTitle() { return wrongAnswerTitle; }
    public String explanationTitle() { return explanationTitle; }
    public QuestionProgressionStatus questionStatus() { return questionStatus; }
    public String rightAnswerIndexes() { return rightAnswerIndexes; }
    public String preSelectedChoices() { return preSelectedChoices; }
    public boolean displayAnswer() { return displayAnswer; }
    public String correctAnswerWording() { return correctAnswerWording; }
}
