// Stand-in for loading-button-android: a button that hides its text and spins while loading, then
// shows a done icon on a filled circle or goes back to its text.
package br.com.simplepass.loadingbutton.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import br.com.simplepass.loadingbutton.presentation.State;

public class CircularProgressButton extends AppCompatButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private State state = State.BEFORE_DRAW;
    private int spinningBarColor = Color.BLACK;
    private CharSequence idleText;
    private int doneColor;
    private Bitmap doneImage;
    private float angle;

    public CircularProgressButton(Context context) { super(context); }

    public CircularProgressButton(Context context, AttributeSet attrs) { super(context, attrs); }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public State getState() { return state; }

    public void setSpinningBarColor(int color) { spinningBarColor = color; }

    /**
     * Empty in this stub, so the corner radius is ignored; the library animates the button's
     * corners between the initial and final values as it morphs.
     */
    public void setInitialCorner(int corner) {}

    public void setFinalCorner(int corner) {}

    /**
     * This stub draws a spinning arc over the unchanged button shape, whereas the library shrinks
     * the button into a circle.
     */
    public void startAnimation() {
        if (state == State.PROGRESS) return;
        idleText = getText();
        setText("");
        setClickable(false);
        state = State.PROGRESS;
        invalidate();
    }

    public void doneLoadingAnimation(int fillColor, Bitmap bitmap) {
        doneColor = fillColor;
        doneImage = bitmap;
        state = State.DONE;
        invalidate();
    }

    public void revertAnimation() {
        if (idleText != null) setText(idleText);
        idleText = null;
        doneImage = null;
        setClickable(true);
        state = State.IDLE;
        invalidate();
    }

    public void dispose() { doneImage = null; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == State.BEFORE_DRAW) state = State.IDLE;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy) * 0.6f;
        if (state == State.PROGRESS) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 5);
            paint.setColor(spinningBarColor);
            canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, angle, 270, false, paint);
            angle = (angle + 12) % 360;
            postInvalidateOnAnimation();
        } else if (state == State.DONE) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(doneColor);
            canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);
            if (doneImage != null) canvas.drawBitmap(doneImage, cx - doneImage.getWidth() / 2f, cy - doneImage.getHeight() / 2f, null);
        }
    }
}
