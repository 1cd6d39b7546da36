/*
 * A square, fixed-size toggle label for one day. Each click flips its selected state, recolors its
 * text and background to match, and then reports the new state to an optional SelectionListener.
 * Setting the state from code through setIsSelected changes only the look and the flag; it does
 * not notify the listener.
 */
package com.jaldevan.balthazar.android.ui.main.selection.challenge.planning;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.utils.UIUtils;

public class DayTextView extends AppCompatTextView implements View.OnClickListener {

    /**
     * Side length in dp for both width and height, converted to pixels in init.
     */
    private static final int SIZE_DP = 75;

    private int colorTextSelected;
    private int colorTextUnselected;
    private int bgColorSelected;
    private int bgColorUnselected;

    private boolean selected;

    private SelectionListener selectionListener;

    public DayTextView(Context context) {
        super(context);
        init();
    }

    public DayTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DayTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * All three constructors call this, so the view looks the same whether it is built in code or
     * inflated. It starts unselected with grey text, and the background keeps the drawable's own
     * colors until setIsSelected first applies a color filter.
     */
    private void init() {

        int sizePx = UIUtils.dpToPx(getContext(), SIZE_DP);
        setWidth(sizePx);
        setHeight(sizePx);
        setGravity(Gravity.CENTER);
        setTextAlignment(TEXT_ALIGNMENT_CENTER);
        setTypeface(ResourcesCompat.getFont(getContext(), R.font.avenir_medium));
        colorTextSelected = 0xffffffff;
        colorTextUnselected = Color.parseColor("#a7a7a7");
        bgColorSelected = Color.parseColor("#44cdbb");
        bgColorUnselected = Color.parseColor("#ecebeb");

        setTextColor(colorTextUnselected);
        setBackgroundResource(R.drawable.grey_radius_8dp);

        // The view is its own click listener, so a later setOnClickListener call elsewhere would
        // replace it and stop the toggle.
        setOnClickListener(this);
    }

    /**
     * Relies on the background set in init being non-null. In PorterDuff SRC mode the filter color
     * takes the place of the drawable's color instead of blending with it.
     */
    public void setIsSelected(boolean isSelected) {
        if (isSelected) {
            setTextColor(colorTextSelected);
            getBackground().setColorFilter(bgColorSelected, PorterDuff.Mode.SRC);

        }
        else {
            setTextColor(colorTextUnselected);
            getBackground().setColorFilter(bgColorUnselected, PorterDuff.Mode.SRC);
        }
        selected = isSelected;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }


    @Override
    public void onClick(View v) {
        // Toggles first so the listener receives the new state: a false state becomes true, and
        // onSelectionStateChanged(true) is called.
        setIsSelected(!selected);
        if (selectionListener != null) {
            selectionListener.onSelectionStateChanged(selected);
        }
    }

    /**
     * Returns the selected button state
     *
     * @return true if the button is selected, false otherwise
     */
    public boolean isButtonSelected() {
        return selected;
    }

    public interface SelectionListener {

        void onSelectionStateChanged(boolean isOn);
    }
}
