/*
 * Builds and runs view animations: scale pops, alpha fades, circular reveals and hides, and
 * counting-number animations on TextViews. The pop builders return an unstarted AnimatorSet for
 * the caller to start. The fade, reveal and text methods start their animations themselves. The
 * text methods chain a counting ValueAnimator with a color fade and a text-size settle that begin
 * once counting ends, and they read both colors from AppThemeManager.INSTANCE. The interpolator
 * constants are stateless and shared across every call.
 */
package com.jaldevan.balthazar.android.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import timber.log.Timber;

public final class AnimateUtils {

    /**
     * Durations in milliseconds, used by the fade overloads that take no duration.
     */
    public static final int DEFAULT_FADE_OUT_DURATION = 100;
    public static final int DEFAULT_FADE_IN_DURATION = 100;

    /**
     * Length of each leg of a pop, in milliseconds, so a full grow-and-return pop lasts about 600
     * ms.
     */
    private static final int DURATION_POP_ANIMATION = 300;
    private static final float SCALE_POP_ANIMATION = 1.5f;
    /**
     * Scale factor for the prefix span in resizeSuffixAndPrefix; for example, 32sp text draws its
     * prefix at about 20.8sp.
     */
    private static final float SUFFIX_RELATIVE_SIZE = 0.65f;
    /**
     * Text sizes in sp: the text sits at the default size while counting, then settles from the
     * max down to the min.
     */
    private static final float ANIMATION_TEXT_SIZE_DEFAULT = 32f;
    private static final float ANIMATION_TEXT_SIZE_MIN = 30f;
    private static final float ANIMATION_TEXT_SIZE_MAX = 33f;
    /**
     * A tension of 4 makes each scale swing past its target before settling, so a pop to 1.5
     * briefly goes beyond 1.5x.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4f);

    public static final Interpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();
    public static final Interpolator FAST_OUT_LINEAR_IN_INTERPOLATOR = new FastOutLinearInInterpolator();
    public static final Interpolator LINEAR_OUT_SLOW_IN_INTERPOLATOR = new LinearOutSlowInInterpolator();
    public static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    private AnimateUtils () {
        // No instance
    }

    public static AnimatorSet createPopAnimation(View view, Animator.AnimatorListener animatorListener) {
        return createPopAnimation(view, SCALE_POP_ANIMATION, animatorListener);
    }

    /**
     * Scales both axes from 1 to scale and back to 1, each leg 300 ms with the overshoot
     * interpolator. The listener, when given, goes on the set, so its end callback fires only
     * after the return leg finishes.
     */
    public static AnimatorSet createPopAnimation(View view, float scale, Animator.AnimatorListener animatorListener) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator scaleXAnimatorBigger = ObjectAnimator.ofFloat(view, "scaleX", 1f, scale);
        scaleXAnimatorBigger.setDuration(DURATION_POP_ANIMATION);
        scaleXAnimatorBigger.setInterpolator(OVERSHOOT_INTERPOLATOR);
        ObjectAnimator scaleYAnimatorBigger = ObjectAnimator.ofFloat(view, "scaleY", 1f, scale);
        scaleYAnimatorBigger.setDuration(DURATION_POP_ANIMATION);
        scaleYAnimatorBigger.setInterpolator(OVERSHOOT_INTERPOLATOR);

        ObjectAnimator scaleXAnimatorNormal = ObjectAnimator.ofFloat(view, "scaleX", scale, 1f);
        scaleXAnimatorNormal.setDuration(DURATION_POP_ANIMATION);
        scaleXAnimatorNormal.setInterpolator(OVERSHOOT_INTERPOLATOR);
        ObjectAnimator scaleYAnimatorNormal = ObjectAnimator.ofFloat(view, "scaleY", scale, 1f);
        scaleYAnimatorNormal.setDuration(DURATION_POP_ANIMATION);
        scaleYAnimatorNormal.setInterpolator(OVERSHOOT_INTERPOLATOR);

        if (animatorListener != null) {
            animatorSet.addListener(animatorListener);
        }

