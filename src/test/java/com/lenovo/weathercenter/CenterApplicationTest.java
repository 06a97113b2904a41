/*
 * Robolectric tests of the host application and its helpers: client-key fetching, package-removal
 * and screen broadcasts, traffic scheduling, city merging, the locate counter and forecast
 * trimming. Every test starts from TestHost.start(), which also returns the stub server whose
 * client key the first test compares against. Tests that use the services bind them through
 * TestHost and wait on their callbacks, or on executor counters, before asserting.
 */
package com.lenovo.weathercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.lenovo.weathercenter.entity.CityDetail;
import com.lenovo.weathercenter.entity.Forecast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import app.log.DataSwitch;
import app.log.WeatherUtils;
import app.weather.api.CityManager;
import app.weather.api.TravelManagerApi;
import app.weather.data.WeatherApiImpl;
import app.weather.ipc.WidgetWeather;
import stubs.WeatherApiStub;

@RunWith(RobolectricTestRunner.class)
public class CenterApplicationTest {
    private WeatherApiStub server;

    @Before
    public void setUp() throws Exception {
        // The stub server is kept so tests can compare the client key it hands out.
        server = TestHost.start();
    }

    @Test
    public void theClientKeyIsFetchedAtStartAndOnTheCtaBroadcast() throws Exception {
        TestHost.installClient(1);
        TestHost.app().onCreate();
        // onCreate starts the key fetch off the calling thread, so the test waits until clientKey
        // is set.
        TestHost.waitFor(() -> CenterApplication.clientKey != null);
        assertEquals(server.clientKey, CenterApplication.clientKey);

        // Both copies of the key are cleared so the second fetch can be seen to set both of them
        // again.
        CenterApplication.clientKey = null;
        WeatherApiImpl.apiKey = "";
        TestHost.fetchKey();
        assertEquals(server.clientKey, CenterApplication.clientKey);
        assertEquals(server.clientKey, WeatherApiImpl.apiKey);
    }

