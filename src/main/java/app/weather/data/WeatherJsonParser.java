/*
 * Turns JSON text from a weather service into the app's entity objects: city details, air quality,
 * life indices, alerts, current conditions, daily forecasts and hourly conditions. Each public
 * parse method checks its string inputs, builds fresh entities with org.json, stamps them with the
 * caller's server id and update time, and returns null instead of an empty result. The methods
 * share no state apart from the static WeatherApiImpl.isInternational flag. That flag picks
 * between a local weather code and a mapped icon type. Every MobileLink goes through
 * addPartnerParam before it is stored.
 */
package app.weather.data;

import android.text.TextUtils;
import android.util.Log;

import com.lenovo.weathercenter.entity.Air;
import com.lenovo.weathercenter.entity.Alert;
import com.lenovo.weathercenter.entity.CityDetail;
import com.lenovo.weathercenter.entity.Condition;
import com.lenovo.weathercenter.entity.Forecast;
import com.lenovo.weathercenter.entity.Index;
import com.lenovo.weathercenter.entity.TwentyHoursCondition;

import java.util.ArrayList;
import java.util.List;

import app.log.DataLog;
import app.log.WeatherUtils;
import app.weather.FetchResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares no fields of its own, so calls on one instance only contend where the two synchronized
 * city methods lock on that instance.
 */
public class WeatherJsonParser extends BaseParser {

    /**
     * 为链接追加partner参数，并改用https
     */
    private String addPartnerParam (String originalUrl) {
        String partnerUrl ;
        partnerUrl = originalUrl.contains("?") ? originalUrl + "&partner=" + WeatherUtils.APP_ID : originalUrl +
                "?partner=" + WeatherUtils.APP_ID;

        partnerUrl = partnerUrl.replace("http://", "https://");

        return partnerUrl;
    }

    /**
     * 将Json对象解析成CityDetail对象
     */
    private synchronized CityDetail parseCityDetail(JSONObject cityJson, int languageType) throws Exception {
        // Always returns a new object, never null. A missing key leaves the matching field unset,
        // but a key whose value is the wrong JSON type makes getJSONObject or getString throw.
        CityDetail city = new CityDetail();
        if (cityJson.has("Key")) {
            city.setCityId(cityJson.getString("Key"));
        }
        if (cityJson.has("LocalizedName")) {
            // A languageType of exactly 1 fills the plain name fields. Any other value, including
            // 0, fills the Tw variants instead, so only one of the two is ever set from a single
            // response.
            if (languageType == 1) {
                city.setCityName(cityJson.getString("LocalizedName"));
            } else {
                city.setCityNameTw(cityJson.getString("LocalizedName"));
            }
        }
        if (cityJson.has("EnglishName")) {
            city.setCityNameEn(cityJson.getString("EnglishName"));
        }

        if (cityJson.has("Country")) {
            // The English name is stored regardless of languageType, so an "EnglishName" key fills
            // the En field alongside whichever localized field was chosen.
            JSONObject countryJson = cityJson.getJSONObject("Country");
            if (countryJson.has("LocalizedName")) {
                if (languageType == 1) {
                    city.setCountryName(countryJson.getString("LocalizedName"));
                } else {
                    city.setCountryTw(countryJson.getString("LocalizedName"));
                }
            }
            if (countryJson.has("EnglishName")) {
                city.setCountryEn(countryJson.getString("EnglishName"));
            }
        }

        if (cityJson.has("AdministrativeArea")) {
            JSONObject areaJson = cityJson.getJSONObject("AdministrativeArea");
            if (areaJson.has("LocalizedName")) {
                if (languageType == 1) {
                    city.setProvince(areaJson.getString("LocalizedName"));
                } else {
                    city.setProvinceTw(areaJson.getString("LocalizedName"));
                }
            }
            if (areaJson.has("EnglishName")) {
                city.setProvinceEn(areaJson.getString("EnglishName"));
            }
        }

        if (cityJson.has("ParentCity")) {
            JSONObject parentCityJson = cityJson.getJSONObject("ParentCity");
            if (parentCityJson.has("LocalizedName")) {
                if (languageType == 1) {
                    city.setParentCity(parentCityJson.getString("LocalizedName"));
                } else {
                    city.setParentCityTw(parentCityJson.getString("LocalizedName"));
                }
            }
            if (parentCityJson.has("EnglishName")) {
                city.setParentCityEn(parentCityJson.getString("EnglishName"));
            }
        }

        // 只处理Level为2和3的补充行政区
        if (cityJson.has("SupplementalAdminAreas")) {
            // getJSONArray throws rather than returning null when the value is not an array.
            // Entries are read in order, so when two share the same Level the later one overwrites
            // the earlier one's names.
            JSONArray supplementalAreasJson = cityJson.getJSONArray("SupplementalAdminAreas");
            if (supplementalAreasJson != null) {
                for (int j = 0; j < supplementalAreasJson.length(); j++) {
                    JSONObject areaJson = supplementalAreasJson.getJSONObject(j);
                    // Each Level is read through getInt, which throws if "Level" holds a value
                    // that is not numeric.
                    if (areaJson.has("Level") && areaJson.getInt("Level") == 2) {
                        if (areaJson.has("LocalizedName")) {
                            if (languageType == 1) {
                                city.setRegion(areaJson.getString("LocalizedName"));
                            } else {
                                city.setRegionTw(areaJson.getString("LocalizedName"));
                            }
                        }
                        if (areaJson.has("EnglishName")) {
                            city.setRegionEn(areaJson.getString("EnglishName"));
                        }
                    } else if (areaJson.has("Level") && areaJson.getInt("Level") == 3) {
                        if (areaJson.has("LocalizedName")) {
                            if (languageType == 1) {
                                city.setDistrict(areaJson.getString("LocalizedName"));
                            } else {
                                city.setDistrictTw(areaJson.getString("LocalizedName"));
                            }
                        }
                        if (areaJson.has("EnglishName")) {
                            city.setDistrictEn(areaJson.getString("EnglishName"));
                        }
                    }
                }
            }
        }

        if (cityJson.has("TimeZone")) {
            JSONObject zone = cityJson.getJSONObject("TimeZone");
            // "Name" is required once "TimeZone" is present. Its absence throws and aborts the
            // whole city parse.
            city.setTimeZone(zone.getString("Name"));
        }
        return city;
    }

