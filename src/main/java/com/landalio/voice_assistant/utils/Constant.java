/*
 * Gathers the app's shared constants in one place: separator and text pieces, category keys with
 * their numeric type codes, backend endpoint addresses, storage paths and UI sizes. Endpoint
 * constants are fixed strings, and serverUrl can move any of them that start with NET_URL_HEAD to
 * another host at call time. External storage paths and LAYOUT_PARAMS_MATCH are worked out once,
 * when the class is first loaded.
 */
package com.landalio.voice_assistant.utils;

import android.os.Build;
import android.os.Environment;
import android.view.ViewGroup;

/**
 * Only static members are declared, and LAYOUT_PARAMS_MATCH is the only field that is not final.
 */
public final class Constant {
	public static final String NET_UNCONNECTED = "NET_UNCONNECTED";
	public static final String BLANK_STR = "";
	public static final char WRAP_CHAR = '\n';
	public static final String WRAP_STR = "\n";
	public static final String D_BLANK_STR = " ";
	/**
	 * This is a char, not a String, so it joins text only when the other operand is a String;
	 * SLASH_STR + SLASH_STR would add two numbers instead.
	 */
	public static final char SLASH_STR = '/';
	public static final String RESTAURANT = "restaurant";// 餐馆、美食
	/**
	 * Each category key that has a code is paired with a distinct *_TYPE value, and across the
	 * class these codes run from 1 to 13 with no repeats, so a new category needs an unused
	 * number.
	 */
	public static final int RESTAURANT_TYPE = 2;
	public static final String SNACK = "snack";// 特产风味
	public static final int SNACK_TYPE = 4;
	public static final String SCENIC_ZONE = "scenic_zone";// 景区，游览景区
	public static final int SCENIC_ZONE_TYPE = 7;
	public static final String TOPIC = "topic";// 话题
	public static final String HOTEL = "hotel";// 酒店
	public static final int HOTEL_TYPE = 6;
	public static final String FESTIVAL = "festival";// 节日时令活动
	public static final int FESTIVAL_TYPE = 5;
	public static final String LOCALPRODUCT = "local_product";// 当地特产
	public static final int LOCALPRODUCT_TYPE = 3;

	public static final String SEMICOLON_STR = ";";
	public static final String ZERO_STR = "0";
	public static final String DATA_STR = "data";
	public static final String ONE_STR = "1";

	public static final int TIME_SHOWDIALOGTIME = 2000;

	/** 网络操作相关的常量 */
	public static final String UTF8_STR = "UTF-8";
	public static final int IO_BUF_SIZE = 4096;
	/**********************************************************************************/
	/** 常量 */
	public static final String START_STR = "*";
	public static final String SUPERSTAR = "superstar";// 明星秀场
	public static final int SUPERSTAR_TYPE = 12;

	public static final String TRAVELROUTE = "travel_route";// 旅游攻略
	public static final int TRAVELROUTE_TYPE = 13;

	public static final String MERCHANTENENT = "merchant_event";// 商戸活动
	public static final int MERCHANTENENT_TYPE = 9;

	public static final String TRAVEL_PROBLEM = "travel_problem";// 旅游问题
	public static final String GUIDSUMMARY = "guide_summary";// 攻略概带
	public static final int GUIDSUMMARY_TYPE = 8;

	public static final String TRAVELNOTE = "travelnote";// 游记
	public static final String MOSTBEAUTIFUL = "mostBeutiful";// 最美检票
	public static final String ENTERTAINMENTSTRING = "entertainment";// 休闲娱乐
	public static final int ENTERTAINMENTSTRING_TYPE = 11;

	public static final String SHOPPINGSTRING = "shopping";// 海购疯狂
	public static final int SHOPPINGSTRING_TYPE = 10;

	public static final String TRAVEL_ABROAD = "travel_abroad";// 游游出境
	public static final String TRAVEL_DOMESTIC = "travel_domestic";// 旅游国内
	public static final String DYNAMICS = "trends";// 动态
	public static final String TOUR_PAL = "tour_pal";// 旅游伙伴

	/**
	 * 接口根地址
	 */
	public static final String URL_BASE = "http://203.0.113.10/travelservice/index.php/";

	public static final String URL_IMAGE = "http://203.0.113.10/travelservice/uploads";
	/**
	 * Every hard-coded endpoint in this class begins with this prefix, which is what lets
	 * serverUrl redirect all of them.
	 */
	public static final String NET_URL_HEAD = "http://203.0.113.10/";

	/**
	 * Points a backend URL at the address in the system property "landalio.backend" (for example
	 * "http://127.0.0.1:18765/") by replacing its leading NET_URL_HEAD; with no setting, or for any
	 * other URL, the URL is returned unchanged.
	 */
	public static String serverUrl(String url) {
		// The property is read on every call, so a value set while the app runs applies to the
		// next URL.
		String backend = System.getProperty("landalio.backend");
		if (backend != null && url != null && url.startsWith(NET_URL_HEAD)) {
			// The prefix's trailing slash is dropped, so the backend value must end with "/"; for
			// example, a backend of "B/" turns URL_DATA into
			// "B/travelservice/index.php/data_interface/exchange".
			return backend + url.substring(NET_URL_HEAD.length());
		}
		return url;
	}

