/*
 * Checks ListPopupView's list and callbacks. Its ListView shows three titled rows, and a click
 * reports the clicked row's IntRange. A touch outside or the Back key calls onDismiss, and other
 * keys don't. The listener records into the test's fields, and everything runs in one block on the
 * main thread, where the view is created.
 */
package com.quaredex.sup.view;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.quaredex.sup.MainApp;
import com.quaredex.sup.R;
import com.quaredex.sup.TestSupport;
import com.quaredex.sup.model.IntRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ListPopupViewTest {
    private final List<IntRange> selected = new ArrayList<>();
    private int dismissed;

    @Test
    public void showsThreeItemsReportsSelectionAndDismisses() {
        TestSupport.onMain(() -> {
            ListPopupView popup = new ListPopupView(MainApp.getInstance());
            popup.setListener(new ListPopupView.ItemSelectListener() {
                @Override
                public void onItemSelected(IntRange item) {
                    selected.add(item);
                }

                @Override
                public void onDismiss() {
                    dismissed++;
                }
            });
            ListView list = popup.findViewById(R.id.tx_popup_listview);
            StringBuilder titles = new StringBuilder();
            // Builds each row view from the adapter and joins the titles with ';' so one assertion
            // checks the count and the order.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                titles.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText()).append(';');
            }
            assertEquals("Video;Game;Game (alt);", titles.toString());

            // Position 1 is the "Game" row; the reported IntRange must carry that row's text and
            // icon resources.
            list.performItemClick(null, 1, 1);
            assertEquals(1, selected.size());
            assertEquals(R.string.tx_whzry_full, selected.get(0).textRes);
            assertEquals(R.drawable.bt_wzry_icon, selected.get(0).iconRes);

            popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
            assertEquals(1, dismissed);
            // A ViewGroup handles a key event itself only when it is focused and has bounds, so
            // the popup is measured, laid out and focused before the key events.
            popup.measure(0, 0);
            popup.layout(0, 0, popup.getMeasuredWidth(), popup.getMeasuredHeight());
            popup.requestFocus();
            popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(2, dismissed);
            // Menu neither dismisses nor selects, so both counters stay put.
            popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            assertEquals(2, dismissed);
            assertEquals(1, selected.size());
        });
    }
}
