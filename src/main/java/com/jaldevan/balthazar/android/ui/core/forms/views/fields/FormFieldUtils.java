/*
 * Static helpers that build the label text of static-text fields. Placeholders are filled in place
 * on the given builder. Each bracketed run is then stripped of its brackets and, where a matching
 * link exists, gets a clickable span holding the StaticTextView and a post id. A click calls
 * onLabelLinkClicked with that id. The builder passed in is mutated and returned as the Spannable.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.utils.AppThemeManager;

import java.util.List;

/**
 * Helpers shared by the form field views.
 */
public final class FormFieldUtils {

    private FormFieldUtils() {
    }

    /**
     * Fills the user placeholders {{firstname}} and {{lastname}}, then turns the n-th "[text]" of
     * the label into a link to the n-th post of links, e.g. "I accept the [terms]" with one link.
     * Brackets without a matching link are only removed.
     */
    public static Spannable createStaticTextSpannable(SpannableStringBuilder text, StaticTextView staticTextView,
                                               List<ContentChild> links, User currentUser) {
        // A null user or a null name replaces the placeholder with an empty string, so the
        // placeholder never stays in the text.
        replaceAll(text, "{{firstname}}", currentUser != null ? currentUser.firstname() : null);
        replaceAll(text, "{{lastname}}", currentUser != null ? currentUser.lastname() : null);
        int linkIndex = 0;
        int start = text.toString().indexOf('[');
        while (start >= 0) {
            int end = text.toString().indexOf(']', start);
            if (end < 0) {
                break;
            }
            text.delete(end, end + 1);
            text.delete(start, start + 1);
            // A null, short or null-holding link list still strips the brackets and advances
            // linkIndex, so later bracket pairs keep their own index.
            if (links != null && linkIndex < links.size() && links.get(linkIndex) != null) {
                text.setSpan(new LinkSpan(staticTextView, links.get(linkIndex).getId()), start, end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            linkIndex++;
            // The search resumes after the linked text. A "]" with no "[" before it is left as is,
            // and an unclosed "[" ends the loop with its bracket kept.
            start = text.toString().indexOf('[', end - 1);
        }
        return text;
    }

    private static void replaceAll(SpannableStringBuilder text, String placeholder, String value) {
        int index = text.toString().indexOf(placeholder);
        while (index >= 0) {
            // The search continues after the inserted text, so a value that itself contains the
            // placeholder cannot loop forever.
            String replacement = value != null ? value : "";
            text.replace(index, index + placeholder.length(), replacement);
            index = text.toString().indexOf(placeholder, index + replacement.length());
        }
    }

    private static class LinkSpan extends ClickableSpan {

        private final StaticTextView staticTextView;
        private final String linkTag;

        LinkSpan(StaticTextView staticTextView, String linkTag) {
            this.staticTextView = staticTextView;
            this.linkTag = linkTag;
        }

        @Override
        public void onClick(@NonNull View widget) {
            staticTextView.onLabelLinkClicked(linkTag);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // This overrides the default link look: links are underlined and drawn in the theme's
            // main color.
            ds.setUnderlineText(true);
            ds.setColor(AppThemeManager.INSTANCE.getMainColor());
        }
    }
}
