/*
 * Keeps a remaining count per reward type, persists it as JSON and builds the banner items that
 * display those counts. Counts are keyed by a name string looked up for types 0 to 13, not by the
 * int. loadCounts is the only method that fills taskNames and counts, so the other count methods
 * return early or 0 until it has run. Every change goes through saveCounts, which writes the store
 * and posts an update event. getNextResetDelay erases the stored counts once the reset interval
 * has passed and reloads them at the initial quota.
 */
package com.quaredex.sup.plugin.banner;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quaredex.sup.R;
import com.quaredex.sup.StringDecoder;
import com.quaredex.sup.data.BoosterUpdateEvent;
import com.quaredex.sup.appinfo.NativeKeyValueStore;
import com.quaredex.sup.appinfo.NetworkTime;
import com.quaredex.sup.plugin.limits.PlayLimits;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class QuotaManager {

    /**
     * Task type ids; types 4, 5 and 9 have names but no constant and no banner item.
     */
    public final static int TASK_TYPE_1 = 1;
    public final static int TASK_TYPE_8 = 8;

    public final static int TASK_TYPE_7 = 7;
    public final static int TASK_TYPE_13 = 13;
    public final static int TASK_TYPE_0 = 0;
    public final static int TASK_TYPE_2 = 2;
    public final static int TASK_TYPE_6 = 6;
    ;
    public final static int TASK_TYPE_3 = 3;
    public final static int TASK_TYPE_10 = 10;
    public final static int TASK_TYPE_12 = 12;
    public final static int TASK_TYPE_11 = 11;

    private static volatile QuotaManager instance;
    /**
     * Store key under which the counts map is saved as JSON.
     */
    private static final String countsKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Store key holding the server time at which the current reset period started.
     */
    private static final String lastCheckKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Banner items in display order; the list object is shared with ImageBannerAdapter, so it is
     * filled once and afterwards only edited in place.
     */
    public List<BannerItem> tasks = new ArrayList<>();
    /**
     * Remaining count per task name; null until loadCounts runs.
     */
    private Map<String, Integer> counts;
    private Map<Integer, String> taskNames;

    public static QuotaManager getInstance() {
        if (instance == null) {
            synchronized (QuotaManager.class) {
                if (instance == null) {
                    instance = new QuotaManager();
                }
            }
        }
        return instance;
    }

    /**
     * Initialize task names
     */
    private void initTaskNames() {
        // Filled once; later calls keep the existing map.
        if (taskNames == null) {
            taskNames = new HashMap<>();
            // Task names
            taskNames = new HashMap<>();
            taskNames.put(TASK_TYPE_0, StringDecoder.decode(new byte[]{}, new byte[]{}));
            taskNames.put(TASK_TYPE_1, StringDecoder.decode(new byte[]{}, new byte[]{}));
            taskNames.put(TASK_TYPE_2, StringDecoder.decode(new byte[]{}, new byte[]{}));
            taskNames.put(TASK_TYPE_3, StringDecoder.decode(new byte[]{}, new byte[]{}));
            taskNames.put(4, StringDecoder.decode(new byte[]{}, new byte[]{}));
            taskNames.put(5, StringDecoder.decode(new byte[]{}, new byte[]{}));
            taskNames.put(TASK_TYPE_6, StringDecoder.decode(new byte[]{}, new byte[]{}));
            taskNames.put(TASK_TYPE_7, StringDecoder.decode(new byte[]{}, new byte[]{}));
            taskNames.put(TASK_TYPE_8, StringDecoder.decode(new byte[]{}, new byte[]{}));
            taskNames.put(9, StringDecoder.decode(new byte[]{}, new byte[]{}));
            taskNames.put(TASK_TYPE_10, StringDecoder.decode(new byte[]{}, new byte[]{}));
            taskNames.put(TASK_TYPE_11, StringDecoder.decode(new byte[]{}, new byte[]{}));
            taskNames.put(TASK_TYPE_12, StringDecoder.decode(new byte[]{}, new byte[]{}));
            taskNames.put(TASK_TYPE_13, StringDecoder.decode(new byte[]{}, new byte[]{}));

        }
    }

    /**
     * Get name for task type
     *
     * @param type
     * @return
     */
    private String getTaskName(int type) {
        // Types outside 0..13 all map to one fallback name, which is absent from counts unless
        // saved data holds it, so for them getCount returns 0 and consume and addCount do nothing.
        if (type >= 0 && type <= 13) {
            return taskNames.get(type);
        }
        return StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    /**
     * Decrease use count and save
     *
     * @param type
     */
    public void consume(int type) {
        // Returns without change before loadCounts has run, for an unknown name, or when the count
        // is already 0, so counts never drop below zero.
        if (counts == null) {
            return;
        }
        String taskName = getTaskName(type);
        if (counts.containsKey(taskName)) {
            int count = counts.get(taskName);
            // Example: a count of 1 becomes 0 and is saved; a second call stops here without
            // saving.
            if (count <= 0) {
                return;
            }
            count--;
            counts.put(taskName, count);
            saveCounts();
        }
    }

    /**
     * Build the banner items, or update their texts if already built
     */
    public void buildTasks() {
        String taskText;
        // First call creates eleven items for types 0, 1, 2, 3, 6, 7, 8, 10, 11, 12 and 13; each
        // text is the decoded template formatted with that type's current count.
        if (tasks.size() == 0) {
            taskText = StringDecoder.decode(new byte[]{}, new byte[]{});
            tasks.add(new BannerItem(0, R.drawable.banner_img_1, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_0))));
            tasks.add(new BannerItem(1, R.drawable.banner_img_2, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_1))));

            tasks.add(new BannerItem(2, R.drawable.banner_img_0, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_2))));

            tasks.add(new BannerItem(3, R.drawable.banner_img_4, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_3))));

            tasks.add(new BannerItem(6, R.drawable.banner_img_5, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_6))));
            tasks.add(new BannerItem(7, R.drawable.banner_img_9, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_7))));
            tasks.add(new BannerItem(8, R.drawable.banner_img_3, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_8))));
            tasks.add(new BannerItem(10, R.drawable.banner_img_10, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_10))));
            tasks.add(new BannerItem(11, R.drawable.banner_img_8, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_11))));
            tasks.add(new BannerItem(TASK_TYPE_12, R.drawable.banner_img_6, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_12))));
            tasks.add(new BannerItem(TASK_TYPE_13, R.drawable.banner_img_7, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_13))));
        } else {
            // Later calls keep the same item objects and only rewrite their texts, preserving the
            // list the adapter holds.
            taskText = StringDecoder.decode(new byte[]{}, new byte[]{});
            setTaskText(0, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_0)));
            setTaskText(1, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_1)));
            setTaskText(2, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_2)));
            setTaskText(3, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_3)));
            setTaskText(6, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_6)));
            setTaskText(7, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_7)));
            setTaskText(8, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_8)));
            setTaskText(10, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_10)));
            setTaskText(11, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_11)));
            setTaskText(12, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_12)));
            setTaskText(TASK_TYPE_13, String.format(taskText, QuotaManager.getInstance().getCount(TASK_TYPE_13)));
        }
    }

    /**
     * Load counts from the store unless already loaded
     *
     * @param refresh force reload saved counts
     */
    public Boolean loadCounts(boolean refresh) {
        try {
            // A forced refresh empties the map so the size check below falls through to reading
            // the store again.
            if (refresh && counts != null) {
                // Reload saved counts
                counts.clear();
            }
            // Already loaded: returns early, but the finally block still runs buildTasks.
            if(counts != null && counts.size()>0) {
                return true;
            }
            boolean save = false;
            // Names must exist before any count is keyed by name.
            initTaskNames();
            try {
                String savedCounts= NativeKeyValueStore.getString(countsKey, "");
                if (!TextUtils.isEmpty(savedCounts)) {
                    Type type = new TypeToken<Map<String, Integer>>() {
                    }.getType();
                    counts = new Gson().fromJson(savedCounts, type);
                }
            }catch (JsonSyntaxException e){
                // Unparsable saved data is erased; counts keeps what it held, which after a
                // refresh is the emptied map, so the first-run fill below applies.
                NativeKeyValueStore.putString(countsKey, "");
            }
            // With nothing saved on the first load, counts is still null here.
            if (counts == null) {
                counts = new HashMap<>();
            }

            // An empty map means nothing usable was stored: all 14 names for types 0..13 get the
            // initial quota (20 by default) and the result is saved.
            if (counts.size() == 0) {
                // First run
                int initialCount = PlayLimits.initialQuota();
                for (int i = 0; i < 14; i++) {
                    counts.put(getTaskName(i), initialCount);
                }
                save = true;
            }
            // Caps each count at the current max, e.g. a saved 1200 with max 999 becomes 999 in
            // memory; the capped value is written only when a later save runs.
            int maxCount = PlayLimits.maxQuota();
            // Clamp
            for (int i = 0; i < 14; i++) {
                String taskName = getTaskName(i);
                if (counts.get(taskName) > maxCount) {
                    counts.put(taskName, maxCount);
                }
            }
            if (save) {
                // First run
                saveCounts();
            }
        } finally {
            // Runs on every path, including the early return and an exception, so item texts
            // follow the counts as they stand.
            buildTasks();
        }
        return true;
    }

    /**
     * Get count for task
     *
     * @param type
     * @return
     */
    public int getCount(int type) {
        // 0 before loading or for a name absent from the map.
        if (counts == null) {
            return 0;
        }
        String typeName = getTaskName(type);
        if (counts.containsKey(typeName)) {
            return counts.get(typeName);
        }
        return 0;
    }

    /**
     * Force refresh count
     *
     * @param type
     * @return
     */
    public int refreshCount(int type) {
        // Discards the in-memory counts and re-reads the stored JSON before reading one value.
        loadCounts(true);
        return getCount(type);
    }

    /**
     * Set task text
     *
     * @param type
     * @param text
     */
    public void setTaskText(int type, String text) {
        // Updates only the first item with a matching type; a type with no item is ignored.
        for (BannerItem task : tasks) {
            if (task.type == type) {
                task.text = text;
                break;
            }
        }
    }

    /**
     * Save counts in persistent store and post an update event
     */
    public void saveCounts() {
        if (counts == null) {
            return;
        }
        // Writes the whole map each time, then notifies EventBus subscribers with a
        // BoosterUpdateEvent.ItemModel.
        String json = new Gson().toJson(counts);
        com.quaredex.sup.appinfo.NativeKeyValueStore.putString(countsKey, json);
        EventBus.getDefault().post(new BoosterUpdateEvent.ItemModel());
    }


    /**
     * Delay until quota reset
     *
     * @return milliseconds
     */
    public long getNextResetDelay() {
        // The default 4320 minutes gives 4320 * 60 * 1000 = 259,200,000 ms.
        long interval = PlayLimits.resetIntervalMinutes() * 60 * 1000;
        long now = NetworkTime.getInstance().getServerTime();
        long lastCheckTime = NativeKeyValueStore.getLong(lastCheckKey, 0L);
        // 0 means no period has started: the current server time starts one and the full interval
        // is returned.
        if (lastCheckTime == 0) {
            // Remember start time
            NativeKeyValueStore.putLong(lastCheckKey, now);
            // Check again in interval
            return interval;
        }
        // A stored time later than now is handled like a finished period: the period restarts now
        // and counts are erased and refilled with the initial quota.
        if (lastCheckTime > now) {
            // Clock went backwards: remember start time and reset counts
            NativeKeyValueStore.putLong(lastCheckKey, now);
            NativeKeyValueStore.putString(countsKey, "");
            loadCounts(true);
            // Check again in interval
            return interval;
        }
        // Example: with the default interval and 3,600,000 ms elapsed, 255,600,000 ms remain; at
        // or beyond the interval the counts are reset and a full interval is returned.
        long elapsed = now - lastCheckTime;
        if (elapsed >= interval) {
            // Reset counts
            NativeKeyValueStore.putLong(lastCheckKey, now);
            // Erasing the stored JSON before loadCounts(true) makes the reload find no data and
            // refill every type with the initial quota, which it then saves.
            NativeKeyValueStore.putString(countsKey, "");
            loadCounts(true);
            return interval;
        }
        return interval - elapsed;
    }

    /**
     * Add to count, capped at the max quota
     *
     * @param type
     * @param add
     */
    public void addCount(int type, int add) {
        // Example: a count of 995 plus an allowance of 10 is 1005, capped to the default max of
        // 999 and saved; unknown names and the unloaded state change nothing.
        if (counts == null) {
            return;
        }
        String typeName = getTaskName(type);
        if (counts.containsKey(typeName)) {
            int count = counts.get(typeName);
            count += add;
            if (count > PlayLimits.maxQuota()) {
                count = PlayLimits.maxQuota();
            }
            counts.put(typeName, count);
            saveCounts();
        }
    }

    /**
     * Reload counts, then consume
     * @param type
     */
    public void consumeFresh(int type) {
        // Drops the in-memory counts and re-reads the store so the decrement applies to the saved
        // value.
        loadCounts(true);
        consume(type);
    }

}
