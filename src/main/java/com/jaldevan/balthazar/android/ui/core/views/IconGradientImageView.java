/*
 * Shows an icon recolored with a two-color gradient that runs from top to bottom. Each time the
 * image changes, addGradient rasterizes the drawable, masks the gradient with the icon's alpha and
 * swaps the result back in. The colors are set in the constructor and can be replaced through
 * setColors. Color filters set on the view are ignored, so they cannot override the gradient.
 */
package com.jaldevan.balthazar.android.ui.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.utils.AppThemeManager;

/**
 * Removes possible color filter and add a PorterDuff gradient mask on the image
 */
public class IconGradientImageView extends AppCompatImageView {

    private static final int DEFAULT_START_COLOR = R.color.colorIconGradientGreenStart;
    private static final int DEFAULT_END_COLOR = R.color.colorIconGradientGreenEnd;

    private int startColor;
    private int endColor;
    /**
     * Stays false while the superclass constructor runs, which can set an image from XML before
     * the colors exist. Until it is true, addGradient does nothing.
     */
    private boolean colorsRead;

    public IconGradientImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs);
        addGradient();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IconGradientImageView);
        this.startColor = a.getColor(R.styleable.IconGradientImageView_startColor,
            ContextCompat.getColor(getContext(), DEFAULT_START_COLOR));
        this.endColor = a.getColor(R.styleable.IconGradientImageView_endColor,
            ContextCompat.getColor(getContext(), DEFAULT_END_COLOR));
        a.recycle();

        startColor = AppThemeManager.INSTANCE.getDisciplineIconTintColor(getContext());
        endColor = AppThemeManager.INSTANCE.getDisciplineIconTintColor(getContext());
        colorsRead = true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        addGradient();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        addGradient();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        addGradient();
    }

    private void addGradient() {
        // Returns early during superclass construction and when there is no image.
        if (!colorsRead || getDrawable() == null) {
            return;
        }
        Drawable drawable = getDrawable();
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            if (w <= 0 || h <= 0) {
                return;
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The result is drawn into a fresh mutable bitmap, so the source bitmap is not drawn onto.
        Bitmap bitmapResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);
        canvasResult.drawBitmap(bitmap, 0, 0, null);
        Paint paint = new Paint();

        Shader shader = new LinearGradient(0, 0, 0, height, startColor, endColor, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // SRC_IN keeps the gradient only where the copied icon has alpha. Transparent pixels stay
        // transparent, and opaque ones take the gradient color for their row.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvasResult.drawRect(0, 0, width, height, paint);
        // Calling the superclass method skips this class's override, which would call addGradient
        // again without end.
        super.setImageDrawable(new BitmapDrawable(getResources(), bitmapResult));
    }

    // Ignore filter
    @Override
    public void setColorFilter(ColorFilter cf) {

    }


    /**
     * New colors take effect at once by masking the current image again. The current image is
     * already the masked bitmap, so SRC_IN simply recolors the same shape.
     */
    public void setColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        addGradient();
    }

}