    /**
     * 用于解析城市列表JSON字符串。
     */
    private synchronized ArrayList<CityDetail> parseCityDetails(JSONArray citiesJson, int languageType) throws Exception {
        // Each element must be a JSON object, or getJSONObject throws and no partial list is
        // returned.
        ArrayList<CityDetail> originals = new ArrayList<>();
        if (citiesJson != null && citiesJson.length() > 0) {
            DataLog.logDataDebug("cities.length is " + citiesJson.length());
            for (int i = 0; i < citiesJson.length(); i++) {
                CityDetail city = parseCityDetail(citiesJson.getJSONObject(i), languageType);
                if (city != null) {
                    originals.add(city);
                }
            }
        }

        // A null, empty or all-skipped input yields null rather than an empty list, so callers
        // must null-check.
        if (originals.size() <= 0){
            return null;
        }

        return originals;
    }


    /**
     * 将json解析成Air空气质量对象
     */
    public Air parseAir(String serverId, String airJson, long updateTime) throws Exception {
        // Both the id and the JSON text must be non-empty. Otherwise the method logs and returns
        // null without parsing anything.
        if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(airJson)) {
            JSONObject airObject = new JSONObject(airJson);
            Air air = new Air();
            air.setCityId(serverId);
            // "EpochDate" is mandatory: getLong throws when it is missing or not numeric, which
            // aborts the parse.
            air.setDate(airObject.getLong("EpochDate"));
            // isNull is true both for an absent key and for an explicit JSON null, and either case
            // stores -1. A fractional reading such as 12.8 is truncated to 12 by getInt.
            air.setAqi(airObject.isNull("Index") ? -1 : airObject.getInt("Index"));
            air.setPm25(airObject.isNull("ParticulateMatter2_5") ? -1 : airObject.getInt("ParticulateMatter2_5"));
            air.setPm10(airObject.isNull("ParticulateMatter10") ? -1 : airObject.getInt("ParticulateMatter10"));
            air.setO3(airObject.isNull("Ozone") ? -1 : airObject.getInt("Ozone"));
            air.setCo(airObject.isNull("CarbonMonoxide") ? -1 : airObject.getInt("CarbonMonoxide"));
            air.setNo(airObject.isNull("NitrogenMonoxide") ? -1 : airObject.getInt("NitrogenMonoxide"));
            air.setNo2(airObject.isNull("NitrogenDioxide") ? -1 : airObject.getInt("NitrogenDioxide"));
            air.setSo2(airObject.isNull("SulfurMonoxide") ? -1 : airObject.getInt("SulfurMonoxide"));
            air.setLead(airObject.isNull("Lead") ? -1 : airObject.getInt("Lead"));
            air.setUpdateTime(updateTime);

            return air;
        } else {
            DataLog.logDataDebug("serverId or airJson string is null or empty!");
        }

