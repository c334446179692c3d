/*
 * Draws a corner badge: a background drawable stretched to the view's bounds, with a number string
 * drawn over it in white. The background drawable and the horizontal text position both flip for
 * right-to-left locales. setNum stores the text and asks for a redraw, and onDraw needs setNum to
 * have been called with a non-null string first.
 */
package com.quaredex.sup.clone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.quaredex.sup.R;
import com.quaredex.sup.apps.util.LocaleUtils;

public class CornerNumView extends View {

    private Drawable drawable;
    /**
     * Null until setNum is called, but onDraw reads its length.
     */
    private String num;
    private Paint paint;
    private Rect bounds;

    public CornerNumView(Context context) {
        this(context, null);
    }

    public CornerNumView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerNumView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
    }

    private void initResources(Context ctx) {
        // Layout direction is read once here for the drawable, but again on every draw for the
        // text position.
        if (LocaleUtils.isRtl()) {
            drawable = ContextCompat.getDrawable(ctx, R.drawable.v25_left_num_bg);
        } else {
            drawable = ContextCompat.getDrawable(ctx, R.drawable.v25_num_bg);
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.v25_corner_num_text_size));
        bounds = new Rect();
    }

    /**
     * AT_MOST caps the default at the offered size, EXACTLY uses the offered size, and UNSPECIFIED
     * keeps the default; for example, default 40 under AT_MOST 30 gives 30.
     */
    private static int measureSize(int defaultSize, int spec) {
        int specMode = MeasureSpec.getMode(spec);
        int specSize = MeasureSpec.getSize(spec);
        int result = defaultSize;
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                result = Math.min(defaultSize, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        // The text is measured on every draw so centering follows the current string.
        paint.getTextBounds(num, 0, num.length(), bounds);
        final int width = bounds.width();
        // In left-to-right layouts the text is centered within the number width from the left
        // edge: width 40 and text 10 start at x 15. In right-to-left layouts it is centered within
        // the background width from the right edge: view 100, background 40 and text 10 give 100 -
        // 15 - 10 = 75. The baseline sits a fixed margin above the bottom.
        canvas.drawText(num,
                LocaleUtils.isRtl() ? getWidth() -
                        (getResources().getDimensionPixelSize(R.dimen.v25_corner_num_bg_width) - width) / 2 - width
                        : (getResources().getDimensionPixelSize(R.dimen.v25_corner_num_width) - width) / 2,
                getHeight() - getResources().getDimensionPixelSize(R.dimen.v25_corner_num_text_bottom_margin),
                paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size comes only from the suggested minimums, not from the text or the badge drawable.
        setMeasuredDimension(
                measureSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                measureSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    public void setNum(String num) {
        this.num = num;
        invalidate();
    }
}
