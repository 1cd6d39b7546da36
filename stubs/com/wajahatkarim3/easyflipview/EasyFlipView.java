// Stand-in for EasyFlipView: a card with two faces, the first child its back and the second its
// front; flipping turns the card over (a half-turn each way when animated) and shows the other face.
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class EasyFlipView extends FrameLayout {
    public enum FlipState { FRONT_SIDE, BACK_SIDE }

    public interface OnFlipAnimationListener {
        void onViewFlipCompleted(EasyFlipView easyFlipView, FlipState newCurrentSide);
    }

    private static final int FLIP_DURATION = 400;
    private FlipState state = FlipState.FRONT_SIDE;
    private OnFlipAnimationListener listener;

    public EasyFlipView(Context context) { super(context); }

    public EasyFlipView(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showCurrentFace();
    }

    private void showCurrentFace() {
        View back = getChildAt(0), front = getChildAt(1);
        if (back != null) back.setVisibility(state == FlipState.BACK_SIDE ? VISIBLE : GONE);
        if (front != null) front.setVisibility(state == FlipState.FRONT_SIDE ? VISIBLE : GONE);
    }

    public boolean isFrontSide() { return state == FlipState.FRONT_SIDE; }

    public boolean isBackSide() { return state == FlipState.BACK_SIDE; }

    public void setOnFlipListener(OnFlipAnimationListener listener) { this.listener = listener; }

    public void flipTheView() { flipTheView(false); }

    public void flipTheView(boolean withAnimation) {
        state = state == FlipState.FRONT_SIDE ? FlipState.BACK_SIDE : FlipState.FRONT_SIDE;
        if (!withAnimation) {
            showCurrentFace();
            flipCompleted();
            return;
        }
        animate().rotationY(90f).setDuration(FLIP_DURATION / 2).withEndAction(() -> {
            showCurrentFace();
            setRotationY(-90f);
            animate().rotationY(0f).setDuration(FLIP_DURATION / 2).withEndAction(this::flipCompleted).start();
        }).start();
    }

    private void flipCompleted() {
        if (listener != null) listener.onViewFlipCompleted(this, state);
    }
}