        return null;
    }

    /**
     * 生活指数 json数据解析
     */
    public Index parseIndex(String serverId, String indexJson, long updateTime) throws Exception {
        // Returns null only for empty inputs. Text that is not a JSON array throws from the
        // JSONArray constructor.
        if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(indexJson)) {
            JSONArray indexArrayObject = new JSONArray(indexJson);
            Index index = new Index();
            index.setCityId(serverId);
            index.setTimestamp(updateTime);

            // An empty array still yields an Index carrying only the city id and timestamp, with
            // no value fields set.
            if (indexArrayObject.length() > 0) {
                for (int j = 0; j < indexArrayObject.length(); j++) {
                    JSONObject indexObject = indexArrayObject.getJSONObject(j);
                    // Each entry must carry numeric "ID" and "Value" fields. An ID with no case
                    // below, such as 22 or 31, is silently skipped. A repeated ID overwrites the
                    // earlier value. For example, {"ID":-3,"Value":2.0} ends up in setValue1(2.0).
                    int id = indexObject.getInt("ID");
                    // 按指数ID写入对应字段
                    switch (id) {
                        case -3:
                            index.setValue1(indexObject.getDouble("Value"));
                            break;
                        case -2:
                            index.setValue2(indexObject.getDouble("Value"));
                            break;
                        case 1:
                            index.setValue3(indexObject.getDouble("Value"));
                            break;
                        case 2:
                            index.setValue4(indexObject.getDouble("Value"));
                            break;
                        case 3:
                            index.setValue5(indexObject.getDouble("Value"));
                            break;
                        case 4:
                            index.setValue6(indexObject.getDouble("Value"));
                            break;
                        case 5:
                            index.setValue7(indexObject.getDouble("Value"));
                            break;
                        case 6:
                            index.setValue8(indexObject.getDouble("Value"));
                            break;
                        case 7:
                            index.setValue9(indexObject.getDouble("Value"));
                            break;
                        case 8:
                            index.setValue10(indexObject.getDouble("Value"));
                            break;
                        case 9:
                            index.setValue11(indexObject.getDouble("Value"));
                            break;
                        case 10:
                            index.setValue12(indexObject.getDouble("Value"));
                            break;
                        case 11:
                            index.setValue13(indexObject.getDouble("Value"));
                            break;
                        case 12:
                            index.setValue14(indexObject.getDouble("Value"));
                            break;
                        case 13:
                            index.setValue15(indexObject.getDouble("Value"));
                            break;
                        case 14:
                            index.setValue16(indexObject.getDouble("Value"));
                            break;
                        case 15:
                            index.setValue17(indexObject.getDouble("Value"));
                            break;
                        case 16:
                            index.setValue18(indexObject.getDouble("Value"));
                            break;
                        case 17:
                            index.setValue19(indexObject.getDouble("Value"));
                            break;
                        case 18:
                            index.setValue20(indexObject.getDouble("Value"));
                            break;
                        case 19:
                            index.setValue21(indexObject.getDouble("Value"));
                            break;
                        case 20:
                            index.setValue22(indexObject.getDouble("Value"));
                            break;
                        case 21:
                            index.setValue23(indexObject.getDouble("Value"));
                            break;
                        case 23:
                            index.setValue24(indexObject.getDouble("Value"));
                            break;
                        case 24:
                            index.setValue25(indexObject.getDouble("Value"));
                            break;
                        case 25:
                            index.setValue26(indexObject.getDouble("Value"));
                            break;
                        case 26:
                            index.setValue27(indexObject.getDouble("Value"));
                            break;
                        case 27:
                            index.setValue28(indexObject.getDouble("Value"));
                            break;
                        case 28:
                            index.setValue29(indexObject.getDouble("Value"));
                            break;
                        case 29:
                            index.setValue30(indexObject.getDouble("Value"));
                            break;
                        case 30:
                            index.setValue31(indexObject.getDouble("Value"));
                            break;
                        case 32:
                            index.setValue32(indexObject.getDouble("Value"));
                            break;
                        case 33:
                            index.setValue33(indexObject.getDouble("Value"));
                            break;
                        case 34:
                            index.setValue34(indexObject.getDouble("Value"));
                            break;
                        case 35:
                            index.setValue35(indexObject.getDouble("Value"));
                            break;
                        case 36:
                            index.setValue36(indexObject.getDouble("Value"));
                            break;
                        case 37:
                            index.setValue37(indexObject.getDouble("Value"));
                            break;
                        case 38:
                            index.setValue38(indexObject.getDouble("Value"));
                            break;
                        case 39:
                            index.setValue39(indexObject.getDouble("Value"));
                            break;
                        case 40:
                            index.setValue40(indexObject.getDouble("Value"));
                            break;
                        case 41:
                            index.setValue41(indexObject.getDouble("Value"));
                            break;
                        case 42:
                            index.setValue42(indexObject.getDouble("Value"));
                            break;
                        case 43:
                            index.setValue43(indexObject.getDouble("Value"));
                            break;
                        case 44:
                            index.setValue44(indexObject.getDouble("Value"));
                            break;
                    }
                }
            }

            return index;
        }

        return null;
    }

    /**
     * 预警Json解析方法
     */
    public List<Alert> parseAlerts(String serverId, String alertJson, long updateTime) throws Exception {
        // Returns null both for empty inputs and when the array holds no entries, so an empty list
        // is never returned.
        if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(alertJson)) {
            List<Alert> alerts = new ArrayList<>();
            JSONArray alertsJson = new JSONArray(alertJson);
            int length = alertsJson.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject alertObject = alertsJson.getJSONObject(i);
                    if (alertObject != null) {
                        Alert alert = new Alert();
                        alert.setCityId(serverId);
                        // "Type" and "Level" are required strings; a missing key throws and
                        // discards every alert parsed so far.
                        alert.setType(alertObject.getString("Type"));
                        alert.setLevel(alertObject.getString("Level"));

                        // Only the first element of "Area" is read. An empty Area array makes
                        // getJSONObject(0) throw, which aborts the whole method.
                        JSONArray areaArrayObject = alertObject.getJSONArray("Area");
                        JSONObject areaObject = areaArrayObject.getJSONObject(0);
                        alert.setText(areaObject.getString("Text"));
                        // A missing or null start or end time is stored as 0, unlike the -1 used
                        // for air and sun fields.
                        alert.setStartTime(areaObject.isNull("EpochStartTime") ? 0 : areaObject.getLong("EpochStartTime"));
                        alert.setEndTime(areaObject.isNull("EpochEndTime") ? 0 : areaObject.getLong("EpochEndTime"));
                        alert.setUpdateTime(updateTime);
                        alerts.add(alert);
                    }
                }
            }

            return alerts.size() > 0 ? alerts: null;
        } else {
            DataLog.logDataError("alertJson or serverId string is null or empty!");
            return null;
        }
    }

    /**
     * 当前天气Json解析方法
     */
    public Condition parseCondition(String serverId, String conditionJson, long updateTime) throws Exception {
        // Only the first element of the array is used, and an empty array returns null before any
        // entity is built.
        if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(conditionJson)) {
            JSONArray conditionArrayObject = new JSONArray(conditionJson);
            if (conditionArrayObject.length() <= 0) {
                return null;
            }

            Condition condition = new Condition();
            JSONObject conditionObject = conditionArrayObject.getJSONObject(0);
            condition.setWeatherText(conditionObject.getString("WeatherText"));
            // The nested lookups from here on require every intermediate object to exist. Any
            // missing level, such as Temperature.Metric, throws and no partial Condition is
            // returned.
            condition.setTime(conditionObject.getLong("EpochTime"));
            condition.setCityId(serverId);


            double valueTemp = conditionObject.getJSONObject("Temperature").getJSONObject("Metric").getDouble("Value");
            int rounded = (int) (valueTemp + 0.5);
            Log.e("data-center", "parseCondition: ***************: " + rounded + "  四舍五入: " +  (int)(conditionObject.getJSONObject("Temperature").getJSONObject("Metric").getDouble("Value")));
            condition.setDay(conditionObject.getBoolean("IsDayTime"));
            // Math.round rounds halves upward, so 21.5 becomes 22 and -0.5 becomes 0, before the
            // long result is cast to int.
            condition.setTemperature((int)(Math.round(conditionObject.getJSONObject("Temperature").getJSONObject("Metric").getDouble("Value"))));
            condition.setHumidity(conditionObject.getInt("RelativeHumidity"));
            // The wind bearing in degrees is reduced to a direction index by WeatherUtils, and the
            // metric speed is stored as a double without rounding.
            condition.setWindDirection(WeatherUtils.toWindDirectionIndex(conditionObject.getJSONObject("Wind").getJSONObject("Direction").getDouble("Degrees")));
            condition.setWindSpeed(conditionObject.getJSONObject("Wind").getJSONObject("Speed").getJSONObject("Metric").getDouble("Value"));
            // When the static flag is false and LocalSource holds a non-null object, its
            // WeatherCode is stored as is. Otherwise the numeric WeatherIcon is converted through
            // WeatherUtils.toWeatherIconType. The same rule is used for daytime forecasts and
            // hourly conditions.
            if (!WeatherApiImpl.isInternational && !conditionObject.isNull("LocalSource")) {
                condition.setWeatherType(conditionObject.getJSONObject("LocalSource").getInt("WeatherCode"));
            } else {
                condition.setWeatherType(WeatherUtils.toWeatherIconType(conditionObject.getInt("WeatherIcon")));
            }
            condition.setMobileLink(addPartnerParam(conditionObject.getString("MobileLink")));
            condition.setUpdateTime(updateTime);
            // getInt truncates a fractional metric pressure, so 1013.7 is stored as 1013.
            condition.setPressure(conditionObject.getJSONObject("Pressure").getJSONObject("Metric").getInt("Value")); // 添加气压数据

            return condition;
        } else {
            DataLog.logDataDebug("serverId or conditionJson string is null or empty");
            return null;
        }
    }


    /**
     * 预报数据json解析
     */
    public List<Forecast> parseForecasts(String serverId, String forecastJson, long updateTime) throws Exception {
        // "Headline" and "DailyForecasts" are required. An empty forecast array returns null, not
        // an empty list.
        if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(forecastJson)) {
            List<Forecast> forecasts = new ArrayList<>();
            JSONObject forecastObject = new JSONObject(forecastJson);
            JSONObject headlineObject = forecastObject.getJSONObject("Headline");
            // The headline link is built once and shared by every Forecast from this response.
            String headlineLink = addPartnerParam(headlineObject.getString("MobileLink"));
            JSONArray dailyForecastArrayObject = forecastObject.getJSONArray("DailyForecasts");
            for (int i = 0; i < dailyForecastArrayObject.length(); ++i) {
                JSONObject dailyForecastObject = dailyForecastArrayObject.getJSONObject(i);
                Forecast forecast = new Forecast();
                forecast.setHeadlineLink(headlineLink);
                forecast.setId(serverId);
                forecast.setForecastDate(dailyForecastObject.getLong("EpochDate"));
                // Sunrise and sunset are only set when "Sun" exists. A null or absent epoch inside
                // it stores -1.
                if (dailyForecastObject.has("Sun")) {
                    JSONObject sunObject = dailyForecastObject.getJSONObject("Sun");
                    forecast.setSunrise(sunObject.isNull("EpochRise") ? -1 : sunObject.getLong("EpochRise"));
                    forecast.setSunset(sunObject.isNull("EpochSet") ? -1 : sunObject.getLong("EpochSet"));
                }

                JSONObject temperatureObject = dailyForecastObject.getJSONObject("Temperature");
                JSONObject maximumObject = temperatureObject.getJSONObject("Maximum");
                // Only the unit string "F" triggers WeatherUtils.convertTemperature. Any other
                // unit is rounded with Math.round and stored unchanged, so 17.5 becomes 18.
                if (maximumObject.getString("Unit").equals("F")) {
                    // 需要转换成摄氏度
                    double value = maximumObject.getDouble("Value");
                    int temperatureValue = WeatherUtils.convertTemperature(value, 1);
                    Log.e("weather_SSParser", "parseForecasts: 最高温" + maximumObject + " value: " + value + " temperatureValue: " + temperatureValue);
                    forecast.setMaxTemp(temperatureValue);
                } else {
                    forecast.setMaxTemp((int) Math.round(maximumObject.getDouble("Value")));
                }

                // Minimum follows the same unit rule as Maximum, so each bound is converted or
                // rounded on its own.
                JSONObject minimumObject = temperatureObject.getJSONObject("Minimum");
                if (minimumObject.getString("Unit").equals("F")) {
                    double value = minimumObject.getDouble("Value");
                    int temperatureValue = WeatherUtils.convertTemperature(value, 1);
                    Log.e("weather_SSParser", "parseForecasts: 最低温" + minimumObject + " value: " + value + " temperatureValue: " + temperatureValue);
                    forecast.setMinTemp(temperatureValue);
                } else {
                    forecast.setMinTemp((int) Math.round(minimumObject.getDouble("Value")));
                }

                JSONObject dayObject = dailyForecastObject.getJSONObject("Day");
                // getString coerces a numeric Icon to text, so the check only skips an empty
                // string. The value is then read again with getInt.
                if (!TextUtils.isEmpty(dayObject.getString("Icon"))) {
                    if (!WeatherApiImpl.isInternational && !dayObject.isNull("LocalSource")) {
                        forecast.setDayWeatherType(dayObject.getJSONObject("LocalSource").getInt("WeatherCode"));
                    } else {
                        forecast.setDayWeatherType(WeatherUtils.toWeatherIconType(dayObject.getInt("Icon")));
                    }
                }
                // Daytime wind is optional. Unlike current conditions, its speed is read straight
                // from Speed.Value without a Metric level.
                if (dayObject.has("Wind")) {
                    JSONObject windObject = dayObject.getJSONObject("Wind");
                    forecast.setDayWindDirection(WeatherUtils.toWindDirectionIndex(windObject.getJSONObject("Direction").getDouble("Degrees")));
                    forecast.setDayWindSpeed(windObject.getJSONObject("Speed").getDouble("Value"));
                }

                JSONObject nightObject = dailyForecastObject.getJSONObject("Night");
                if (!TextUtils.isEmpty(nightObject.getString("Icon"))) {
                    // Night weather always goes through toWeatherIconType and never consults
                    // LocalSource, so its type can differ in kind from the day type in the same
                    // Forecast.
                    forecast.setNightWeatherType(WeatherUtils.toWeatherIconType(nightObject.getInt("Icon")));
                }
                if (nightObject.has("Wind")) {
                    JSONObject windObject = nightObject.getJSONObject("Wind");
                    forecast.setNightWindDirection(WeatherUtils.toWindDirectionIndex(windObject.getJSONObject("Direction").getDouble("Degrees")));
                    forecast.setNightWindSpeed(windObject.getJSONObject("Speed").getDouble("Value"));
                }

                // "AirAndPollen" is required and must be an array even when empty. Only entries
                // named "AirQuality" are used, and a later one overwrites an earlier one.
                JSONArray airAndPollenArrayObject = dailyForecastObject.getJSONArray("AirAndPollen");
                if (airAndPollenArrayObject.length() > 0) {
                    for (int j = 0; j < airAndPollenArrayObject.length(); ++j) {
                        JSONObject contentObject = airAndPollenArrayObject.getJSONObject(j);
                        if (contentObject.getString("Name").equals("AirQuality")) {
                            forecast.setAirQuality(contentObject.getInt("Value"));
                        }
                    }
                }

                // Each day keeps its own partner-tagged link, separate from the shared headline
                // link set above.
                forecast.setMobileLink(addPartnerParam(dailyForecastObject.getString("MobileLink")));
                forecast.setTimestamp(updateTime);

                forecasts.add(forecast);
            }

            return forecasts.size() > 0 ? forecasts: null;
        } else {
            return null;
        }
    }

    /**
     * Returns null when fetchResult is null or invalid, or when the parsed array yields no cities.
     * Otherwise it returns a list of one or more CityDetail objects.
     */
    public ArrayList<CityDetail> parseCityResponse(FetchResult fetchResult, int languageType) throws Exception {
        ArrayList<CityDetail > arrayList = null;

        if (fetchResult != null && fetchResult.isValid()) {
            String result = fetchResult.getText();
            JSONArray resultArray = null;
            JSONObject resultObject = null;

            // 结果可能是单个城市对象，也可能是城市数组
            try {
                // A single JSON object is tried first. Text that starts as an array makes this
                // constructor throw, which routes parsing to the array branch.
                resultObject =  new JSONObject(result);
            } catch (Exception e) {
                // When the text is neither an object nor an array, this second parse throws out of
                // the method instead of returning null.
                resultArray = new JSONArray(result);
            }

            // Exactly one of the two holds a value at this point, so the single-object case is
            // wrapped in a one-element list to give callers a uniform return type.
            if (resultArray != null) {
                arrayList = parseCityDetails(resultArray, languageType);
            } else if (resultObject != null) {
                CityDetail cityDetail = parseCityDetail(resultObject, languageType);
                if (cityDetail != null) {
                    arrayList = new ArrayList<>();
                    arrayList.add(cityDetail);
                }
            }
        }

        return arrayList;
    }

    /**
     * 逐小时天气
     */
    public List<TwentyHoursCondition> parseTwentyHoursConditions(String serverId, String conditionJson, long updateTime) throws Exception {
        // Each hourly entry needs EpochDateTime, IconPhrase, IsDaylight, Temperature and
        // MobileLink. Any missing key throws and discards all entries parsed so far.
        if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(conditionJson)) {
            List<TwentyHoursCondition> conditions = new ArrayList<>();
            JSONArray conditionsJson = new JSONArray(conditionJson);
            int length = conditionsJson.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject conditionObject = conditionsJson.getJSONObject(i);
                    if (conditionObject != null) {
                        TwentyHoursCondition condition = new TwentyHoursCondition();
                        condition.setCityId(serverId);
                        condition.setStartTime(conditionObject.getLong("EpochDateTime"));
                        if (!WeatherApiImpl.isInternational && !conditionObject.isNull("LocalSource")) {
                            condition.setWeatherType(conditionObject.getJSONObject("LocalSource").getInt("WeatherCode"));
                        } else {
                            condition.setWeatherType(WeatherUtils.toWeatherIconType(conditionObject.getInt("WeatherIcon")));
                        }
                        condition.setWeatherText(conditionObject.getString("IconPhrase"));
                        condition.setDay(conditionObject.getBoolean("IsDaylight"));
                        JSONObject temperatureObject = conditionObject.getJSONObject("Temperature");
                        // Hourly temperatures use a flat Temperature object with its own Unit, not
                        // the Metric nesting used by current conditions.
                        if (temperatureObject.getString("Unit").equals("F")) {
                            // 需要转换成摄氏度
                            double value = temperatureObject.getDouble("Value");
                            int temperatureValue = WeatherUtils.convertTemperature(value, 1);
                            condition.setTemperature(temperatureValue);
                        } else {
                            // Here the value is narrowed to float before rounding, giving an int
                            // directly, so 18.5 becomes 19 and -2.5 becomes -2.
                            condition.setTemperature(Math.round((float) temperatureObject.getDouble("Value")));
                        }
                        condition.setMobileLink(addPartnerParam(conditionObject.getString("MobileLink")));
                        condition.setTimestamp(updateTime);

                        conditions.add(condition);
                    }
                }
            }

            // As with alerts and forecasts, an empty array returns null rather than an empty list.
            return conditions.size() > 0 ? conditions: null;
        } else {
            return null;
        }
    }

}
