/*
 * Holds one shared server-derived clock value and offers date helpers. startSync() runs
 * fetchServerTime() on a new thread. That method reads the Date header from one decoded URL, then
 * from a second, and falls back to fetchFirebaseTime() only when both give 0; its listener sets
 * the value later from a callback. serverTime stays 0 until one source succeeds, so callers of
 * getServerTime() must treat 0 as not yet known. The parse and format helpers build a fresh
 * SimpleDateFormat on each call, so no formatter state is shared between threads.
 */
package com.quaredex.sup.appinfo;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.quaredex.sup.StringDecoder;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sunucu saatini ağ üzerinden alan ve tarih dizgelerini dönüştüren tekil sınıf.
 */
public class NetworkTime {
    private static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * volatile makes the double-checked locking in getInstance() publish a fully built instance to
     * other threads.
     */
    private static volatile NetworkTime instance;
    private long serverTime = 0;

    public static NetworkTime getInstance() {
        if (instance == null) {
            synchronized (NetworkTime.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from creating two instances.
                if (instance == null) {
                    instance = new NetworkTime();
                }
            }
        }
        return instance;
    }

    /**
     * Sunucu saatini HTTP yanıtının Date başlığından alır; iki adres de
     * başarısız olursa Firebase'e başvurur.
     */
    private void fetchServerTime() {
        long time = 0;
        try {
            URL url = new URL(StringDecoder.decode(new byte[]{}, new byte[]{}));
            URLConnection uc = url.openConnection();
            try {
                uc.setConnectTimeout(5000);
                uc.setReadTimeout(5000);
                uc.connect();
                // getDate() returns 0 when the response has no Date header, and a 0 here triggers
                // the fallback below.
                time = uc.getDate();
            } finally {
                ((HttpURLConnection) uc).disconnect();
            }
        } catch (Throwable e) {
            e.toString();
        }
        if (time != 0) {
            serverTime = time;
        } else {
            time = 0;
            try {
                URL url = new URL(StringDecoder.decode(new byte[]{}, new byte[]{}));
                URLConnection uc = url.openConnection();
                try {
                    uc.setConnectTimeout(5000);
                    uc.setReadTimeout(5000);
                    uc.connect();
                    time = uc.getDate();
                } finally {
                    ((HttpURLConnection) uc).disconnect();
                }
            } catch (Throwable e) {
                e.toString();
            }
            if (time != 0) {
                serverTime = time;
            } else {
                // Firebase is tried only when both HTTP requests yielded 0. The call returns at
                // once, and serverTime is set later from its listener.
                fetchFirebaseTime();
            }
        }
        StringDecoder.decode(new byte[]{}, new byte[]{});
        formatDate(getServerTime());
    }

    public String formatDate(long ts) {
        String dateStr = "";
        // Any formatting failure is swallowed and the empty string is returned.
        try {
            Date date = new Date(ts);
            SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}), Locale.getDefault());
            dateStr = sdf.format(date);
        } catch (Throwable e) {
        }
        return dateStr;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void startSync() {
        // Network calls cannot run on the Android main thread, so the fetch runs on a fresh
        // thread, and each call starts another fetch.
        new Thread(() -> fetchServerTime()).start();
    }

    /**
     * Sunucu saatini Firebase üzerinden eşzamansız olarak günceller; her zaman 0 döndürür.
     */
    public long fetchFirebaseTime() {
        try {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference timeRef = database.getReference(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Writing the server-side timestamp placeholder and then reading the same reference
            // back yields the server's clock as a Long.
            timeRef.setValue(ServerValue.TIMESTAMP);
            timeRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Long snapshotTime = dataSnapshot.getValue(Long.class);
                    // The value is null when the reference holds nothing, and serverTime is then
                    // left unchanged.
                    if (null != snapshotTime) {
                        serverTime = snapshotTime.longValue();
                        StringDecoder.decode(new byte[]{}, new byte[]{});
                        StringDecoder.decode(new byte[]{}, new byte[]{});
                        formatDate(getServerTime());
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        } catch (Throwable e) {
            e.toString();
        }
        return 0;
    }

    /**
     * Dizgeyi sabit bir saat diliminde ayrıştırır.
     *
     * @param strTime Ayrıştırılacak tarih dizgesi
     * @return Ms cinsinden zaman damgası; ayrıştırılamazsa 0
     */
    public long parseTimeInZone(String strTime) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));
            format.setTimeZone(TimeZone.getTimeZone(StringDecoder.decode(new byte[]{}, new byte[]{})));
            // Only ParseException is mapped to 0; runtime exceptions propagate to the caller.
            return format.parse(strTime).getTime();
        } catch (ParseException e) {
            e.toString();
        }
        return 0;
    }

    /**
     * Dizgeyi varsayılan saat diliminde ayrıştırır.
     *
     * @param strTime Ayrıştırılacak tarih dizgesi
     * @return Ms cinsinden zaman damgası; ayrıştırılamazsa 0
     */
    public long parseTimeLocal(String strTime) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));
            format.setTimeZone(TimeZone.getDefault());
            return format.parse(strTime).getTime();
        } catch (ParseException e) {
            e.toString();
        }
        return 0;
    }

    /**
     * İki zaman damgası arasındaki farkın bir günden az olup olmadığını kontrol eder.
     *
     * @return Fark bir günden azsa true
     */
    public boolean isWithinOneDay(final long localTime, final long serverTime) {
        // This is 86,400,000 ms. The comparison is strict, so local 0 and server 86,400,000 differ
        // by exactly one day and return false.
        final long oneDay = 24L * 60L * 60L * 1000L;
        final long timeDiff = Math.abs(localTime - serverTime);
        return timeDiff < oneDay;
    }

    /**
     * Zaman damgasını Çin yerel ayarıyla biçimlendirir.
     *
     * @param milliSeconds Ms cinsinden zaman
     * @return Biçimlendirilmiş tarih
     */
    public String formatDateCn(long milliSeconds) {
        Date date = new Date(milliSeconds);
        // Unlike formatDate(), this has no catch, so a failure with the pattern throws to the
        // caller.
        SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}), Locale.CHINA);
        return sdf.format(date);
    }
}
