/*
 * Creates one WeatherApiImpl and one WeatherJsonParser when the class is first loaded, and returns
 * those same instances on every call.
 */
package app.weather.data;

/**
 * One API client and one parser for the whole process.
 */
public class WeatherServiceFactory {
    private static final WeatherApiImpl weatherApi = new WeatherApiImpl();
    private static final WeatherJsonParser weatherParser = new WeatherJsonParser();

    public static WeatherApiImpl getWeatherApi() {
        return weatherApi;
    }

    public static WeatherJsonParser getWeatherParser() {
        return weatherParser;
    }
}
