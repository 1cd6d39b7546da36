/*
 * Vertical, centred layout built in code by every constructor: an image, a title, a text and a
 * themed button, each 8 dp below the previous. Each setter changes one part and its visibility
 * with it. Title and text hide when TextUtils.isEmpty reports them empty, the icon hides for id 0,
 * and the button shows only while a listener is set. initView ends by applying the defaults
 * through these setters: no icon, the default title, no text and no button.
 */
package com.jaldevan.balthazar.android.ui.core.views.errors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedButtonView;
import com.jaldevan.balthazar.android.utils.UIUtils;

/**
 * Centred icon, title, text and action button shown in place of a content that failed or is
 * empty. Each part is hidden while unset; the button shows only with a listener.
 */
public class ErrorView extends LinearLayout {

    /**
     * Called on each tap of the button; a click listener wraps it.
     */
    public interface ErrorButtonListener {
        void onErrorButtonClicked();
    }

    private ImageView iconImageView;
    private TextView titleTextView;
    private TextView textTextView;
    private ThemedButtonView button;

    /**
     * Kept so getErrorIcon can return the id last set.
     */
    @DrawableRes
    private int errorIcon;

    public ErrorView(Context context) {
        super(context);
        initView(context);
    }

    public ErrorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ErrorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 16 dp pads all four sides, and each child gets half of it, 8 dp, as its top margin.
        int padding = UIUtils.dpToPx(context, 16);
        setPadding(padding, padding, padding, padding);

        iconImageView = new ImageView(context);
        titleTextView = new TextView(context);
        titleTextView.setTextSize(18);
        titleTextView.setTextColor(ContextCompat.getColor(context, R.color.colorGreyDark));
        textTextView = new TextView(context);
        textTextView.setTextColor(ContextCompat.getColor(context, R.color.colorGrey));
        button = new ThemedButtonView(context);
        button.setText(R.string.common_alert_retryButton_text);
        // Children are added in this order, which is their order from top to bottom, each sized to
        // its content.
        for (View view : new View[]{iconImageView, titleTextView, textTextView, button}) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = padding / 2;
            view.setLayoutParams(params);
            // A button is a TextView too, so it is excluded here; only the title and text get
            // centred lines.
            if (view instanceof TextView && view != button) {
                ((TextView) view).setGravity(Gravity.CENTER);
            }
            addView(view);
        }
        // Defaults go through the setters so each view's visibility matches its content from the
        // start.
        setErrorIcon(0);
        setErrorTitle(context.getString(R.string.common_errorView_title_text));
        setErrorText((String) null);
        setErrorButtonListener(null);
    }

    public int getErrorIcon() {
        return errorIcon;
    }

    /**
     * 0 hides the icon.
     */
    public void setErrorIcon(@DrawableRes int errorIcon) {
        this.errorIcon = errorIcon;
        iconImageView.setImageResource(errorIcon);
        // Visibility follows the id alone: any non-zero id shows the view.
        iconImageView.setVisibility(errorIcon == 0 ? GONE : VISIBLE);
    }

    public String getErrorTitle() {
        // An unset title reads as an empty string, since a TextView stores null text as empty.
        return titleTextView.getText().toString();
    }

    public void setErrorTitle(@Nullable String title) {
        setText(titleTextView, title);
    }

    public void setErrorTitle(@StringRes int titleRes) {
        // The resource overloads resolve the string and take the String path, so visibility is
        // updated the same way.
        setErrorTitle(getContext().getString(titleRes));
    }

    public void setErrorTitleColorRes(@ColorRes int colorRes) {
        // Only the colour changes; the text and its visibility are kept.
        titleTextView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public String getErrorText() {
        return textTextView.getText().toString();
    }

    public void setErrorText(@Nullable String text) {
        setText(textTextView, text);
    }

    public void setErrorText(@StringRes int textRes) {
        setErrorText(getContext().getString(textRes));
    }

    public void setErrorTextColorRes(@ColorRes int colorRes) {
        textTextView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * Changes only the label; whether the button shows still depends on the listener.
     */
    public void setErrorButtonTextRes(@StringRes int textRes) {
        button.setText(textRes);
    }

    /**
     * A null listener hides the button.
     */
    public void setErrorButtonListener(@Nullable ErrorButtonListener listener) {
        // A null listener both hides the button and clears its click listener, so no old callback
        // stays attached.
        button.setVisibility(listener == null ? GONE : VISIBLE);
        button.setOnClickListener(listener == null ? null : v -> listener.onErrorButtonClicked());
    }

    /**
     * Sets the button label as well; a null label keeps the current one.
     */
    public void setErrorButtonListener(@Nullable String buttonText, @Nullable ErrorButtonListener listener) {
        // A null label keeps the retry text or whatever was set before; an empty string would
        // blank the label.
        if (buttonText != null) {
            button.setText(buttonText);
        }
        setErrorButtonListener(listener);
    }

    private static void setText(TextView textView, @Nullable String text) {
        textView.setText(text);
        // The text is set first and visibility then follows it, so a view never shows without
        // content.
        textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
