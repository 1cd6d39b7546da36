/*
 * Shows a label, a value and a coloured block, inflated from a layout and bound with ButterKnife.
 * The label and block colour can come from XML attributes. Every setter stores its value and calls
 * refreshView, which re-applies all four properties to the child views at once.
 */
package com.jaldevan.balthazar.android.ui.core.views.results;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.R;

public class ScoreView extends LinearLayout {

    @BindView(R.id.view_score_label_textview)
    TextView labelTextView;
    @BindView(R.id.view_score_value_textview)
    TextView valueTextView;
    @BindView(R.id.view_score_color_block_view)
    View colorBlockView;

    private String label;
    private String value;
    private int blockColor;
    /**
     * Taken from the inflated value TextView rather than left at 0, so refreshView keeps the
     * layout's text colour until setValueTextColor is called.
     */
    private int valueTextColor;

    public ScoreView(Context context) {
        super(context);
        initView(context);
    }

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView(context);
    }

    public ScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView(context);
    }

    public ScoreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
        initView(context);
    }

    /**
     * Reads the label from styleable index 1 and the block colour from index 0, which is
     * transparent when absent. This runs before initView, whose refresh applies both values.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ScoreView);

        label = a.getString(1);
        blockColor = a.getColor(0, Color.TRANSPARENT);
        a.recycle();
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_score, this, true);
        ButterKnife.bind(this, this);

        // Without this step the field would be 0, a fully transparent colour, and the first
        // refresh would make the value text invisible.
        valueTextColor = valueTextView.getCurrentTextColor();

        refreshView();
    }

    public void setLabel(String label){
        this.label = label;
        refreshView();
    }

    public void setValueTextColor(int valueTextColor){
        this.valueTextColor = valueTextColor;
        refreshView();
    }

    public void setValue(String value){
        this.value = value;
        refreshView();
    }

    public void setBlockColor(int color) {
        this.blockColor = color;
        refreshView();
    }

    /**
     * A null label or value, as before the first setValue or when there is no label attribute, is
     * passed straight to setText.
     */
    private void refreshView() {
        labelTextView.setText(label);
        valueTextView.setText(value);
        valueTextView.setTextColor(valueTextColor);

        colorBlockView.setBackgroundColor(blockColor);
    }
}