    @Test
    public void removingTheWeatherAppResetsTheCitiesAndTellsTheWidgets() throws Exception {
        TestHost.installClient(1);
        TestHost.fetchKey();
        WidgetWeather widgets = TestHost.bind(WidgetDataService.class, "com.lenovo.weathercenter.IWidgetWeather");
        WidgetDataServiceTest.Widget widget = new WidgetDataServiceTest.Widget();
        widgets.registerWidgetListener("1", widget);
        CityDetail beijing = new CityDetail();
        beijing.setCityId("101924");
        widgets.setDefaultCity("1", beijing);
        // setDefaultCity produces three widget updates; settle() then lets any remaining work
        // finish before the city store is read.
        TestHost.waitFor(() -> widget.updates.size() == 3);
        TestHost.settle();
        CityManager cities = CityManager.getInstance(TestHost.app());
        assertEquals("101924", cities.getDefaultCityId());

        // The broadcast names the client package in a package: URI, which is how the removal of
        // the weather app is signalled to the host.
        TestHost.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + TestHost.CLIENT)));
        TestHost.waitFor(() -> widget.updates.containsKey("done"));
        assertTrue(widget.updates.containsKey("done"));
        // Besides the "done" update to the widget, the removal clears both the default city and
        // the current city.
        assertNull(cities.getDefaultCityId());
        assertNull(cities.getCurrentCity());
    }

    @Test
    public void screenChangesAreForwardedAndWeatherEnableTurnsWeatherOn() throws Exception {
        TestHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen-off broadcast is expected to be re-sent under the client's own screen-off
        // action, aimed at the client package.
        Intent forwarded = shadowOf(TestHost.app()).getBroadcastIntents().stream()
                .filter(intent -> "com.zui.weather.action.ACTION_SCREEN_OFF".equals(intent.getAction())).findFirst().get();
        assertEquals(TestHost.CLIENT, forwarded.getPackage());

        TestHost.installClient(1);
        TestHost.bind(WidgetDataService.class, "com.lenovo.weathercenter.IWidgetWeather");
        assertFalse(DataSwitch.isEnabled(TestHost.app()));
        // The switch reads false after binding and true after the enable broadcast, so the
        // receiver itself writes it.
        TestHost.app().sendBroadcast(new Intent("com.zui.weather.WEATHER_ENABLE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DataSwitch.isEnabled(TestHost.app()));
    }

    @Test
    public void loadTrafficSchedulesTheQueryAndRefusesAnEmptyArrivalCity() throws Exception {
        ITravelData travel = TestHost.bind(TravelDataService.class, "com.lenovo.weathercenter.ITravelData");
        ITravelListener listener = new ITravelListener.TravelListenerStub() {
            @Override
            public IBinder asBinder() {
                return this;
            }
        };
        // The scheduler is private, so reflection reads it to count completed tasks.
        Field field = TravelManagerApi.class.getDeclaredField("scheduler");
        field.setAccessible(true);
        ScheduledThreadPoolExecutor scheduler = (ScheduledThreadPoolExecutor) field.get(TravelManagerApi.getInstance(TestHost.app()));
        travel.loadTraffic(1, "北京", "上海", 0, 10, listener);
        // A query with both cities set completes exactly one scheduled task.
        TestHost.waitFor(() -> scheduler.getCompletedTaskCount() == 1);
        travel.loadTraffic(1, "北京", "", 0, 10, listener);
        TestHost.settle();
        // After settling, the count is still 1, so the query with an empty arrival city never ran
        // a task.
        assertEquals(1, scheduler.getCompletedTaskCount());
    }

    @Test
    public void mergeCityDetailPrefersTargetValuesAndFallsBackOnEmptyOnes() {
        CityDetail source = new CityDetail();
        source.setCityId("1");
        source.setCityName("北京");
        source.setProvinceEn("Beijing");
        CityDetail target = new CityDetail();
        target.setCityId("2");
        // An empty string counts as missing: the merge takes "Beijing" from the source instead of
        // the target's empty value.
        target.setProvinceEn("");
        target.setTimeZone("Asia/Shanghai");
        CityDetail merged = CityManager.mergeCityDetail(source, target);
        assertEquals("2", merged.getCityId());
        assertEquals("北京", merged.getCityName());
        assertEquals("Beijing", merged.getProvinceEn());
        assertEquals("Asia/Shanghai", merged.getTimeZone());
        // A null target gives a null result rather than a copy of the source.
        assertNull(CityManager.mergeCityDetail(source, null));
    }

    @Test
    public void needLocateGivesUpAfterThreeFailedLocatesAndStartsOver() {
        CityManager cities = CityManager.getInstance(TestHost.app());
        boolean[] answers = new boolean[5];
        for (int i = 0; i < answers.length; i++) {
            answers[i] = cities.needLocate();
        }
        // The first three calls answer true, the fourth false and the fifth true again, so the
        // count starts over after the refusal.
        assertTrue(answers[0] && answers[1] && answers[2]);
        assertFalse(answers[3]);
        assertTrue(answers[4]);
    }

    @Test
    public void trimForecastListDropsTheDaysThatEndedBeforeToday() {
        assertNull(WeatherUtils.trimForecastList(null));
        List<Forecast> days = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        // All four days are set at 07:00, starting two days back, so two days fall before today's
        // midnight and two fall on or after it.
        day.set(Calendar.HOUR_OF_DAY, 7);
        day.add(Calendar.DAY_OF_MONTH, -2);
        for (int i = 0; i < 4; i++) {
            Forecast forecast = new Forecast();
            forecast.setForecastDate(day.getTimeInMillis() / 1000);
            days.add(forecast);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        List<Forecast> trimmed = WeatherUtils.trimForecastList(days);
        // Only today and tomorrow remain, and the first kept entry is the same object as
        // days.get(2), so the list is filtered in order, not copied item by item.
        assertEquals(2, trimmed.size());
        assertEquals(days.get(2), trimmed.get(0));
    }
}
