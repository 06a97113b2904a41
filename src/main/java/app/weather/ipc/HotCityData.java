/*
 * Supplies a fixed list of popular cities built from a static string table. getHotCities turns
 * each table row into a HotCity on the first call, when the cache is still empty, and later calls
 * return that same cached list.
 */
package app.weather.ipc;

import com.lenovo.weathercenter.entity.HotCity;

import java.util.ArrayList;
import java.util.List;

public class HotCityData {
	/**
	 * Filled lazily by getHotCities and shared by all callers; nothing in this class removes
	 * entries.
	 */
	private static final List<HotCity> cities = new ArrayList<>();

	/**
	 * Each row has four columns, read by index in getHotCities: an id string, a simplified Chinese
	 * name, a Latin-script name and a traditional Chinese name. A row with fewer entries makes
	 * getHotCities throw ArrayIndexOutOfBoundsException.
	 */
	public static final String[][] cityTable = {
			{ "101924", "北京", "Beijing", "北京" },           // Beijing
			{ "106577", "上海", "Shanghai", "上海" },          // Shanghai
			{ "102255", "广州", "Guangzhou", "廣州" },          // Guangzhou
			{ "58194", "深圳", "Shenzhen", "深圳" },           // Shenzhen
			{ "106780", "天津", "Tianjing", "天津" },           // Tianjing
			{ "106832", "杭州", "Hangzhou", "杭州" },           // Hangzhou
			{ "58185", "东莞", "Dongguan", "東莞" },            // Dongguan
			{ "61620", "宁波", "Ningbo", "寧波" },             // Ningbo
			{ "106566", "西安", "Xian", "西安" },              // Xian
			{ "106774", "成都", "Chengdu", "成都" },            // Chengdu
			{ "102144", "重庆", "Chongqing", "重慶" },         // Chongqing
			{ "105570", "南京", "Nanjing", "南京" },           // Nanjing
			{ "105571", "苏州", "Suzhou", "蘇州" },            // Suzhou
			{ "103847", "武汉", "Wuhan", "武漢" },             // Wuhan
			{ "57919", "厦门", "Xiamen", "廈門" },             // Xiamen
			{ "102244", "福州", "Fuzhou", "福州" },            // Fuzhou
			{ "106812", "昆明", "Kunming", "昆明" },            // Kunming
			{ "102136", "沈阳", "Shenyang", "瀋陽" },          // Shenyang
			{ "105915", "长春", "Changchun", "長春" },         // Changchun
			{ "102133", "大连", "Dalian", "大連" },            // Dalian
			{ "106570", "济南", "Jinan", "濟南" },             // Jinan
			{ "102675", "郑州", "Zhengzhou", "鄭州" },          // Zhengzhou
			{ "105567", "长沙", "Changsha", "長沙" },         // Changsha
			{ "101841", "合肥", "Hefei", "合肥" },             // Hefei
			{ "102669", "哈尔滨", "Haerbin", "哈爾濱" },       // Haerbin
			{ "102323", "石家庄", "Shijiazhuang", "石家莊" },    // Shijiazhuang
			{ "105850", "南昌", "Nanchang", "南昌" },          // Nanchang
			{ "58186", "佛山", "Foshan", "佛山" },             // Foshan
			{ "58196", "珠海", "Zhuhai", "珠海" },             // Zhuhai
			{ "58360", "桂林", "Guilin", "桂林" },             // Guilin
			{ "1123655", "香港", "Hongkong", "香港" },         // Hongkong
			{ "60090", "澳门", "Macao", "澳門" },              // Macao
			{ "315078", "台北", "Taipei", "臺北" }              // Taipei
	};

	public static List<HotCity> getHotCities(){
		// The empty check means the list is built once: with the 33 rows the first call adds 33
		// cities, and every later call returns them unchanged. Callers receive the shared list
		// itself, so any change one caller makes is seen by later callers.
		if (cities.isEmpty()) {
			for (int i = 0; i < cityTable.length; i++) {
				HotCity city = new HotCity();
				city.setCityId(cityTable[i][0]);
				city.setCityName(cityTable[i][1]);
				// Column 2 fills both provinceName and pinyin, and column 3 fills countryName.
				city.setProvinceName(cityTable[i][2]);
				city.setCountryName(cityTable[i][3]);
				city.setPinyin(cityTable[i][2]);
				cities.add(city);
			}
		}
		return cities;
	}
}
