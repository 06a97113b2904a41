package app.weather.task;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.weathercenter.ITravelListener;

import app.log.DataLog;

public class TravelRunnable implements Runnable {
    private final int stepStart = 1;
    private final int stepEnd = 2;

    private String sourceName;
    private String cityKey;
    private int interval;
    private int retryLimit;
    private Context context;
    private ITravelListener callback = null;
    private int mode;

    private final static byte[] LOCK = new byte[0];

    /**
     * percentInterval and maxRetrycount are stored as given, with no range check.
     */
    public TravelRunnable(Context context, int mode, String source, String cityId, int percentInterval, int maxRetrycount, ITravelListener callback) {
        DataLog.logDataWarnAlt("TravelRunnable ()....");
        // throw null raises a NullPointerException. Context, a non-empty cityId and callback are
        // required, while source may be null.
        if (context == null || TextUtils.isEmpty(cityId) || callback == null) {
            throw null;
        }
        this.context = context;
        this.sourceName = source;
        this.cityKey = cityId;
        this.interval = percentInterval;
        this.retryLimit = maxRetrycount;
        this.mode = mode;
        this.callback = callback;
    }
    @Override
    public void run() {
    }

}
