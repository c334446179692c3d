package com.quaredex.sup.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

import com.quaredex.sup.StringDecoder;

public class UdbButton extends Button implements Runnable{
    Handler handler = new Handler();
    long startTime,endTime;
    boolean stopped = false;
    String idleText,countdownText;

    public UdbButton(Context context) {
        super(context);
    }

    public UdbButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UdbButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean startCountdown(long started,long end,String idleText,String countdownText){
        if(end < started){
            return false;
        }
        this.startTime = started;
        this.endTime = end;
        this.idleText = idleText;
        this.countdownText = countdownText;
        stopped = false;
        handler.removeCallbacks(this);
        handler.post(this);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelCountdown();
        super.onDetachedFromWindow();
    }

    public void cancelCountdown(){
        setEnabled(true);
        stopped = true;
    }

    @Override
    public void run() {
        if(stopped){
            setEnabled(true);
            setText(idleText);
            return;
        }
        long now = System.currentTimeMillis();
        if(now < endTime){
            String countdownText = this.countdownText;
            if(countdownText == null){
                countdownText = StringDecoder.decode(new byte[]{-104, 76}, new byte[]{-67, 40});
            }
            if(!countdownText.contains(StringDecoder.decode(new byte[]{-111, 104}, new byte[]{-76, 12}))){
                countdownText+=StringDecoder.decode(new byte[]{}, new byte[]{});
            }
            String text = String.format(countdownText,(endTime-now) / (1000));
            setEnabled(false);
            setText(text);
            handler.postDelayed(this, 1000);
        }else{
            setEnabled(true);
            setText(idleText);
        }
    }
}
