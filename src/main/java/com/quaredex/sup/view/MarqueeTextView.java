package com.quaredex.sup.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView{
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        /**
         * 我们要实现Marquee效果需要让TextView 获取焦点 View提供了当获取焦点时实现Marquee的方法
         这样我们只需要让方法一直返回true 就一直能实现Marquee效果了
         */
        return true;
    }
}
