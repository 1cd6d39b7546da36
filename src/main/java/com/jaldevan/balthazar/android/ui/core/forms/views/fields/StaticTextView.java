package com.jaldevan.balthazar.android.ui.core.forms.views.fields;

/**
 * Field whose label can hold links to posts.
 */
public interface StaticTextView {

    /**
     * The tag is the id of the linked post.
     */
    void onLabelLinkClicked(String linkTag);
}
