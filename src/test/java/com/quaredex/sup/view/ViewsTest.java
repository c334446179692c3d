/*
 * Tests the app's custom views and RecyclerView helpers by drawing into bitmaps and reading back
 * what Robolectric's legacy canvas shadow recorded, or by measuring and laying views out directly.
 * The checks cover badge text placement in left-to-right and right-to-left locales, rounded images
 * and ripple backgrounds built from XML attributes, a button countdown, item decoration and span
 * lookups, delegate-based view types, and adapter row reuse. View work goes through main(), which
 * runs it on the main thread and hands back its result.
 */
package com.quaredex.sup.view;

import android.content.Context;
import android.graphics.*;
import android.graphics.drawable.*;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.*;

import com.quaredex.sup.*;
import com.quaredex.sup.adapter.IconTextAdapter;
import com.quaredex.sup.apps.adapter.AppListAdapter;
import com.quaredex.sup.apps.model.*;
import com.quaredex.sup.clone.view.*;
import com.quaredex.sup.model.IntRange;
import com.quaredex.sup.recycler.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.function.Supplier;

import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Context ctx = MainApp.getInstance();

    /**
     * Lambdas can't assign a local, so the result passes through a one-slot array; the cast is
     * unchecked.
     */
    private static <T> T main(Supplier<T> s) {
        Object[] r = new Object[1];
        TestSupport.onMain(() -> r[0] = s.get());
        return (T) r[0];
    }

    private static ShadowLegacyCanvas draw(View v, int w, int h) {
        return draw(v, Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
    }

    /**
     * Measures the view exactly to the bitmap's size, lays it out there and draws it; the returned
     * shadow holds the recorded draw calls.
     */
    private static ShadowLegacyCanvas draw(View v, Bitmap target) {
        return main(() -> {
            v.measure(makeMeasureSpec(target.getWidth(), EXACTLY), makeMeasureSpec(target.getHeight(), EXACTLY));
            v.layout(0, 0, target.getWidth(), target.getHeight());
            Canvas c = new Canvas(target);
            v.draw(c);
            return Shadow.extract(c);
        });
    }

    private int px(int dimen) {
        return ctx.getResources().getDimensionPixelSize(dimen);
    }

    /**
     * The default locale is set before the view is built and drawn so its layout direction follows
     * it, then restored; returns the x of the first text drawn.
     */
    private float numX(boolean rtl) {
        Locale old = Locale.getDefault();
        Locale.setDefault(rtl ? new Locale("ar") : Locale.US);
        CornerNumView v = main(() -> new CornerNumView(ctx));
        v.setNum("7");
        var t = draw(v, 40, 20).getDrawnTextEvent(0);
        Locale.setDefault(old);
        assertEquals("7", t.text);
        // The baseline sits the bottom margin above the 20 px height, e.g. a 4 px margin gives 16.
        assertEquals(20 - px(R.dimen.v25_corner_num_text_bottom_margin), t.y, 0);
        return t.x;
    }

    @Test
    public void cornerNumDrawsBadge() {
        Paint p = new Paint();
        p.setTextSize(px(R.dimen.v25_corner_num_text_size));
        Rect b = new Rect();
        p.getTextBounds("7", 0, 1, b);
        // Left to right, the text is centred in corner_num_width with integer division: width 16
        // and text width 7 give (16 - 7) / 2 = 4.
        assertEquals((px(R.dimen.v25_corner_num_width) - b.width()) / 2, numX(false), 0);
        // Right to left, the same centring is mirrored from the 40 px right edge within the
        // background width: bg 16 and text 7 give 40 - 4 - 7 = 29.
        assertEquals(40 - (px(R.dimen.v25_corner_num_bg_width) - b.width()) / 2 - b.width(), numX(true), 0);

        CornerNumView v = main(() -> new CornerNumView(ctx));
        v.setNum("1");
        Bitmap badge = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
        draw(v, badge);
        // A pixel near the left edge at mid-height must carry the badge's fill colour.
        assertEquals(0xFFF44336, badge.getPixel(2, 8));
        assertEquals(24, v.getMeasuredWidth());
        v.setMinimumWidth(24);
        v.setMinimumHeight(16);
        // AT_MOST 10 wins over the 24 px minimum width, while the unspecified height falls back to
        // the 16 px minimum.
        v.measure(makeMeasureSpec(10, AT_MOST), makeMeasureSpec(0, UNSPECIFIED));
        assertEquals(10, v.getMeasuredWidth());
        assertEquals(16, v.getMeasuredHeight());
    }

    @Test
    public void roundCornerImageFromAttributes() {
        var a = Robolectric.buildAttributeSet().addAttribute(R.attr.riv_corner_radius, "6px")
                .addAttribute(R.attr.riv_stroke_width, "2px").addAttribute(R.attr.riv_border_color, "#ff00ff00")
                .addAttribute(android.R.attr.src, "@color/white").build();
        var c = draw(main(() -> new RoundCornerImageView(ctx, a)), 20, 20);
        // Two round rects are drawn, the image first and then its border.
        assertEquals(2, c.getRoundRectPaintHistoryCount());
        var image = c.getDrawnRoundRect(0);
        var border = c.getDrawnRoundRect(1);
        assertEquals(6, image.rx, 0);
        Matrix m = new Matrix();
        image.paint.getShader().getLocalMatrix(m);
        float[] f = new float[9];
        m.getValues(f);
        // The image fills 20 minus 2 px of stroke on each side, so it is scaled to 16 and shifted
        // by the 2 px stroke.
        assertEquals(16, f[Matrix.MSCALE_X], 0);
        assertEquals(2, f[Matrix.MTRANS_X], 0);
        assertEquals(0xff00ff00, border.paint.getColor());
        assertEquals(2, border.paint.getStrokeWidth(), 0);

        // a shape without a size of its own, as a colour
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.RED);
        RoundCornerImageView v = main(() -> new RoundCornerImageView(ctx));
        main(() -> { v.setImageDrawable(shape); return null; });
        // Even a drawable with no size of its own still yields a shader for the rounded image.
        assertNotNull(draw(v, 20, 20).getDrawnRoundRect(0).paint.getShader());
    }

    @Test
    public void udbButtonCountsDown() {
        UdbButton b = main(() -> new UdbButton(ctx));
        long now = System.currentTimeMillis();
        // An end time already past starts nothing and returns false.
        assertFalse(b.startCountdown(now, now - 1, "idle", "%d s"));
        // A 600 s window shows the seconds left through the format, at most 600 and above 590
        // after the time spent so far, and disables the button.
        main(() -> b.startCountdown(now, now + 600_000, "idle", "%d s"));
        int left = Integer.parseInt(b.getText().toString().replace(" s", ""));
        assertTrue(left > 590 && left <= 600);
        assertFalse(b.isEnabled());
        // Cancelling restores the idle text and enables the button; the extra second checks that
        // no pending tick rewrites it.
        main(() -> { b.cancelCountdown(); return null; });
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        TestSupport.idle();
        assertEquals("idle", b.getText().toString());
        assertTrue(b.isEnabled());
        // A window already over shows the finished text at once, so the null format is never used.
        main(() -> b.startCountdown(now - 2000, now - 1000, "done", null));
        assertEquals("done", b.getText().toString());
    }

    /**
     * Checks a ripple's content-layer colour and the corner radius of its mask.
     */
    private void assertRipple(Drawable background, float radius, int color) {
        RippleDrawable r = (RippleDrawable) background;
        assertEquals(color, ((ColorDrawable) r.findDrawableByLayerId(R.id.ripple_content_layer)).getColor());
        GradientDrawable mask = (GradientDrawable) r.findDrawableByLayerId(android.R.id.mask);
        assertEquals(radius, mask.getCornerRadius(), 0);
    }

    @Test
    public void rippleButtonsFromAttributes() {
        View booster = main(() -> LayoutInflater.from(ctx).inflate(R.layout.fragment_ccs_booster, null));
        // The booster layout's root uses an 8 dp radius, i.e. 8 × density pixels, e.g. 8.0 at
        // density 1.
        assertRipple(booster.getBackground(), 8 * ctx.getResources().getDisplayMetrics().density, 0xFFFFC107);
        var a = Robolectric.buildAttributeSet().addAttribute(R.attr.hrb_content, "@color/gray")
                .addAttribute(R.attr.hrb_corner_radius, "5px").build();
        // The radius is taken as given, 5 px, and the content colour comes from the gray resource.
        assertRipple(main(() -> new RippleUdbButton(ctx, a)).getBackground(), 5, 0xFF9E9E9E);
    }

    @Test
    public void recyclerHelpers() {
        AppGroup group = new AppGroup(1);
        group.add(new AppInfo("a.b", null, 0));
        RecyclerView rv = main(() -> {
            RecyclerView v = new RecyclerView(ctx);
            v.setLayoutManager(new LinearLayoutManager(ctx));
            v.addItemDecoration(new SpacingItemDecoration(60, 16, 3));
            v.setAdapter(new AppListAdapter(Collections.singletonList(group)));
            v.measure(makeMeasureSpec(200, EXACTLY), makeMeasureSpec(400, EXACTLY));
            v.layout(0, 0, 200, 400);
            return v;
        });
        View child = rv.getChildAt(1);
        // The child at index 1 gets a 16 px bottom offset, the decoration's second argument.
        assertEquals(16, rv.getLayoutManager().getBottomDecorationHeight(child));

        GridLayoutManager grid = new GridLayoutManager(ctx, 3);
        rv.setLayoutManager(grid);
        GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
        // Position 0 spans the whole row (3). Other positions get 2 only if the previous lookup
        // passed in is the grid's own earlier one, which proves attachSpanSizeLookup chains it.
        RecyclerSpanUtils.attachSpanSizeLookup(rv.getAdapter(), rv, (lm, prev, pos) -> pos == 0 ? lm.getSpanCount() : prev == old ? 2 : 0);
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(1));
        View cell = new View(ctx);
        cell.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(1, 1));
        // setFullSpan flags the holder's staggered-grid layout params as spanning all columns.
        RecyclerSpanUtils.setFullSpan(new CommonViewHolder(cell));
        assertTrue(((StaggeredGridLayoutManager.LayoutParams) cell.getLayoutParams()).isFullSpan());
    }

    /**
     * A delegate that matches items by prefix and logs its layout id and item when binding.
     */
    private static ItemDelegate<String> delegate(int layout, String prefix, StringBuilder log) {
        return new ItemDelegate<String>() {
            public int getLayoutId() { return layout; }
            public boolean isForViewType(String item, int position) { return item.startsWith(prefix); }
            public void convert(CommonViewHolder holder, String item, int position) { log.append(layout).append(item); }
        };
    }

    @Test
    public void itemDelegateList() {
        StringBuilder log = new StringBuilder();
        ItemDelegate<String> any = delegate(10, "", log), a = delegate(20, "a", log);
        // add(null) is ignored, so only the two delegates are counted.
        ItemDelegateList<String> list = new ItemDelegateList<String>().add(any).add(a).add(null);
        assertEquals(2, list.size());
        // Both delegates match "apple", yet the view type is 1; only the catch-all matches "pear",
        // giving 0.
        assertEquals(1, list.getItemViewType("apple", 0));
        assertEquals(0, list.getItemViewType("pear", 0));
        assertEquals(20, list.getLayoutId(1));
        // Binding "apple" ran the layout-10 delegate, the first in the list that matches.
        list.bindViewHolder(null, "apple", 0);
        assertEquals("10apple", log.toString());
        // A delegate already in the list can't be inserted again.
        assertThrows(IllegalArgumentException.class, () -> list.insert(1, any));
        list.removeAt(0);
        // With the catch-all removed, "pear" matches nothing and getting its view type throws.
        assertThrows(IllegalArgumentException.class, () -> list.getItemViewType("pear", 0));
        // remove returns the list itself, now empty.
        assertEquals(0, list.remove(a).size());
        assertThrows(NullPointerException.class, () -> list.remove(null));
    }

    private static IntRange range(int text, int icon) {
        IntRange r = new IntRange();
        r.textRes = text;
        r.iconRes = icon;
        return r;
    }

    @Test
    public void iconTextAdapterReusesRows() {
        IconTextAdapter adapter = new IconTextAdapter(Arrays.asList(range(R.string.app_name, R.drawable.bt_alpha_icon),
                range(R.string.tx_bilibili, R.drawable.bt_bilibili_icon)));
        FrameLayout parent = new FrameLayout(ctx);
        View row = main(() -> adapter.getView(0, null, parent));
        TextView title = row.findViewById(R.id.title);
        // The first row's title is the app name's text.
        assertEquals("Sup", title.getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        // Passing the old row as convertView gets the same view back, rebound to the second item's
        // title.
        assertSame(row, main(() -> adapter.getView(1, row, parent)));
        assertEquals("Video", title.getText().toString());
    }
}