        animatorSet.playTogether(scaleXAnimatorBigger, scaleYAnimatorBigger);
        // The return pair is anchored after the X grow animator. Both grow animators share one
        // duration, so the Y grow has also finished by then.
        animatorSet.play(scaleXAnimatorNormal)
                .with(scaleYAnimatorNormal)
                .after(scaleXAnimatorBigger);

        return animatorSet;
    }


    /**
     * Same grow leg as the pop, but the second leg takes the view down to scale 0 and leaves it
     * there. Visibility is not changed, so the view keeps its layout space.
     */
    public static AnimatorSet createPopAnimationDisappear(View view, Animator.AnimatorListener animatorListener) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator scaleXAnimatorBigger = ObjectAnimator.ofFloat(view, "scaleX", 1f, SCALE_POP_ANIMATION);
        scaleXAnimatorBigger.setDuration(DURATION_POP_ANIMATION);
        scaleXAnimatorBigger.setInterpolator(OVERSHOOT_INTERPOLATOR);

        ObjectAnimator scaleYAnimatorBigger = ObjectAnimator.ofFloat(view, "scaleY", 1f, SCALE_POP_ANIMATION);
        scaleYAnimatorBigger.setDuration(DURATION_POP_ANIMATION);
        scaleYAnimatorBigger.setInterpolator(OVERSHOOT_INTERPOLATOR);
        scaleYAnimatorBigger.setInterpolator(OVERSHOOT_INTERPOLATOR);

        // Three keyframes 1.5, 1 and 0 are spaced evenly over 300 ms, about 150 ms apart. With no
        // interpolator set, these use the ValueAnimator default, accelerate-decelerate.
        ObjectAnimator scaleXAnimatorNormal = ObjectAnimator.ofFloat(view, "scaleX", SCALE_POP_ANIMATION, 1f, 0f);
        scaleXAnimatorNormal.setDuration(DURATION_POP_ANIMATION);

        ObjectAnimator scaleYAnimatorNormal = ObjectAnimator.ofFloat(view, "scaleY", SCALE_POP_ANIMATION, 1f, 0f);
        scaleYAnimatorNormal.setDuration(DURATION_POP_ANIMATION);


        if (animatorListener != null) {
            animatorSet.addListener(animatorListener);
        }

        animatorSet.playTogether(scaleXAnimatorBigger, scaleYAnimatorBigger);
        animatorSet.play(scaleXAnimatorNormal)
                .with(scaleYAnimatorNormal)
                .after(scaleXAnimatorBigger);

        return animatorSet;
    }



    public static void hideFadeOut(View view, int visibility) {
        hideFadeOut(view, visibility, DEFAULT_FADE_OUT_DURATION);
    }

    /**
     * Fades alpha to 0 through the view's ViewPropertyAnimator and applies the requested
     * visibility, for example View.GONE, only in onAnimationEnd, so the view keeps its place while
     * it fades. setListener replaces any listener left on that animator by an earlier call.
     */
    public static void hideFadeOut(final View view, final int visibility, int duration) {
        view.animate().alpha(0f).setDuration(duration).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(visibility);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
    }


    /**
     * Does nothing when the view is already visible.
     */
    public static void showFadeIn(View view) {
        if(view.getVisibility() != View.VISIBLE) {
            showFadeIn(view, DEFAULT_FADE_IN_DURATION);
        }
    }

    public static void showFadeIn(View view, int duration) {
        if (view.getVisibility() != View.VISIBLE) {
            // Alpha is zeroed before the view becomes visible, so it does not flash at its old
            // opacity for one frame.
            ViewCompat.setAlpha(view, 0f);
            view.setVisibility(View.VISIBLE);
            // setListener(null) clears a listener that hideFadeOut may have left on the same
            // ViewPropertyAnimator. Without it, the end of this fade-in would run that listener
            // and hide the view again.
            view.animate().alpha(1f).setDuration(duration).setListener(null);
        }
    }

    public static void setTextValueAnimatedInt(final TextView textView, int startValue, int endValue, final String prefix, final String suffix) {
        // The Cahier flavor uses the smaller sizes 29 default, 27 min and 30 max, and every other
        // flavor uses 32, 30 and 33.
        if (FlavorUtils.isAppCahier()) {
            setTextValueAnimatedInt(textView, startValue, endValue, prefix, suffix, 29, 27, 30);
        } else {
            setTextValueAnimatedInt(textView, startValue, endValue, prefix, suffix, ANIMATION_TEXT_SIZE_DEFAULT, ANIMATION_TEXT_SIZE_MIN, ANIMATION_TEXT_SIZE_MAX);
        }
    }

    public static void setTextValueAnimatedInt(final TextView textView, int startValue, int endValue, final String prefix, final String suffix, float textSizeDefault, float textSizeMin, float textSizeMax) {
        // Equal values skip all animation: the end color, default size and final text are applied
        // at once.
        if (startValue == endValue) {

            textView.setTextColor(AppThemeManager.INSTANCE.getStatsAnimationEndColor());
            textView.setTextSize(textSizeDefault);
            // Only the end value is made absolute; for example, prefix "", end -12 and suffix "%"
            // show "12%".
            resizeSuffixAndPrefix(textView, prefix + Math.abs(endValue) + suffix, prefix, suffix);

        } else {


            // Only endValue goes through Math.abs and startValue keeps its sign, so a start of -3
            // and an end of 10 counts from -3 up to 10.
            ValueAnimator intValAnimator = getTextValueAnimator(textView, startValue, Math.abs(endValue), prefix, suffix);


            ValueAnimator textSizeAnimator = getTextSizeAnimator(textView, textSizeMin, textSizeMax);
            textSizeAnimator.setDuration(400);

            ValueAnimator textColorAnimator = getTextColorAnimator(textView);
            textColorAnimator.setDuration(200);

            // The start color and size are set before start so the counting frames already match
            // the color animator's first value.
            textView.setTextColor(AppThemeManager.INSTANCE.getLighterMainColor());
            textView.setTextSize(textSizeDefault);

            AnimatorSet animatorSet = new AnimatorSet();

            // Both before() calls hang off the same builder, so the color and size animators each
            // start when the count ends and run side by side.
            animatorSet
                    .play(intValAnimator)
                    .before(textColorAnimator)
                    .before(textSizeAnimator)
            ;
            animatorSet.start();
        }
    }

    public static int getTextValueAnimationDurationMillis(int startValue, int endValue) {
        // Returns a fixed 650 ms whatever the range.
        return 650;
    }

    /**
     * AccelerateInterpolator makes the count start slowly and speed up toward the end value. Each
     * frame rebuilds prefix + current int + suffix and reapplies the prefix span, because setting
     * new text drops the spans of the old text.
     */
    private static ValueAnimator getTextValueAnimator(final TextView textView, int startValue, int endValue, final String prefix, final String suffix) {
        ValueAnimator intValAnimator = ValueAnimator.ofInt(startValue, endValue);
        intValAnimator.setDuration(getTextValueAnimationDurationMillis(startValue, endValue));
        intValAnimator.setInterpolator(new AccelerateInterpolator());
        intValAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                String text = prefix + animation.getAnimatedValue().toString() + suffix;
                textView.setText(text);
                resizeSuffixAndPrefix(textView, text, prefix, suffix);
            }
        });
        return intValAnimator;
    }

    private static void resizeSuffixAndPrefix(TextView textView, String value, String prefix, String suffix) {
        // BufferType.SPANNABLE makes getText() return a Spannable, which the cast on the next line
        // relies on.
        textView.setText(value, TextView.BufferType.SPANNABLE);
        Spannable wordtoSpan = (Spannable)textView.getText();
        // Only the prefix range gets a span; for example, prefix "+" on "+15" shrinks index 0
        // alone. A null or empty prefix adds no span.
        if (!TextUtils.isEmpty(prefix)) {
            wordtoSpan.setSpan(new RelativeSizeSpan(SUFFIX_RELATIVE_SIZE), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Runs from its endSize argument down to startSize. Callers pass the min then the max, so the
     * text shrinks, for example from 33sp to 30sp. setTextSize(float) takes sp units, and callers
     * set the duration.
     */
    private static ValueAnimator getTextSizeAnimator(final TextView textView, float startSize, float endSize) {
        ValueAnimator textSizeAnimator = ValueAnimator.ofFloat(endSize, startSize);
        textSizeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        textSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setTextSize(((Float) animation.getAnimatedValue()));
            }
        });
        return textSizeAnimator;
    }

    private static ValueAnimator getTextColorAnimator(final TextView textView) {
        // Both colors are read once, when the animator is built. ArgbEvaluator then blends each
        // ARGB channel between them.
        Integer colorFrom = AppThemeManager.INSTANCE.getLighterMainColor();
        Integer colorTo = AppThemeManager.INSTANCE.getStatsAnimationEndColor();
        ValueAnimator textColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        textColorAnimator.addUpdateListener(animation -> textView.setTextColor((Integer) animation.getAnimatedValue()));
        return textColorAnimator;
    }

    public static void setTextValueAnimatedWithMiddleText(TextView textView, int firstStartValue, int firstEndValue, String middleStr, int secondEndValue) {
        setTextValueAnimatedWithMiddleText(textView, firstStartValue, firstEndValue, middleStr, secondEndValue, ANIMATION_TEXT_SIZE_DEFAULT, ANIMATION_TEXT_SIZE_MIN, ANIMATION_TEXT_SIZE_MAX);
    }

    /**
     * Shows the left value, then middleStr, then the right value passed through padWithLeftZeros
     * with width 2. The static branch runs when firstStartValue equals secondEndValue. Otherwise
     * both parts count up from 0 at the same time, followed by the color fade and size settle as
     * in setTextValueAnimatedInt.
     */
    public static void setTextValueAnimatedWithMiddleText(TextView textView, int firstStartValue, int firstEndValue, String middleStr, int secondEndValue, float textSizeDefault, float textSizeMin, float textSizeMax) {
        if (firstStartValue == secondEndValue) {
            textView.setTextColor(AppThemeManager.INSTANCE.getStatsAnimationEndColor());
            textView.setTextSize(textSizeDefault);
            textView.setText(firstEndValue + middleStr + StringUtils.padWithLeftZeros(String.valueOf(secondEndValue), 2));
        } else {
            // Each animator writes the whole string and holds the other part at its final value,
            // so each frame shows whichever listener ran last.
            ValueAnimator leftIntValAnimator = getTextValueAnimatorForLeftAndMiddle(textView, Math.abs(firstEndValue), middleStr, secondEndValue);
            ValueAnimator rightIntValAnimator = getTextValueAnimatorForRightAndMiddle(textView, Math.abs(firstEndValue), middleStr, secondEndValue);

            ValueAnimator textSizeAnimator = getTextSizeAnimator(textView, textSizeMin, textSizeMax);
            textSizeAnimator.setDuration(400);

            ValueAnimator textColorAnimator = getTextColorAnimator(textView);
            textColorAnimator.setDuration(200);

            textView.setTextColor(AppThemeManager.INSTANCE.getLighterMainColor());
            textView.setTextSize(textSizeDefault);

            AnimatorSet animatorSet = new AnimatorSet();

            // with() starts the right counter together with the left one, and both before() calls
            // start after the left counter ends. Both counters last 650 ms.
            animatorSet
                    .play(leftIntValAnimator)
                    .with(rightIntValAnimator)
                    .before(textColorAnimator)
                    .before(textSizeAnimator);

            animatorSet.start();
        }
    }

    private static ValueAnimator getTextValueAnimatorForLeftAndMiddle(TextView textView, int endLeftValue, String middleStr, int rightValue) {
        ValueAnimator intValAnimator = ValueAnimator.ofInt(0, endLeftValue);
        intValAnimator.setDuration(getTextValueAnimationDurationMillis(0, endLeftValue));
        intValAnimator.setInterpolator(new AccelerateInterpolator());
        intValAnimator.addUpdateListener(animation -> {
            String text = animation.getAnimatedValue().toString() + middleStr +
                    StringUtils.padWithLeftZeros(String.valueOf(rightValue), 2);
            textView.setText(text);
        });
        return intValAnimator;
    }

    private static ValueAnimator getTextValueAnimatorForRightAndMiddle(TextView textView, int leftValue, String middleStr, int endRightValue) {
        ValueAnimator intValAnimator = ValueAnimator.ofInt(0, endRightValue);
        intValAnimator.setDuration(getTextValueAnimationDurationMillis(0, endRightValue));
        intValAnimator.setInterpolator(new AccelerateInterpolator());
        intValAnimator.addUpdateListener(animation -> {
            String text = leftValue + middleStr +
                    StringUtils.padWithLeftZeros(animation.getAnimatedValue().toString(), 2);
            textView.setText(text);
        });
        return intValAnimator;
    }

    public static void enterRevealAnimate(final View view, int duration, int delayDurationInMs, boolean isForced) {
        try {
            // Returns without acting for a null view, an already visible view unless isForced, or
            // a view not attached to a window, because createCircularReveal throws for a detached
            // view.
            if (view == null) {
                return;
            }

            if (!isForced && view.getVisibility() == View.VISIBLE) {
                return;
            }
            if (!ViewCompat.isAttachedToWindow(view)) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // The circle grows from radius 0 at the measured center to half the larger of
                // width and height; for example, a 200x400 view gives 200.
                Animator anim = ViewAnimationUtils.createCircularReveal(view,
                        view.getMeasuredWidth() / 2,
                        view.getMeasuredHeight() / 2,
                        0,
                        Math.max(view.getWidth(), view.getHeight()) / 2);

                anim.setDuration(duration);
                anim.setStartDelay(delayDurationInMs);
                // The view is made VISIBLE before start so the growing clip has content to show.
                view.setVisibility(View.VISIBLE);
                anim.start();
            } else {
                // Before Lollipop there is no circular reveal, so the view simply appears.
                view.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so the caller never sees a failure.
            Timber.e("Could not executre Enter Reveal Animation", e);
        }
    }

    public static void enterRevealAnimate(final View view, int duration, int delayDurationInMs) {
        enterRevealAnimate(view, duration, delayDurationInMs, false);
    }

    /**
     * Hides by shrinking the circle around the center from half the width down to 0. Null,
     * non-visible and detached views are skipped.
     */
    public static void exitRevealAnimation(final View myView, int duration, int delayDurationInMs) {

        try {
            if (myView == null) {
                return;
            }
            if (myView.getVisibility() != View.VISIBLE) {
                return;
            }
            if (!ViewCompat.isAttachedToWindow(myView)) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Animator anim =
                        ViewAnimationUtils.createCircularReveal(myView, myView.getMeasuredWidth() / 2,
                                myView.getMeasuredHeight() / 2,
                                myView.getWidth() / 2,
                                0);

                // INVISIBLE is set only once the clip has shrunk to nothing, so the view stays
                // drawn during the animation and keeps its layout space afterwards.
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        myView.setVisibility(View.INVISIBLE);
                    }
                });
                anim.setDuration(duration);
                anim.setStartDelay(delayDurationInMs);
                anim.start();
            } else {
                // Before Lollipop the view is hidden at once.
                myView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Timber.e("Could not executre Enter Reveal Animation", e);
        }
    }

    /**
     * Reveals from the view's own bottom-right corner using the diagonal as the radius. This runs
     * with the default duration and, unlike the others, has no try/catch.
     */
    public static void enterRevealAnimationFromBottomRight(final View view, int duration, boolean isForced) {
        if (view == null) {
            return;
        }

        if (!isForced && view.getVisibility() == View.VISIBLE) {
            return;
        }
        // A detached view is skipped because createCircularReveal throws for it.
        if (!ViewCompat.isAttachedToWindow(view)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Centered on (width, height), the end radius from Math.hypot reaches the opposite
            // corner; for example, a 300x400 view gives 500.
            Animator anim = ViewAnimationUtils.createCircularReveal(
                        view,
                        view.getWidth(), view.getHeight(),
                        0,
                        (int) Math.hypot(view.getWidth(), view.getHeight())
                );

            // Made visible before start so the reveal has something to uncover.
            view.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

}
