/*
 * Exercises the widget service through its same-process interface, using listeners that keep only
 * the latest update of each kind under the keys forecast, condition, air and done. Because each
 * kind overwrites its key, updates.size() counts the kinds received, not the calls, and tests
 * clear the map between steps. Setup installs the client package with its switch at 1 before
 * fetching the key and binding the service.
 */
package com.lenovo.weathercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.Parcel;

import com.lenovo.weathercenter.entity.Air;
import com.lenovo.weathercenter.entity.CityDetail;
import com.lenovo.weathercenter.entity.Condition;
import com.lenovo.weathercenter.entity.Forecast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.weather.api.WidgetManager;
import app.weather.ipc.LocationData;
import app.weather.ipc.WidgetWeather;
import app.weather.ipc.WidgetWeatherListener;

@RunWith(RobolectricTestRunner.class)
public class WidgetDataServiceTest {
    private WidgetWeather widgets;

    /** A widget that keeps the last update of each kind. */
    static class Widget extends WidgetWeatherListener.WidgetWeatherListenerStub {
        /**
         * A concurrent map, since updates arrive off the test thread while the test reads its size
         * and entries.
         */
        final Map<String, Object[]> updates = new ConcurrentHashMap<>();

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void onForecastUpdated(int code, CityDetail detail, List<Forecast> forecasts) {
            updates.put("forecast", new Object[] {code, detail, forecasts});
        }

        @Override
        public void onConditionUpdated(int code, CityDetail detail, Condition condition) {
            updates.put("condition", new Object[] {code, detail, condition});
        }

        @Override
        public void onAirUpdated(int code, CityDetail detail, Air air) {
            updates.put("air", new Object[] {code, detail, air});
        }

        @Override
        public void onUpdateDone() {
            updates.put("done", new Object[0]);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        TestHost.installClient(1);
        TestHost.fetchKey();
        widgets = TestHost.bind(WidgetDataService.class, "com.lenovo.weathercenter.IWidgetWeather");
    }

    /**
     * A CityDetail carrying only the id, the one field these tests vary.
     */
    private static CityDetail city(String id) {
        CityDetail city = new CityDetail();
        city.setCityId(id);
        return city;
    }

    @Test
    public void aRegisteredWidgetIsToldAndAnUnregisteredOneIsNot() throws Exception {
        Widget kept = new Widget();
        Widget left = new Widget();
        widgets.registerWidgetListener("1", kept);
        widgets.registerWidgetListener("2", left);
        // Listener 2 is removed before the city is set, so it must receive nothing.
        widgets.unregisterWidgetListener("2", left);
        widgets.setDefaultCity("1", city("101924"));
        TestHost.waitFor(() -> kept.updates.size() == 3);
        // After three kinds arrive, settle checks that no fourth kind, such as done, follows.
        TestHost.settle();
        assertEquals(3, kept.updates.size());
        assertTrue(left.updates.isEmpty());
    }

    @Test
    public void setDefaultCitySendsAirConditionAndForecastAndANullCityClearsThem() throws Exception {
        Widget widget = new Widget();
        widgets.registerWidgetListener("1", widget);
        widgets.setDefaultCity("1", city("106577"));
        TestHost.waitFor(() -> widget.updates.size() == 3);
        // Every update must carry 200 and city 106577, and the condition temperature must be 13.
        for (Object[] update : widget.updates.values()) {
            assertEquals(200, update[0]);
            assertEquals("106577", ((CityDetail) update[1]).getCityId());
        }
        assertEquals(13, ((Condition) widget.updates.get("condition")[2]).getTemperature());
        // The stand-in answers Shanghai in Fahrenheit: 59 F and 48.2 F arrive as 15 and 9.
        Forecast today = ((List<Forecast>) widget.updates.get("forecast")[2]).get(0);
        assertEquals(15, today.getMaxTemp());
        assertEquals(9, today.getMinTemp());

        widget.updates.clear();
        // A null city is answered synchronously: all three kinds are present without waiting, with
        // a null city id, an empty forecast list and an air whose first parcelled string is null.
        widgets.setDefaultCity("1", null);
        assertEquals(3, widget.updates.size());
        assertNull(((CityDetail) widget.updates.get("air")[1]).getCityId());
        assertTrue(((List<?>) widget.updates.get("forecast")[2]).isEmpty());
        Parcel air = TestHost.parcel((Air) widget.updates.get("air")[2]);
        assertNull(air.readString());
    }

    @Test
    public void deleteWidgetAndDestroyReleaseTheWidgetManager() throws Exception {
        ServiceController<WidgetDataService> service = Robolectric.buildService(WidgetDataService.class).create();
        // onBind accepts null here, and the binder is cast straight to WidgetWeather because it
        // lives in the same process.
        WidgetWeather binder = (WidgetWeather) service.get().onBind(null);
        WidgetManager before = WidgetManager.getInstance(TestHost.app());
        binder.deleteWidget("1");
        service.destroy();
        // Deleting the widget and destroying the service must drop the singleton, so getInstance
        // builds a new manager.
        assertNotSame(before, WidgetManager.getInstance(TestHost.app()));
    }

    @Test
    public void refreshWeatherWithoutLocatingSendsTheDefaultCitysWeather() throws Exception {
        Widget widget = new Widget();
        widgets.registerWidgetListener("1", widget);
        widgets.setDefaultCity("1", city("101924"));
        TestHost.waitFor(() -> widget.updates.size() == 3);
        widget.updates.clear();
        // Robolectric grants no background location, so the default city is used.
        WidgetManager.getInstance(TestHost.app()).refreshWeather("1");
        // A refresh sends only condition and forecast, hence size 2 after the clear, with
        // Beijing's 3 and 8.
        TestHost.waitFor(() -> widget.updates.size() == 2);
        assertEquals(3, ((Condition) widget.updates.get("condition")[2]).getTemperature());
        assertEquals(8, ((List<Forecast>) widget.updates.get("forecast")[2]).get(0).getMaxTemp());
    }

    @Test
    public void aLocatedCityReachesTheWidgetsAsTheCurrentCity() throws Exception {
        Widget widget = new Widget();
        widgets.registerWidgetListener("1", widget);
        LocationData location = TestHost.bind(LocationDataService.class, "com.lenovo.weathercenter.ILocationData");
        // Locating through the location service must also push Taipei's id 315078 and temperature
        // 27 to registered widgets.
        location.setCurrentLocation(25.033, 121.5654);
        TestHost.waitFor(() -> widget.updates.containsKey("condition") && widget.updates.containsKey("forecast"));
        Object[] condition = widget.updates.get("condition");
        assertEquals("315078", ((CityDetail) condition[1]).getCityId());
        assertEquals(27, ((Condition) condition[2]).getTemperature());
    }
}
