/*
 * Implements the widget service stub by passing each request to the WidgetManager instance
 * obtained from getInstance in the constructor.
 */
package app.weather.ipc;

import android.content.Context;
import android.os.RemoteException;

import com.lenovo.weathercenter.entity.CityDetail;

import app.log.DataLog;
import app.weather.api.WidgetManager;

public class WidgetWeatherImpl extends WidgetWeather.WidgetWeatherStub {
    private final WidgetManager widgetManager;

    public WidgetWeatherImpl(Context context) {
        this.widgetManager = WidgetManager.getInstance(context);
    }

    @Override
    public void setDefaultCity(String widgetId, CityDetail cityDetail) throws RemoteException {
        // Null reaches the manager in two cases: when no detail was sent, and when a detail
        // arrived without a city id, which is logged and replaced by null. So a detail whose
        // getCityId() returns null is handled exactly like a null detail.
        if (null != cityDetail) {
            if (cityDetail.getCityId() == null) {
                DataLog.logDataInfo("WidgetDataImpl setDefaultCity--->>>" + cityDetail.getCityId() + ", serverId is null");
                widgetManager.setDefaultCity(widgetId, null);
            } else {
                widgetManager.setDefaultCity(widgetId, cityDetail);
            }
        } else {
            widgetManager.setDefaultCity(widgetId, cityDetail);
        }
    }

    public void release(Context context) {
        if (widgetManager != null) {
            // Uses the context passed in here rather than the one given to the constructor.
            widgetManager.destroy(context);
        }
    }

    @Override
    public void deleteWidget(String widgetId) throws RemoteException {
        if (widgetManager != null) {
            widgetManager.removeWidget(widgetId);
        }
    }

    @Override
    public void registerWidgetListener(String widgetId, WidgetWeatherListener listener) throws RemoteException {
        if(widgetManager != null){
            widgetManager.registerCallback(listener);
        }
    }

    @Override
    public void unregisterWidgetListener(String widgetId, WidgetWeatherListener listener) throws RemoteException {
        if(widgetManager != null){
            widgetManager.unregisterCallback(listener);
        }
    }
}
