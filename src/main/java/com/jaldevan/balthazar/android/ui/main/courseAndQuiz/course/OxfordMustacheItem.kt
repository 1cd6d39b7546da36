/*
 * Holds optional title, body and message text, plus fixed base URLs for local MathJax assets and
 * bundled font resources.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course

data class OxfordMustacheItem(val title: String?,
                             val body: String?,
                             val oxfordMessage: String?) {
    val webResourcesBaseUrl : String = "file:///android_asset/MathJax"
    val fontResourcesBaseUrl : String = "file:///android_res/font"
}
