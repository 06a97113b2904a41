package app.weather.task;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.weathercenter.ITravelListener;

import app.log.DataLog;

public class TravelRunnable implements Runnable {
    private final int stepStart = 1;
    private final int stepEnd = 2;

    private String departureCity;
    private String arrivalCity;
    private int pageIndex;
    private int pageSize;
    private Context context;
    private ITravelListener callback = null;
    private int type;

    private final static byte[] LOCK = new byte[0];

    /**
     * pageIndex and pageSize are stored as given, with no range check.
     */
    public TravelRunnable(Context context, int type, String departureCity, String arrivalCity, int pageIndex, int pageSize, ITravelListener callback) {
        DataLog.logDataWarnAlt("TravelRunnable ()....");
        // throw null raises a NullPointerException. Context, a non-empty arrivalCity and callback
        // are required, while departureCity may be null.
        if (context == null || TextUtils.isEmpty(arrivalCity) || callback == null) {
            throw null;
        }
        this.context = context;
        this.departureCity = departureCity;
        this.arrivalCity = arrivalCity;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.type = type;
        this.callback = callback;
    }
    @Override
    public void run() {
    }

}
