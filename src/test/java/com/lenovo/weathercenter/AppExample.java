/*
 * A Robolectric run that plays a client app against the in-process host. It starts the host,
 * registers a client and fetches the client key, then binds the weather, location, widget and
 * travel services in turn. Each service is driven through its listener stub, and the run waits on
 * flag arrays or event queues until the callbacks arrive before moving on.
 */
package com.lenovo.weathercenter;

import static com.lenovo.weathercenter.TestHost.CLIENT;

import android.os.IBinder;
import android.os.Parcel;

import com.lenovo.weathercenter.entity.Air;
import com.lenovo.weathercenter.entity.CityDetail;
import com.lenovo.weathercenter.entity.Condition;
import com.lenovo.weathercenter.entity.Forecast;
import com.lenovo.weathercenter.entity.Index;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.weather.ipc.CitySearchListener;
import app.weather.ipc.LocationData;
import app.weather.ipc.LocationDataListener;
import app.weather.ipc.WidgetWeather;
import app.weather.ipc.WidgetWeatherListener;

/**
 * Starts the app the way its host does and makes one call on each service as a client, printing
 * what comes back. Run it with the README's start command; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    /**
     * Prints id, name, English name and province on one line for the search and location results.
     */
    private static String city(CityDetail city) {
        return city.getCityId() + " " + city.getCityName() + " / " + city.getCityNameEn() + " (" + city.getProvince() + ")";
    }

    /**
     * Picks a short summary by runtime type, because events carry different payloads under one
     * Object type.
     */
    private static String show(Object payload) {
        if (payload instanceof Condition) {
            return "temperature " + ((Condition) payload).getTemperature() + " C";
        }
        if (payload instanceof Air) {
            // Air has no getters, so the summary flattens it to a parcel and reads the first four
            // values in writeToParcel's order: city id, date, AQI and PM2.5.
            Parcel parcel = TestHost.parcel((Air) payload);
            return "air of " + parcel.readString() + " at " + parcel.readLong() + ": AQI " + parcel.readInt() + ", PM2.5 " + parcel.readInt();
        }
        if (payload instanceof Index) {
            // Index is read the same way, as a string followed by three doubles, so this line
            // depends on Index writing its fields in that order.
            Parcel parcel = TestHost.parcel((Index) payload);
            return "indices of " + parcel.readString() + ": value1 " + parcel.readDouble() + ", value2 " + parcel.readDouble() + ", value3 " + parcel.readDouble();
        }
        // Only a non-empty list whose first element is a Forecast counts as a forecast list; its
        // first element is shown as today's range.
        if (payload instanceof List && !((List<?>) payload).isEmpty() && ((List<?>) payload).get(0) instanceof Forecast) {
            Forecast today = (Forecast) ((List<?>) payload).get(0);
            return ((List<?>) payload).size() + " days, today " + today.getMinTemp() + ".." + today.getMaxTemp() + " C";
        }
        // An empty list prints as "0 entries", and anything else falls back to String.valueOf,
        // which prints null as "null".
        return payload instanceof List ? ((List<?>) payload).size() + " entries" : String.valueOf(payload);
    }

    @Test
    public void run() throws Exception {
        // Start the host, register client 1 and fetch the key before binding any service, because
        // the weather requests need the client key.
        TestHost.start();
        TestHost.installClient(1);
        TestHost.fetchKey();
        System.out.println("== client key: " + CenterApplication.clientKey);

        IWeather weather = TestHost.bind(WeatherDataService.class, "com.lenovo.weathercenter.IWeather");
        TestHost.RecordingWeatherListener weatherClient = new TestHost.RecordingWeatherListener();
        // The client package and the city id are passed through unchanged, and the answers come
        // back as events on the recording listener.
        weather.loadWeather(CLIENT, "101924", weatherClient);
        System.out.println("== loadWeather(101924)");
        // Exactly six events are taken and printed, one per weather callback the load produces.
        for (int i = 0; i < 6; i++) {
            TestHost.Event event = weatherClient.next();
            System.out.println(event.name + " " + event.code + " " + event.cityId + ": " + show(event.payload));
        }

        LocationData location = TestHost.bind(LocationDataService.class, "com.lenovo.weathercenter.ILocationData");
        // One flag for the search and one for the location update; they are array slots so the
        // anonymous listeners can set them while the flags stay effectively final.
        final boolean[] done = new boolean[2];
        // A one-character keyword is enough to get a list of matching cities, each printed with
        // the city helper.
        location.searchCity("北", new CitySearchListener.CitySearchListenerStub() {
            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public void onSearchResult(int code, String keywords, List<CityDetail> cities) {
                System.out.println("== searchCity(" + keywords + "): " + code);
                for (CityDetail found : cities) {
                    System.out.println("  " + city(found));
                }
                done[0] = true;
            }
        });
        // Waits for the search callback before registering for location updates, so the two
        // outputs come out in order.
        TestHost.waitFor(() -> done[0]);
        location.registerListener(new LocationDataListener.LocationDataListenerStub() {
            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public void onDetailUpdated(int code, CityDetail detail) {
                System.out.println("== setCurrentLocation(25.033, 121.5654): " + code + " " + city(detail));
                done[1] = true;
            }
        });
        // The listener is registered before the location is set, so the detail update it triggers
        // is not missed.
        location.setCurrentLocation(25.033, 121.5654);
        TestHost.waitFor(() -> done[1]);

        WidgetWeather widgets = TestHost.bind(WidgetDataService.class, "com.lenovo.weathercenter.IWidgetWeather");
        final int[] updates = new int[1];
        // The widget listener is registered before setDefaultCity, so the forecast, condition and
        // air updates that follow reach it.
        widgets.registerWidgetListener("widget-1", new WidgetWeatherListener.WidgetWeatherListenerStub() {
            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public void onForecastUpdated(int code, CityDetail detail, List<Forecast> forecasts) {
                System.out.println("widget forecast " + code + " " + detail.getCityId() + ": " + show(forecasts));
                updates[0]++;
            }

            @Override
            public void onConditionUpdated(int code, CityDetail detail, Condition condition) {
                System.out.println("widget condition " + code + " " + detail.getCityId() + ": " + show(condition));
                updates[0]++;
            }

            @Override
            public void onAirUpdated(int code, CityDetail detail, Air air) {
                System.out.println("widget air " + code + " " + detail.getCityId() + ": " + show(air));
                updates[0]++;
            }

            @Override
            public void onUpdateDone() {
                System.out.println("widget update done");
            }
        });
        CityDetail shanghai = new CityDetail();
        shanghai.setCityId("106577");
        shanghai.setCityName("上海");
        System.out.println("== setDefaultCity(widget-1, 106577)");
        widgets.setDefaultCity("widget-1", shanghai);
        // Three updates, forecast, condition and air, must arrive before the travel service is
        // used, while onUpdateDone is only printed.
        TestHost.waitFor(() -> updates[0] >= 3);

        ITravelData travel = TestHost.bind(TravelDataService.class, "com.lenovo.weathercenter.ITravelData");
        // The call schedules a traffic query, and the run ends without waiting for or printing its
        // result.
        travel.loadTraffic(1, "北京", "上海", 0, 10, new ITravelListener.TravelListenerStub() {
            @Override
            public IBinder asBinder() {
                return this;
            }
        });
        System.out.println("== loadTraffic(1, 北京, 上海, 0, 10): scheduled");
    }
}
