/*
 * Runs travel queries off the caller's thread. A lazily built process singleton owns a 20-thread
 * scheduled pool, and scheduleCityQuery wraps its arguments in a TravelRunnable and submits it
 * with zero delay. Results reach the caller only through the listener given to the runnable.
 */
package app.weather.api;

import android.content.Context;

import app.log.DataLog;
import app.weather.task.TravelRunnable;

import com.lenovo.weathercenter.ITravelListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TravelManagerApi {

    private static volatile TravelManagerApi instance;

    private Context context;

    /**
     * 线程池 自己管理
     */
    private ScheduledExecutorService scheduler;

    /**
     * @param context  当前应用的 Context
     */
    private TravelManagerApi(Context context) {
        // Twenty core threads kept for the instance's lifetime; nothing here shuts the pool down.
        scheduler = Executors.newScheduledThreadPool(20);
        this.context = context;
    }

    /**
     * 获取实例
     * @param context 当前应用的 Context
     * @return 当前服务实例
     */
    public static TravelManagerApi getInstance(Context context) {
        DataLog.logDataDebug("TravelManagerApi getInstance()");
        // The first caller's context is kept; later ones are ignored.
        if (instance == null) {
            synchronized (TravelManagerApi.class) {
                if (instance == null) {
                    instance = new TravelManagerApi(context);
                }
            }
        }
        return instance;
    }


    /**
     * A failed submission is caught and printed, and the listener then hears nothing.
     */
    public void scheduleCityQuery(int type, String departureCity, String arrivalCity, int pageIndex, int pageSize, ITravelListener listener) {
        try {
            TravelRunnable runnable = new TravelRunnable(context, type, departureCity, arrivalCity, pageIndex,pageSize,listener);
            scheduler.schedule(runnable,0, TimeUnit.MILLISECONDS);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
