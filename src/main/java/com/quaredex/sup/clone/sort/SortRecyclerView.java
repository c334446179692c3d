/*
 * Draws a column of text keys from the AppListAdapter down the right edge, on top of the list, and
 * turns touches in that strip into key selections. dispatchDraw splits the view height into equal
 * cells, one per key. dispatchTouchEvent maps a touch's height to the same cells and passes that
 * key to the listener. Nothing is drawn or intercepted until setSortAdapter supplies an adapter
 * whose key list is not empty.
 */
package com.quaredex.sup.clone.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaredex.sup.apps.adapter.AppListAdapter;

import java.util.List;

// A RecyclerView with an index of the adapter's sort keys along its right edge
public class SortRecyclerView extends RecyclerView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float indexWidth;
    private AppListAdapter sortAdapter;
    private OnSortKeySelectedListener listener;
    private boolean touchingIndex;

    public SortRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Strip width and text size scale with screen density: at density 2 the strip is 48 px
        // wide and the text is 24 px.
        indexWidth = 24 * density;
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
    }

    public void setSortAdapter(AppListAdapter adapter) {
        this.sortAdapter = adapter;
        setAdapter(adapter);
    }

    /**
     * Requires a LinearLayoutManager, or the cast throws. Offset 0 puts the given adapter position
     * at the very top of the view.
     */
    public void setSortKey(int position) {
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
    }

    public void setOnSortKeySelectedListener(OnSortKeySelectedListener listener) {
        this.listener = listener;
    }

    private List<String> keys() {
        return sortAdapter == null ? null : sortAdapter.getSortKeys();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        List<String> keys = keys();
        if (keys == null || keys.isEmpty()) {
            return;
        }
        float cell = (float) getHeight() / keys.size();
        for (int i = 0; i < keys.size(); i++) {
            // The text is centred in the strip, and its baseline sits half a text height below the
            // cell's centre so the glyphs look vertically centred. With height 1000, four keys and
            // 24 px text, key 1 lands at 250 + 137 = 387.
            canvas.drawText(keys.get(i), getWidth() - indexWidth / 2, cell * i + (cell + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        List<String> keys = keys();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN decides whether the gesture belongs to the strip. The moves and the
            // up event that follow keep that decision even if the finger leaves the strip, and
            // they are consumed instead of scrolling the list.
            touchingIndex = keys != null && !keys.isEmpty() && event.getX() >= getWidth() - indexWidth;
        }
        if (!touchingIndex || keys.isEmpty()) {
            return super.dispatchTouchEvent(event);
        }
        // Uses the same cell arithmetic as drawing, clamped so that drags above or below the view
        // pick the first or last key. With height 1000, four keys and y 600, this gives 2400 /
        // 1000 = 2.
        int index = Math.max(0, Math.min(keys.size() - 1, (int) (event.getY() * keys.size() / getHeight())));
        if (listener != null) {
            // Called on every event of the gesture, so the same key may be reported many times
            // while dragging.
            listener.onSortKeySelected(keys.get(index));
        }
        return true;
    }

    public interface OnSortKeySelectedListener {
        void onSortKeySelected(String key);
    }
}
