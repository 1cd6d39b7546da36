/*
 * Builds a compound button from the view_login_button layout: a rounded background tinted with a
 * chosen color, an icon and a label. Each constructor first fixes the three values (defaults in
 * the code-only constructor, XML attributes in the others) and then calls initView, which inflates
 * the layout, binds the two child views and applies the values. The values must be set before
 * initView runs, because they are applied only there.
 */
package com.jaldevan.balthazar.android.ui.login.signin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.R;

public class LoginButton extends FrameLayout {


    /**
     * Color int 0 is fully transparent, and an SRC_ATOP filter with a transparent source leaves
     * the drawable unchanged, so with no color attribute the rounded shape keeps its own color.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = 0;

    @BindView(R.id.login_button_icon_imageview) ImageView iconImageView;
    @BindView(R.id.login_button_textview) TextView textView;

    private int backgroundColor;
    private Drawable iconDrawable;
    /**
     * Starts as empty text; the attribute constructors overwrite it with whatever the text
     * attribute holds.
     */
    private String buttonText = "";


    public LoginButton(Context context) {
        super(context);
        backgroundColor = DEFAULT_BACKGROUND_COLOR;
        initView(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initView(context);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initView(context);
    }


    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
        initView(context);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LoginButton);

        // Styleable indices: 0 = text, 1 = background color, 2 = icon
        backgroundColor = typedArray.getColor(1, DEFAULT_BACKGROUND_COLOR);
        iconDrawable = typedArray.getDrawable(2);
        buttonText = typedArray.getString(0);

        // Recycling hands the TypedArray back to the framework, so it must not be read after this
        // call.
        typedArray.recycle();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_login_button, this, true);
        // Binding has to follow the inflate call, because the ImageView and TextView it looks up
        // exist only once the layout is attached to this view.
        ButterKnife.bind(this, this);

        Drawable btnBackground = ContextCompat.getDrawable(context, R.drawable.shape_rounded_corners);

        btnBackground.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
        setBackground(btnBackground);

        iconImageView.setImageDrawable(iconDrawable);
        textView.setText(buttonText);
    }



}
