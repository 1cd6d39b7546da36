/*
 * Maps each web view template to the HTML file that BalthazarWebView.loadMustacheTemplate renders
 * from the MathJax/ asset folder.
 */
package com.jaldevan.balthazar.android.ui.core.webview;

/**
 * List of webview templates
 */

public enum BalthazarWebViewTemplate {

    /**
     * Several values share a file and so render the same page for the same data: MATHJAX_DEFAULT
     * and COURSE use template_math.html; EVENT_DETAILS, JOB_DETAILS, SPONSOR_DETAIL and
     * SINGLE_POST use template_default.html; and both sponsor info values use
     * template_sponsor_info.html.
     */
    MATHJAX_DEFAULT("template_math.html"),
    COURSE("template_math.html"),
    COURSE_BRISTOL_OXFORD("template_math_bristol_oxford.html"),
    QUESTION("template_question.html"),
    QUESTION_WORDING("template_question_wording.html"),
    QUESTION_CHOICES("template_question_choices.html"),
    QUESTION_EXPLANATION("template_question_explanation.html"),
    QUIZ_WORDING("template_quiz_wording.html"),
    QUIZ_QUESTIONS_AND_ANSWERS("template_question_results.html"),
    DEFAULT_IMG("template_default_img.html"),
    EVENT_DETAILS("template_default.html"),
    JOB_DETAILS("template_default.html"),
    LIBRARY_ITEM_CONTENT("template_library.html"),
    @Deprecated SPONSOR_DETAIL("template_default.html"),
    SPONSOR_DETAIL_INFOS_FORMATTED("template_sponsor_info_formatted.html"),
    SPONSOR_DETAIL_INFOS("template_sponsor_info.html"),
    SPONSOR_DETAIL_VIDEO("template_sponsor_info.html"),
    SINGLE_POST("template_default.html");

    private final String htmlFileName;

    BalthazarWebViewTemplate(String htmlFileName) {
        this.htmlFileName = htmlFileName;
    }

    public String getHtmlFileName() {
        return htmlFileName;
    }
}
