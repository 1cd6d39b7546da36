/*
 * Lists the kinds of model an app event can be tied to, each with its API string, and turns such
 * strings back into constants.
 */
package com.jaldevan.balthazar.android.core.model.content.appEvents

import com.jaldevan.balthazar.android.core.utils.TextUtils

enum class AppEventAssociatedModel(val apiValue: String) {
    GAD("GAD"),
    SPONSORINFO("SponsorInfo"),
    MY_FUTURE_BOX("MyFutureBox"),
    LIBRARY_BOX("LibraryBox"),
    COURSE("Post"),
    QUESTION("Question"),
    QUIZ("Quiz"),
    ACTION("Action"),
    ANNALS("Annals"),
    ESSENTIALS("Essentials"),
    VIEW("View"),
    SHARE("Share"),
    APP_SESSION("WorkingSession"),
    ADAPTIVE("Adaptive");

    public companion object {
        /**
         * Returns null when TextUtils.isEmpty accepts the input or no apiValue matches exactly;
         * "Post" gives COURSE, while "COURSE" gives null.
         */
        fun fromApiValue(apiValue: String?): AppEventAssociatedModel? {
            if (TextUtils.isEmpty(apiValue)) {
                return null
            }
            for (value in AppEventAssociatedModel.values()) {
                if (apiValue == value.apiValue) {
                    return value
                }
            }
            return null
        }
    }
}
