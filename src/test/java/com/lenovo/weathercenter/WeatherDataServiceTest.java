package com.lenovo.weathercenter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.lenovo.weathercenter.entity.HotCity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataServiceTest {

    @Test
    public void getHotCitiesGivesThePopularCities() throws Exception {
        IBinder binder = Robolectric.buildService(WeatherDataService.class).create().get().onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.lenovo.weathercenter.IWeather");
        binder.transact(IWeather.TRANSACTION_getHotCities, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        List<HotCity> cities = reply.createTypedArrayList(HotCity.CREATOR);
        assertEquals(33, cities.size());
        Parcel first = Parcel.obtain();
        cities.get(0).writeToParcel(first, 0);
        first.setDataPosition(0);
        // HotCity writes cityName first, then cityId, province name, country name, pinyin.
        assertEquals("北京", first.readString());
        assertEquals("101924", first.readString());
        assertEquals("Beijing", first.readString());
        assertEquals("北京", first.readString());
    }
}
