/*
 * Serves weather requests from client packages over a binder interface by handing each call to a
 * CityManager taken from CityManager.getInstance in the constructor. queryCities registers a
 * client's listener and records its city ids, loadCityWeather unregisters it, and getHotCities
 * returns the manager's list. The per-city load methods first check that the caller's listener
 * binder is alive and answers a ping. They then pass package name, city id and listener to one or
 * more CityManager request methods; loadWeather sends all six and also sets a default city when
 * none exists. Failures in those paths are printed and swallowed, so clients receive no error.
 */
package com.lenovo.weathercenter;

import android.content.Context;
import android.os.RemoteException;

import com.lenovo.weathercenter.entity.HotCity;

import java.util.Arrays;
import java.util.List;

import app.log.DataLog;
import app.log.WeatherUtils;
import app.weather.api.CityManager;

public class WeatherDataImpl extends IWeather.WeatherStub {
    /**
     * Held only so loadWeather can fetch the manager again through CityManager.getInstance.
     */
    private Context context;

    public WeatherDataImpl(Context context) {
        this.context = context;
        // This assignment is not undone by the null initializer on the field declared below,
        // because Java runs field initializers before the constructor body regardless of where
        // they appear in the source.
        cityManager = CityManager.getInstance(context);
    }

    private CityManager cityManager = null;


    @Override
    public void loadCondition(String packageName, String cityId, IWeatherListener listener) throws RemoteException {
        try {
            // Both the isBinderAlive and the pingBinder checks must pass; if the client process
            // has died or does not answer, no request is sent and the caller gets no sign of it.
            if (listener != null && listener.asBinder().isBinderAlive() && listener.asBinder().pingBinder()) {
                cityManager.requestAir(packageName, cityId, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void loadAir(String packageName, String cityId, IWeatherListener listener) throws RemoteException {
        try {
            // Logs the three guard conditions one by one so a skipped request shows which check
            // failed, evaluated in the same short-circuit order as the guard below.
            DataLog.discardLog("get24Hour: " + (listener != null) + "  isBinderAlive:  " + (listener != null && listener.asBinder().isBinderAlive()) + "  pingBinder:  " + (listener != null && listener.asBinder().isBinderAlive() && listener.asBinder().pingBinder()));
            if (listener != null && listener.asBinder().isBinderAlive() && listener.asBinder().pingBinder()) {
                cityManager.requestTwentyHours(packageName, cityId, listener);
            }
        } catch (Exception e) {
            DataLog.discardLog("get24Hour: " + e);
            e.printStackTrace();
        }
    }


    @Override
    public String queryCities(String packageName, List<String> cityIds, IWeatherListener listener) throws RemoteException {
        DataLog.logDataInfo("WeatherDataImpl---register.......");
        if (cityIds != null) {
            // cityIds is logged only when not null, but it is passed on unchanged, null included,
            // to updateServerIdsByPackageName.
            DataLog.logDataInfo("cityIds -->" + Arrays.toString(cityIds.toArray()));
        }
        DataLog.logDataInfo("-------------#############-----------------");
        // The API version is returned even when cityManager is null, so callers always get a
        // version string.
        if (cityManager != null) {
            cityManager.registerCallback(packageName, listener);
            cityManager.updateServerIdsByPackageName(packageName, cityIds);
        }
        return WeatherUtils.getApiVersion();
    }

    @Override
    public void loadCityWeather(String packageName, IWeatherListener listener) throws RemoteException {
        DataLog.logDataInfo("WeatherDataImpl---unregister.......");
        if (cityManager != null) {
            // No binder liveness check here, so a listener whose process has died can still be
            // removed.
            cityManager.unregisterCallback(packageName, listener);
        }
    }

    @Override
    public void loadHourly(String packageName, String cityId, IWeatherListener listener) throws RemoteException {
        try {
            if (listener != null && listener.asBinder().isBinderAlive() && listener.asBinder().pingBinder()) {
                cityManager.requestAlerts(packageName, cityId, listener);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 查询城市天气
     */
    @Override
    public void loadWeather(String packageName, String cityId, IWeatherListener listener) throws RemoteException {
        DataLog.logDataInfo("WeatherDataImpl---getWeather...." + cityId + " [" + packageName + "]");
        String defaultCityId = CityManager.getInstance(context).getDefaultCityId();
        // The first city requested while no default exists becomes the default; for example, a
        // call for city A and then one for city B leaves A as the default.
        if (defaultCityId == null) {
            DataLog.logDataInfo("defaultCityId is null , set it = " + cityId);
            CityManager.getInstance(context).setDefaultCityId(cityId);
        }
        try {
            // All six requests sit in one try block, so if one throws, the remaining ones are
            // skipped; the order is air, alerts, condition, forecast, index, twenty hours.
            if (listener != null && listener.asBinder().isBinderAlive() && listener.asBinder().pingBinder()) {
                cityManager.requestAir(packageName, cityId, listener);
                cityManager.requestAlerts(packageName, cityId, listener);
                cityManager.requestCondition(packageName, cityId, listener);
                cityManager.requestForecast(packageName, cityId, listener);
                cityManager.requestIndex(packageName, cityId, listener);
                cityManager.requestTwentyHours(packageName, cityId, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询天气预报
     */
    @Override
    public void loadForecast(String packageName, String cityId, IWeatherListener listener) throws RemoteException {
        DataLog.logDataInfo("WeatherDataImpl---getForecast...." + cityId);
        // The null test sits outside the try here, so the log line above is written even when
        // nothing is requested.
        if (listener != null) {
            try {
                if (listener.asBinder().isBinderAlive() && listener.asBinder().pingBinder()) {
                    cityManager.requestForecast(packageName, cityId, listener);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取指数信息
     */
    @Override
    public void loadIndex(String packageName, String cityId, IWeatherListener listener) throws RemoteException {
        try {
            if (listener != null && listener.asBinder().isBinderAlive() && listener.asBinder().pingBinder()) {
                cityManager.requestIndex(packageName, cityId, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<HotCity> getHotCities() throws RemoteException {
        DataLog.logDataInfo("WeatherDataImpl---getHotCitys.......");
        // Returns null, not an empty list, when cityManager is absent.
        List<HotCity> cities = null;
        if (cityManager != null) {
            cities = cityManager.getHotCities();
        }
        return cities;
    }


    /**
     * 获取预警信息
     */
    @Override
    public void loadAlerts(String packageName, String cityId, IWeatherListener listener) throws RemoteException {
        DataLog.logDataInfo("WeatherDataImpl---getCondition...." + cityId);
        if (listener != null) {
            try {
                if (listener.asBinder().isBinderAlive() && listener.asBinder().pingBinder()) {
                    cityManager.requestCondition(packageName, cityId, listener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
 

}