	/**
	 * These are built once from URL_BASE and still point at the default host; only a pass through
	 * serverUrl moves them.
	 */
	public static final String URL_DATA = URL_BASE + "data_interface/exchange";
	public static final String URL_WRITE_EVALUATE_LANDALIO = URL_BASE
			+ "write_evaluate/exchange";
	public static final String URL_SEND_TRAVEL_NOTE = URL_BASE
			+ "data_interface/publish_travelnote_interface/exchange";
	public static final String URL_SEND_ANSWER_NOTE = URL_BASE
			+ "question/reply_question_interface/exchange";
	public static final String URL_USERINFO_DATA = URL_BASE
			+ "save_userinfo/exchange";
	public static final String URL_SEND_QUESTION_NOTE = URL_BASE
			+ "question/publish_question_interface/exchange";
	public static final String URL_WRITE_BLOG = URL_BASE
			+ "personcenter/write_weibo_interface/exchange";

	/**
	 * These addresses are written out in full rather than built from URL_BASE, so editing URL_BASE
	 * does not change them.
	 */
	public static final String DECOST_URL = "http://203.0.113.10/travelservice/index.php/audiohelper_html/discount_html";
	public static final String ENTAINMENT_URL = "http://203.0.113.10/travelservice/index.php/audiohelper_html/entertainmentbagua_html/";// 休闲娱乐;
	public static final String PHONE_URL = "http://203.0.113.10/travelservice/index.php/audiohelper/phonelist/index";
	public static final String MESSAGE_URL = "http://203.0.113.10/travelservice/index.php/audiohelper/smslist/index";
	public static final String DECOS_TDETIALS = "porterhouse_act_info";
	public static final String SCENICSPOT = "scenic_spot";// 景区
	public static final int SCENICSPOT_TYPE = 1;

	public static final String AND_STR = "&";
	public static final String EQUAL_STR = "=";
	public static final String INDEXPAGE = "indexpage";

	public static final int PROGRESS_WAIT_TIME = 3000;

	public static final String DBNAME = "voiceAssistant.DB";

	/**
	 * 关于app tool statics;
	 */
	public static final String APPUID = "10";
	public static final String VER = "1.0.0";
	public static final int PER_PAGE_NUM = 10;

	public static int LAYOUT_PARAMS_MATCH;
	/**
	 * Read from the platform once, at class load, so every path below keeps the storage root that
	 * existed at that moment.
	 */
	public static final String STORAGE_PATH_STR = Environment
			.getExternalStorageDirectory().getPath();
	public static final String KM_STR = " KM";

	public static final String APP_ROOT_PATH = SLASH_STR + "VoiceAssistant"
			+ SLASH_STR;
	/**
	 * Must stay below STORAGE_PATH_STR, because static fields are set in text order; if moved
	 * above, the path would begin with "null". For a root S the value is S +
	 * "/VoiceAssistant/update/".
	 */
	public static final String UPDATE_INFO_PATH_STR = STORAGE_PATH_STR
			+ APP_ROOT_PATH + "update" + SLASH_STR;
	public static final String PIC_PATH_STR = STORAGE_PATH_STR + APP_ROOT_PATH
			+ "pic" + SLASH_STR;
	static {
		// Picks the match-parent constant on FROYO and later and the older fill-parent name on
		// earlier releases, so callers can use one field on every level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			LAYOUT_PARAMS_MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			LAYOUT_PARAMS_MATCH = ViewGroup.LayoutParams.FILL_PARENT;
		}
	}
	public static final int TIMELINE_SUPPORTED_VERSION = 553779201;
	public static final int MAX_SIZE_HEIGHT = 1500;
	public static final int MAX_SIZE_WIDTH = 1000;

	public static final String COMMA_STR = ",";
	public static final String DOT_STR = ".";
	/**
	 * The file suffixes carry the leading dot, but IMAGE_SUFFIX_STR has none, so the two kinds
	 * cannot be swapped when building or checking names.
	 */
	public static final String JPG_SUFFIX_STR = ".jpg";
	public static final String PNG_SUFFIX_STR = ".png";
	public static final String IMAGE_SUFFIX_STR = "image";

	public static final double MIN_BALANCE = 500d;

	public static final String MENULEFT = "menuLeft";

	public static final int TIME_EXIT = 500;

	public static final String TOOL_CLIENT = "client";
	public static final String TOOL_SERVER = "server";

	public static final String TASK_TYPE_ANSWER_WRITE = "answerwrite";
	public static final String TASK_TYPE_ANSWER_RESULT = "answerresult";
	public static final String TASK_TYPE_LANDALIO_WRITE = "uoojiwrite";

	/**
	 * 微信分享
	 */
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";

	public static final String MBLOG_COMMAND_SINA = "SINA";

	public static final String MBLOG_COMMAND_TENCENT = "TENCENT";

}
