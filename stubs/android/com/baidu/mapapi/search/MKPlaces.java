package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

/**
 * Place data of the Baidu map SDK stand-in: the small, made-up set of places MKSearch searches,
 * in three cities. Each row: name | keywords | province | city | district | street | number |
 * phone | latitude E6 | longitude E6.
 */
final class MKPlaces {
	private static final String[] ROWS = {
			"中关村川味餐厅|餐厅,饭店,饭馆,美食,川菜|北京市|北京市|海淀区|中关村大街|18号|010-62510001|39983400|116316000",
			"中关村商务酒店|酒店,宾馆,住宿|北京市|北京市|海淀区|中关村南大街|6号|010-62510002|39978800|116323000",
			"中关村储蓄银行|银行,ATM|北京市|北京市|海淀区|海淀大街|3号|010-62510003|39984000|116307000",
			"王府井烤鸭饭店|饭店,餐厅,饭馆,美食,烤鸭|北京市|北京市|东城区|王府井大街|88号|010-65120004|39914000|116411000",
			"天安门广场|景点,广场|北京市|北京市|东城区|东长安街|1号|010-65110005|39905500|116397600",
			"东单加油站|加油站|北京市|北京市|东城区|东单北大街|20号|010-65120006|39916000|116418000",
			"协和门诊医院|医院,门诊|北京市|北京市|东城区|帅府园|1号|010-65120007|39912000|116416000",
			"北京火车站|火车站,车站|北京市|北京市|东城区|毛家湾胡同|甲13号|010-51010008|39902900|116427200",
			"外滩景观酒店|酒店,宾馆,住宿|上海市|上海市|黄浦区|中山东一路|12号|021-63210009|31240000|121490000",
			"南京路本帮餐厅|餐厅,饭店,饭馆,美食|上海市|上海市|黄浦区|南京东路|300号|021-63210010|31238000|121480000",
			"陆家嘴商业银行|银行,ATM|上海市|上海市|浦东新区|陆家嘴环路|1000号|021-58880011|31239000|121502000",
			"上海火车站|火车站,车站|上海市|上海市|静安区|秣陵路|303号|021-63170012|31249000|121456000",
			"天河粤式餐厅|餐厅,饭店,饭馆,美食,粤菜|广东省|广州市|天河区|天河路|208号|020-38880013|23132000|113327000",
			"珠江新城医院|医院,门诊|广东省|广州市|天河区|珠江东路|16号|020-38880014|23119000|113326000",
			"广州火车站|火车站,车站|广东省|广州市|越秀区|环市西路|159号|020-61350015|23149000|113257000" };

	static final ArrayList<MKPlaces> ALL = new ArrayList<MKPlaces>();
	static {
		for (String row : ROWS) {
			ALL.add(new MKPlaces(row.split("\\|")));
		}
	}

	final String name;
	final String[] keywords;
	final String province;
	final String city;
	final String district;
	final String street;
	final String number;
	final String phone;
	final GeoPoint pt;

	private MKPlaces(String[] f) {
		name = f[0];
		keywords = f[1].split(",");
		province = f[2];
		city = f[3];
		district = f[4];
		street = f[5];
		number = f[6];
		phone = f[7];
		pt = new GeoPoint(Integer.parseInt(f[8]), Integer.parseInt(f[9]));
	}

	/** The address without the city, as place results carry it. */
	String address() {
		return district + street + number;
	}

	/** "北京" and "北京市" name the same city. */
	boolean inCity(String cityName) {
		return cityName != null && cityKey(city).equals(cityKey(cityName.trim()));
	}

	static String cityKey(String cityName) {
		return cityName.endsWith("市") ? cityName.substring(0, cityName.length() - 1) : cityName;
	}

	/** A search word hits a place when it is part of its name or names one of its keywords. */
	boolean matchesKeyword(String word) {
		if (name.contains(word)) {
			return true;
		}
		for (String k : keywords) {
			if (word.contains(k) || k.contains(word)) {
				return true;
			}
		}
		return false;
	}

	/** A route end's name stands for a place when either name holds the other or the address holds it. */
	boolean matchesName(String text) {
		return name.contains(text) || text.contains(name) || address().contains(text);
	}

	MKPoiInfo toPoiInfo() {
		MKPoiInfo info = new MKPoiInfo();
		info.name = name;
		info.address = address();
		info.city = city;
		info.phoneNum = phone;
		info.ePoiType = 0;
		info.pt = pt;
		return info;
	}
}
