package com.quaredex.sup.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quaredex.sup.MainApp;
import com.quaredex.sup.R;
import com.quaredex.sup.StringDecoder;
import com.quaredex.sup.adapter.IconTextAdapter;
import com.quaredex.sup.model.IntRange;

import java.util.ArrayList;
import java.util.List;

public class ListPopupView extends RelativeLayout implements AdapterView.OnItemClickListener,
        View.OnKeyListener{
    private static final String tag = StringDecoder.decode(new byte[]{}, new byte[]{});
    private List<IntRange> items = new ArrayList<>();
    private IconTextAdapter adapter;
    private ListView listView;
    private ItemSelectListener listener;

    public ListPopupView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.popup_tx_home, this);
        listView = root.findViewById(R.id.tx_popup_listview);

        IntRange item = createItem(R.drawable.bt_bilibili_icon, R.string.tx_bilibili);
        items.add(item);
        item = createItem(R.drawable.bt_wzry_icon, R.string.tx_whzry_full);
        items.add(item);
        item = createItem(R.drawable.bt_alpha_icon, R.string.tx_whzry_full_tw);
        items.add(item);
        adapter = new IconTextAdapter(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setOnKeyListener(this);
    }

    private int dpToPx(float dpVal) {
        return (int) (dpVal * MainApp.getInstance().getResources().getDisplayMetrics().density + .5f);
    }

    private IntRange createItem(int iconRes, int text) {
        IntRange item = new IntRange();
        item.iconRes = iconRes;
        item.textRes = text;
        return item;
    }

    public int getCalcWidth(){
        int w=0;
        View view=null;
        for(int i=0;i<adapter.getCount();i++){
            view = adapter.getView(i,view,this);
            view.measure(0, 0);
            if(view.getMeasuredWidth()>w){
                w = view.getMeasuredWidth();
            }
        }
        return w;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(listener!=null){
            listener.onItemSelected(items.get(position));
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(listener!=null){
                    listener.onDismiss();
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int calcWidth = getCalcWidth();
        calcWidth += dpToPx(50);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(calcWidth, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(MotionEvent.ACTION_OUTSIDE == event.getAction()||MotionEvent.ACTION_UP == event.getAction()){
            if(listener!=null){
                listener.onDismiss();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public interface ItemSelectListener{
        void onItemSelected(IntRange item);
        void onDismiss();
    }
}
