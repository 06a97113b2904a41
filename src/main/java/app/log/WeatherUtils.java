/*
 * Stateless static helpers used on parsed API values: unit conversion, compass sectors,
 * icon-to-type mapping through a fixed table, and dropping past forecast days against the device
 * clock.
 */
package app.log;

import com.lenovo.weathercenter.entity.Forecast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Unit, code and list helpers shared by the parser, the cache and the binder.
 */
public class WeatherUtils {
    /**
     * Partner id appended to the links the weather API returns.
     */
    public static final String APP_ID = "weathercenter";

    private static final String API_VERSION = "1.0";

    /**
     * The weather API's icon numbers 1-44, by index, as China weather phenomenon codes: 0 sunny,
     * 1 cloudy, 2 overcast, 3 shower, 4 thundershower, 6 sleet, 8 moderate rain, 13 snow shower,
     * 14 light snow, 18 fog, 19 freezing rain, 53 haze. Unused numbers count as sunny.
     */
    private static final int[] ICON_TYPES = {
            0, 0, 0, 1, 1, 53, 1, 2, 2, 0, // 0-9
            0, 18, 3, 3, 3, 4, 4, 4, 8, 13, // 10-19
            13, 13, 14, 14, 19, 6, 19, 0, 0, 6, // 20-29
            0, 0, 0, 0, 0, 1, 1, 53, 1, 3, // 30-39
            3, 4, 4, 13, 14 // 40-44
    };

    public static String getApiVersion() {
        return API_VERSION;
    }

    public static String getLanguageTag() {
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * type 1: value is in Fahrenheit and becomes Celsius; any other type keeps the unit. The
     * result is rounded.
     */
    public static int convertTemperature(double value, int type) {
        if (type == 1) {
            // Example: 50 F gives (50 - 32) * 5 / 9 = 10, and 98.6 F gives 37.0, which rounds to
            // 37.
            value = (value - 32) * 5 / 9;
        }
        return (int) Math.round(value);
    }

    /**
     * Eight compass sectors of 45 degrees: 0 north, 1 north-east, ... 7 north-west.
     */
    public static int toWindDirectionIndex(double degrees) {
        // Adding 360 before the second modulo brings negative angles into 0..360, so -30 becomes
        // 330.
        double normalized = ((degrees % 360) + 360) % 360;
        // The final % 8 folds a rounded 8 back to north: 350 / 45 = 7.78 rounds to 8, which gives
        // 0. For 330, 7.33 rounds to 7, north-west.
        return (int) Math.round(normalized / 45) % 8;
    }

    public static int toWeatherIconType(int icon) {
        // A number outside the table, such as -1 or 45, maps to 0, the same type as an unused
        // slot.
        return icon >= 0 && icon < ICON_TYPES.length ? ICON_TYPES[icon] : 0;
    }

    /**
     * A new list without the days before today in the device's time zone (forecast dates are
     * epoch seconds, as the weather API sends them). null stays null.
     */
    public static List<Forecast> trimForecastList(List<Forecast> forecasts) {
        if (forecasts == null) {
            return null;
        }
        // Local midnight of today marks the cut: a day dated 07:00 yesterday is dropped, and one
        // dated 00:00 today is kept.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayStart = today.getTimeInMillis();
        List<Forecast> trimmed = new ArrayList<>();
        for (Forecast forecast : forecasts) {
            // Seconds times 1000 give milliseconds to compare with the Calendar time, and the kept
            // days stay in their original order.
            if (forecast.getForecastDate() * 1000L >= todayStart) {
                trimmed.add(forecast);
            }
        }
        return trimmed;
    }
}
