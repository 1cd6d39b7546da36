/*
 * Extends the Material tab bar so that tab labels added through addTab use the bundled heavy font,
 * and so the bar takes its background tint and text colors from the shared theme manager. Both
 * addTab and disableTab reach into the bar's first child, which is the strip holding one view per
 * tab, and walk each tab view's children to find its TextView. A private animated indicator draws
 * a short rounded pill under a tab and animates its two ends separately. A static helper reads a
 * font path from an attribute set.
 */
package com.jaldevan.balthazar.android.ui.core.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.tabs.TabLayout;
import com.kekstudio.dachshundtablayout.DachshundTabLayout;
import com.kekstudio.dachshundtablayout.indicators.AnimatedIndicatorInterface;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.utils.AppThemeManager;
import com.jaldevan.balthazar.android.utils.UIUtils;

public final class FontTabLayout extends TabLayout {

    public FontTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundTintList(ColorStateList.valueOf(AppThemeManager.INSTANCE.getTabLayoutBackgroundColor()));
        // Unselected labels are white, and the selected label takes the theme's main color.
        setTabTextColors(Color.WHITE, AppThemeManager.INSTANCE.getMainColor());
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        // The superclass call must run first, because it creates the tab's view and inserts it
        // into the strip. Only then does the lookup below find that view at tab.getPosition().
        super.addTab(tab, position, setSelected);

        // Child 0 of a TabLayout is the strip that holds one tab view per tab, in tab order. Both
        // casts depend on that structure.
        final ViewGroup mainView = (ViewGroup) getChildAt(0);
        final ViewGroup tabView = (ViewGroup) mainView.getChildAt(tab.getPosition());

