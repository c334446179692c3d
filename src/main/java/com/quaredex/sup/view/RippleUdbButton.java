package com.quaredex.sup.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.quaredex.sup.R;

public class RippleUdbButton extends UdbButton{
    public float cornerRadius;
    public Drawable contentDrawable;

    public RippleUdbButton(Context context, AttributeSet attrs) {
        super(context,attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HighlightRippleButton);
        contentDrawable = a.getDrawable(R.styleable.HighlightRippleButton_hrb_content);
        cornerRadius = a.getDimension(R.styleable.HighlightRippleButton_hrb_corner_radius, 0);
        a.recycle();
        if (contentDrawable != null) {
            RippleDrawable rippleDrawable = (RippleDrawable) context.getDrawable(R.drawable.ripple_content);
            rippleDrawable.setDrawableByLayerId(R.id.ripple_content_layer, contentDrawable);
            GradientDrawable rect = new GradientDrawable();
            rect.setCornerRadius(cornerRadius);
            rect.setColor(ContextCompat.getColor(context,R.color.white));
            rippleDrawable.setDrawableByLayerId(android.R.id.mask, rect);
            setBackground(rippleDrawable);
        }
    }
}
