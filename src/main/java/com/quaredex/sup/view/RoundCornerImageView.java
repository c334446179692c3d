package com.quaredex.sup.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.quaredex.sup.R;
import com.quaredex.sup.StringDecoder;

public class RoundCornerImageView extends AppCompatImageView {
    private static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    private final RectF innerRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private RectF roundRect = new RectF();
    private BitmapShader shader;
    private Bitmap bitmap;
    private int bitmapHeight;
    private int bitmapWidth;
    private int borderColor = DEFAULT_BORDER_COLOR;
    private int borderWidth = DEFAULT_BORDER_WIDTH;
    private int cornerRadius=DEFAULT_RADIUS;
    private static final int DEFAULT_RADIUS = 4;
    private static final ImageView.ScaleType DEFAULT_SCALE_TYPE = ImageView.ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
    private boolean ready;
    private boolean pendingUpdate;

    public RoundCornerImageView(Context context) {
        super(context);
        ready = true;
        if(pendingUpdate){
            updateShader();
            pendingUpdate = false;
        }
    }

    public RoundCornerImageView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
        ready = true;
        if(pendingUpdate){
            updateShader();
            pendingUpdate = false;
        }
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyleAttr, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.RoundImageView_riv_stroke_width, DEFAULT_BORDER_WIDTH);
        cornerRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_riv_corner_radius,DEFAULT_RADIUS);
        borderColor = a.getColor(R.styleable.RoundImageView_riv_border_color, DEFAULT_BORDER_COLOR);
        a.recycle();
        ready = true;
        if(pendingUpdate){
            updateShader();
            pendingUpdate = false;
        }
    }

    private Bitmap toBitmap(Drawable drawable){
        if(drawable == null){
            return null;
        }
        if(drawable instanceof BitmapDrawable){
            return ((BitmapDrawable)drawable).getBitmap();
        }
        Bitmap bitmap = extractBitmap(drawable);
        if(bitmap != null){
            return bitmap;
        }

        if(drawable instanceof TransitionDrawable){
            try {
                Drawable fullResDrawable = ((TransitionDrawable) drawable).getDrawable(1);

                if(fullResDrawable instanceof  BitmapDrawable){
                    return ((BitmapDrawable)fullResDrawable).getBitmap();
                }

                Bitmap fullResBitmap = extractBitmap(fullResDrawable);
                if(fullResBitmap != null){
                    return fullResBitmap;
                }
            }catch (Exception e){
                Log.e(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}), e);
            }
        }
        try {
            if(drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0){
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            }else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0,0,canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }catch (OutOfMemoryError oom){
            return null;
        }
    }

    private void updateShader(){
        if(!ready){
            pendingUpdate = true;
            return;
        }

        if(bitmap == null){
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        viewRect.set(0, 0, getWidth(), getHeight());
        innerRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
        updateMatrix();
        invalidate();
    }

    private void updateMatrix(){
        float scale;
        shaderMatrix.set(null);
        float dx = 0;
        float dy = 0;

        if(bitmapWidth * innerRect.height() > innerRect.width() * bitmapHeight){
            scale = innerRect.height() / bitmapHeight;
            dx = (innerRect.width() - bitmapWidth * scale) * 0.5f;
        }else{
            scale = innerRect.width() / bitmapWidth;
            dy = (innerRect.height() - bitmapHeight * scale) * 0.5f;
        }
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate((int)(dx+0.5f)+borderWidth, (int)(dy+0.5f)+borderWidth);
        shader.setLocalMatrix(shaderMatrix);
    }

    public int getBorderColor(){
        return borderColor;
    }

    public int getBorderWidth(){
        return borderWidth;
    }

    public int getRoundConerRadius(){
        return cornerRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try{
            if(getDrawable() == null){
                return;
            }
            roundRect.set(0,0,getWidth(),getHeight());
            canvas.drawRoundRect(roundRect,cornerRadius,cornerRadius,bitmapPaint);//设置圆角区域
            if(borderWidth !=0){
                canvas.drawRoundRect(roundRect,cornerRadius,cornerRadius,borderPaint);
            }
        }catch (Throwable e){
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    public Bitmap extractBitmap(Drawable drawable){
        if(drawable != null && drawable instanceof BitmapDrawable){
            return ((BitmapDrawable)drawable).getBitmap();
        }
        return null;
    }

    public void setBorderColor(int color){
        if(color == borderColor){
            return;
        }
        this.borderColor = color;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderWidth(int width){
        if(width == borderWidth){
            return;
        }
        this.borderWidth = width;
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.bitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.bitmap = toBitmap(getDrawable());
        updateShader();
    }

    public void setRoundConerRadius(int radius){
        if(radius == cornerRadius){
            return;
        }
        this.cornerRadius = radius;
        updateShader();
    }
}
