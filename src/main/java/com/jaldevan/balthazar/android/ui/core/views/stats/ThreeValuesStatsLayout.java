/*
 * Fills a card with up to three labelled statistics whose numbers count up from a previous value
 * to a new one. init inflates the card and keeps its label, value and subtitle views; each setter
 * then makes its pair visible, starts an AnimateUtils count from the given start value and records
 * the target in currentValue1 to 3. The getters return those recorded targets, which a caller can
 * pass back as the start of the next animation, and the hide methods collapse a pair with GONE so
 * it takes no space.
 */
package com.jaldevan.balthazar.android.ui.core.views.stats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.utils.AnimateUtils;

/**
 * This view handles the display of pertinent stats. This can be a range of minutes,a %,
 *
 */

public class ThreeValuesStatsLayout extends FrameLayout {

    private TextView txtLabel1;
    private TextView txtLabel2;
    private TextView txtSubtitle2;
    private TextView txtLabel3;

    private TextView txtValue1;
    private TextView txtValue2;
    private TextView txtValue3;

    /**
     * Each field is overwritten on every call to its setter: first with the start value, then with
     * the target once the animation is started.
     */
    private int currentValue1;
    private int currentValue2;
    private int currentValue3;


    public ThreeValuesStatsLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public ThreeValuesStatsLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThreeValuesStatsLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {

        LayoutInflater.from(getContext()).inflate(R.layout.card_stats, this, true);

        txtLabel1 = findViewById(R.id.txt_label1);
        txtLabel2 = findViewById(R.id.txt_label2);
        txtSubtitle2 = findViewById(R.id.txt_more);
        txtLabel3 = findViewById(R.id.txt_label3);
        txtValue1 = findViewById(R.id.txt_value1);
        txtValue2 = findViewById(R.id.txt_value2);
        txtValue3 = findViewById(R.id.txt_value3);
    }


    /**
     * prefValue is the number the count starts from; the text is given an empty prefix and a "%"
     * suffix.
     */
    public void setValue3Percent(int prefValue, int value){
        currentValue3 = prefValue;
        AnimateUtils.setTextValueAnimatedInt(txtValue3, currentValue3, value, "", "%");
        currentValue3 = value;
        txtLabel3.setVisibility(VISIBLE);
        txtValue3.setVisibility(VISIBLE);
    }

    /**
     * Unlike setValue3Percent, this leaves the visibility of the third pair as it is.
     */
    public void setValue3PercentVariation(int prefValue, int value){
        currentValue3 = prefValue;
        String sign = "+";
        // The minus sign is only a prefix; the number is animated between absolute values, so it
        // never carries its own minus.
        if(value < 0){
            sign = "-";
        }
        AnimateUtils.setTextValueAnimatedInt(txtValue3, Math.abs(currentValue3), Math.abs(value), sign, "%");
        // The signed value is stored, so getCurrentValue3 reports -5 after a drop of 5 even though
        // the text animated toward 5.
        currentValue3 = value;
    }

    /**
     * The sign argument is passed as the suffix, not the prefix, and this overload also shows the
     * subtitle under the second value.
     */
    public void setValue2Int(int prefValue, int value, String sign){
        txtLabel2.setVisibility(VISIBLE);
        txtValue2.setVisibility(VISIBLE);
        txtSubtitle2.setVisibility(VISIBLE);
        currentValue2 = prefValue;
        AnimateUtils.setTextValueAnimatedInt(txtValue2, currentValue2, value, "", sign);
        currentValue2 = value;
    }

    /**
     * Same as the three-argument form with an empty suffix, so the subtitle is shown here too.
     */
    public void setValue2Int(int prefValue, int value){
        setValue2Int(prefValue, value, "");
    }

    /**
     * value is a count of minutes; below 60 the label switches to the minutes string, otherwise
     * the general study time string is used.
     */
    public void setValue1DurationFormatted(int previousValue, int value){
        // TO change the label
        if(value < 60) {
            txtLabel1.setText(R.string.statsScreen_studyTime_min);
        } else {
            txtLabel1.setText(R.string.statsScreen_studyTime);
        }
        txtLabel1.setVisibility(VISIBLE);
        txtValue1.setVisibility(VISIBLE);
        currentValue1 = previousValue;

        long minutes = value;
        long hours = 0;
        // Splits total minutes into hours and remainder: 135 gives hours 2 and minutes 15, while
        // 45 leaves hours 0 and minutes 45.
        if(minutes >= 60) {
            hours = minutes / 60;
            minutes = minutes - (hours * 60);
        }
        if(hours < 1) {
            // Under an hour only minutes are counted, so the stored value equals the value passed
            // in.
            AnimateUtils.setTextValueAnimatedInt(txtValue1, currentValue1, (int) minutes, "", "");
            currentValue1 = (int) minutes;
        } else {
            // From an hour up, the count runs from currentValue1 to the hours with the separator
            // string and the leftover minutes after it.
            AnimateUtils.setTextValueAnimatedWithMiddleText(txtValue1, currentValue1, (int) hours, txtLabel1.getContext().getString(R.string.common_duration_hour_separator), (int) minutes);
            // Only the leftover minutes are stored, so after 135 getCurrentValue1 returns 15, not
            // 135.
            currentValue1 = (int) minutes;
        }
    }

    public void setValue1Int(int previousValue, int value){
        txtLabel1.setVisibility(VISIBLE);
        txtValue1.setVisibility(VISIBLE);
        currentValue1 = previousValue;
        AnimateUtils.setTextValueAnimatedInt(txtValue1, currentValue1, value, "", "");
        currentValue1 = value;
    }

    /**
     * The maximum is fixed text in the suffix, so with 3 of 10 the count runs toward 3 and ends as
     * "3/10"; the subtitle's visibility is not touched.
     */
    public void setValue2Ratio(int previousValue, int currentValue, int maxValue){
        txtLabel2.setVisibility(VISIBLE);
        txtValue2.setVisibility(VISIBLE);
        currentValue2 = previousValue;
        AnimateUtils.setTextValueAnimatedInt(txtValue2, currentValue2, currentValue, "", "/" + maxValue);
        currentValue2 = currentValue;
    }

    public int getCurrentValue1() {
        return currentValue1;
    }

    public int getCurrentValue2() {
        return currentValue2;
    }

    public int getCurrentValue3() {
        return currentValue3;
    }

    public void setTextLabel1(String textLabel1) {
        txtLabel1.setText(textLabel1);
    }

    public void setTextLabel2(String textLabel2) {
        this.txtLabel2.setText(textLabel2);
    }

    public void setTextLabel3(String textLabel3) {
        this.txtLabel3.setText(textLabel3);
    }

    public void hideValue1() {
        txtLabel1.setVisibility(GONE);
        txtValue1.setVisibility(GONE);
    }

    /**
     * Hides the subtitle too, matching setValue2Int, which shows it.
     */
    public void hideValue2() {
        txtLabel2.setVisibility(GONE);
        txtValue2.setVisibility(GONE);
        txtSubtitle2.setVisibility(GONE);
    }

    public void hideValue3() {
        txtLabel3.setVisibility(GONE);
        txtValue3.setVisibility(GONE);
    }
}
