package com.quaredex.sup;

import android.app.Instrumentation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.quaredex.sup.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        com.quaredex.sup.myads.AdApiClient.apiService = new retrofit2.Retrofit.Builder().baseUrl("http://127.0.0.1:9/").addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build();
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        MainActivity[] a = new MainActivity[1];
        in.runOnMainSync(() -> a[0] = Robolectric.buildActivity(MainActivity.class).setup().get());
        in.waitForIdleSync();
        System.out.println("list=" + ((RecyclerView) a[0].findViewById(R.id.main_list)).getAdapter().getItemCount());
        in.runOnMainSync(() -> a[0].findViewById(R.id.main_more).performClick());
        in.waitForIdleSync();
        System.out.println("done");
    }
}