        int tabChildCount = tabView.getChildCount();
        for (int i = 0; i < tabChildCount; i++) {
            View tabViewChild = tabView.getChildAt(i);
            if (tabViewChild instanceof TextView) {
                ((TextView) tabViewChild).setTypeface(ResourcesCompat.getFont(tabViewChild.getContext(), R.font.avenir_heavy));
            }
        }
    }

    /**
     * Marks the tab view at the given index as disabled, recolors its label and sends taps on the
     * label to the listener. The index counts from zero in the strip and must name an existing tab
     * view.
     */
    public void disableTab(int index, OnClickListener listener, int color) {
        final ViewGroup mainView = (ViewGroup) getChildAt(0);
        final ViewGroup tabView = (ViewGroup) mainView.getChildAt(index);

        int tabChildCount = tabView.getChildCount();

        // A disabled tab view no longer reacts to taps the way a normal tab does.
        tabView.setEnabled(false);
        for (int i = 0; i < tabChildCount; i++) {
            View tabViewChild = tabView.getChildAt(i);
            if (tabViewChild instanceof TextView) {
                ((TextView) tabViewChild).setTextColor(color);
                tabViewChild.setOnClickListener(listener);
                // Stretching the label to fill the tab makes its click listener cover the whole
                // tab area, not only the text bounds.
                ViewGroup.LayoutParams layoutParams = tabViewChild.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                tabViewChild.setLayoutParams(layoutParams);
            }
        }
    }


    /**
     * Draws a small rounded pill whose left and right ends are driven by two animators with
     * opposite interpolators. During a tab change one end leads and the pill stretches before the
     * other end catches up. The host layout feeds it positions through setIntValues and drives
     * time through setCurrentPlayTime. Each animation frame stores both ends and invalidates a
     * strip at the bottom of the layout.
     */
    private static class CustomDachshundIndicator implements AnimatedIndicatorInterface, ValueAnimator.AnimatorUpdateListener {

        /**
         * These are the distances from the layout's bottom edge to the pill's top and bottom. With
         * 12dp and 9dp the pill is 3dp tall and sits 9dp above the bottom.
         */
        private final int indicatorTop;
        private final int indicatorBottom;
        private DachshundTabLayout dachshundTabLayout;

        private ValueAnimator valueAnimatorLeft;
        private ValueAnimator valueAnimatorRight;
        private AccelerateInterpolator accelerateInterpolator;
        private DecelerateInterpolator decelerateInterpolator;
        private RectF rectF;
        private Rect rect;

        /**
         * Horizontal centres of the pill's left and right ends, in layout pixels. They are equal
         * when the indicator rests on a tab.
         */
        private int leftX;
        private int rightX;

        private Paint paint;
        /**
         * widthPx is added around the two ends, half on each side. height is the indicator height
         * given by the host and is used only for the invalidation region.
         */
        private int widthPx;
        private int height;
        /**
         * Corner radius in pixels, not dp.
         */
        private static final int RADIUS = 10;

        CustomDachshundIndicator(DachshundTabLayout dachshundTabLayout, int color, boolean isAccentTextColor) {
            this.dachshundTabLayout = dachshundTabLayout;

            widthPx = UIUtils.dpToPx(dachshundTabLayout.getContext(), 8);
            indicatorTop = UIUtils.dpToPx(dachshundTabLayout.getContext(), 12);
            indicatorBottom = UIUtils.dpToPx(dachshundTabLayout.getContext(), 9);
            valueAnimatorLeft = new ValueAnimator();
            // Both animators share the same 500 ms duration, so getDuration can report either one.
            valueAnimatorLeft.setDuration(500);
            valueAnimatorLeft.addUpdateListener(this);

            valueAnimatorRight = new ValueAnimator();
            valueAnimatorRight.setDuration(500);
            valueAnimatorRight.addUpdateListener(this);

            accelerateInterpolator = new AccelerateInterpolator();
            decelerateInterpolator = new DecelerateInterpolator();

            rectF = new RectF();
            rect = new Rect();

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);

            // Both ends start at the current tab's centre, so the first draw is an 8dp-wide pill
            // under that tab before any animation has run.
            leftX = (int) dachshundTabLayout.getChildXCenter(dachshundTabLayout.getCurrentPosition());
            rightX = leftX;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Both animators report to this one listener, so each frame reads both current values,
            // not only the one that fired.
            leftX = (int) valueAnimatorLeft.getAnimatedValue();
            rightX = (int) valueAnimatorRight.getAnimatedValue();

            // The dirty region covers the bottom height pixels of the layout and reaches half a
            // height beyond each end.
            rect.top = dachshundTabLayout.getHeight() - height;
            rect.left = leftX - height / 2;
            rect.right = rightX + height / 2;
            rect.bottom = dachshundTabLayout.getHeight();
            dachshundTabLayout.invalidate(rect);
        }

        @Override
        public void setSelectedTabIndicatorColor(int color) {
            paint.setColor(color);
        }

        @Override
        public void setSelectedTabIndicatorHeight(int height) {
            this.height = height;
        }

        @Override
        public void setIntValues(int intLeftTarget, int intRightTarget, int fromX, int toX, int targetPosition, int oldPosition) {
            // This is true when the target is at or to the right of the start, for example fromX
            // 100 to toX 300. The left end then accelerates while the right end decelerates, so
            // the right end runs ahead and the pill stretches toward the target. Moving leftward
            // swaps the interpolators so the left end leads. The target-edge and position
            // arguments are not used, and both ends run from fromX to toX.
            boolean isLeft = toX - fromX >= 0;
            if (isLeft) {
                valueAnimatorLeft.setInterpolator(accelerateInterpolator);
                valueAnimatorRight.setInterpolator(decelerateInterpolator);
            } else {
                valueAnimatorLeft.setInterpolator(decelerateInterpolator);
                valueAnimatorRight.setInterpolator(accelerateInterpolator);
            }
            valueAnimatorLeft.setIntValues(fromX, toX);
            valueAnimatorRight.setIntValues(fromX, toX);
        }

        @Override
        public void setCurrentPlayTime(long playTime) {
            // Seeking both animators to the same time keeps the two ends in step with the host's
            // progress. Each seek also fires onAnimationUpdate.
            valueAnimatorLeft.setCurrentPlayTime(playTime);
            valueAnimatorRight.setCurrentPlayTime(playTime);
        }

        @Override
        public void draw(Canvas canvas) {
            // On a screen with density 2.0, widthPx is 16. With leftX 100 and rightX 180 the pill
            // then spans x 92 to 188, and y from height-24 to height-18.
            int top = dachshundTabLayout.getHeight() - indicatorTop;
            rectF.top = top;
            rectF.left = leftX - widthPx / 2;
            rectF.right = rightX + widthPx / 2;
            rectF.bottom = dachshundTabLayout.getHeight() - indicatorBottom;

            canvas.drawRoundRect(rectF, RADIUS, RADIUS, paint);
        }

        @Override
        public long getDuration() {
            return valueAnimatorLeft.getDuration();
        }
    }


    /**
     * Returns the value of the attribute whose id is attributeId[0]; only the first id is used.
     * The attribute is looked up in attrs by its resource entry name, with no namespace. Null
     * inputs, an unknown id or an absent attribute all give null.
     */
    static String pullFontPathFromView(Context context, AttributeSet attrs, int[] attributeId) {
        if (attributeId == null || attrs == null) {
            return null;
        }

        String attributeName;
        try {
            attributeName = context.getResources().getResourceEntryName(attributeId[0]);
        } catch (Resources.NotFoundException e) {
            //If we can't find the id of the attribute we're looking for,
            //we can't find a value
            return null;
        }

        //The value of the fontPath attribute maybe an integer resource id,
        int resId = attrs.getAttributeResourceValue(null, attributeName, -1);
        // The lookup returns -1 when the attribute is not a reference. Any positive id is resolved
        // through getString, so it must point at a string resource.
        if (resId > 0) {
            return context.getString(resId); //If it is, get the string referenced
        }

        //or the actual value of the attribute, so either return that
        return attrs.getAttributeValue(null, attributeName);
    }
}
