/*
 * Shows a grid of daily tools fetched from a server, three per row, behind left and right sliding
 * menus. initView builds the menus and sends an XML request carrying the session id and the tool
 * type from the launching intent. onResult parses the reply on whatever thread DataTransfer calls
 * back on and only posts message codes to mHandler. handleMessage then runs initData on the
 * activity's thread to build the rows and tool views. Tapping a tool's image hands its
 * TootListData tag to onItemClick, which picks the screen to open by comparing the tool name with
 * entries of the tools_array resource.
 */
package com.landalio.voice_assistant.daily_application;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.slidingmenu.lib.SlidingMenu;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.adapter.PictureAdapter;
import com.landalio.voice_assistant.data.TootListData;
import com.landalio.voice_assistant.data.handler.ValidToolListHandler;
import com.landalio.voice_assistant.in.ActivityInterface;
import com.landalio.voice_assistant.keywords_analyse.KeyWordsAnalyseActivity;
import com.landalio.voice_assistant.slipmenu.BaseActivity;
import com.landalio.voice_assistant.slipmenu.SampleListFragmentLeft;
import com.landalio.voice_assistant.slipmenu.SampleListFragmentRight;
import com.landalio.voice_assistant.utils.Constant;
import com.landalio.voice_assistant.utils.DataTransfer;
import com.landalio.voice_assistant.utils.DataTransferListener;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.PopWindowUtiles;
import com.landalio.voice_assistant.utils.TopContentUtils;
import com.landalio.voice_assistant.utils.XmlParseUtil;
import com.landalio.voice_assistant.views.AsyncLoadImageView;
import com.landalio.voice_assistant.views.LazyScrollView;
import com.landalio.voice_assistant.views.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.helpers.DefaultHandler;

/**
 * The suppression covers mHandler, an anonymous Handler subclass that holds a reference to this
 * activity.
 */
@SuppressLint("HandlerLeak")
public class DailyApplicationActivity extends BaseActivity implements
		DataTransferListener, ActivityInterface, View.OnClickListener {

	private SlidingMenu slidingMenu;

	/**
	 * Screen width in pixels, set in initData before any row or item is built, because
	 * initItemLayout and the column width both read it.
	 */
	private int screenWith;
	private int paddingWith;
	/**
	 * Width given to each tool view and passed to the image loader as the target width.
	 */
	private int columWidth;
	/**
	 * Starts empty and is replaced only by a non-empty server list, so an empty reply keeps
	 * whatever list was there before.
	 */
	private List<TootListData> toolList = new ArrayList<TootListData>();
	/**
	 * Entries of R.array.tools_array, loaded in initData; onItemClick and getResId read it and
	 * rely on initData having run first.
	 */
	private String[] nameArray;

	/**
	 * Positions inside tools_array, not positions in the grid; getRes maps them to drawables and
	 * onItemClick uses three of them to choose a target screen.
	 */
	private final int FORTUNE_TELLING_INDEX = 1;
	private final int WEATHEAR_INDEX = 0;
	private final int AIR_QUALITY_INDEX = 2;
	private final int STOCK_QUERIES_INDEX = 3;
	private final int DREAM_ZHOU_INDEX = 4;
	private final int COOK_BOOK_INDEX = 5;
	private final int FOLK_REMEDIES_INDEX = 6;
	private final int HOROSCOPE_INDEX = 7;
	private final int JOKE_DAQUAN_INDEX = 8;
	private final int BEAUTIFUL_INDEX = 9;
	/**
	 * getRes uses PHONE_INDEX for position 9.
	 */
	private final int PHONE_INDEX = 9;
	private final int MESSAGE_INDEX = 10;

	// 分类每列写死
	private int columCount = 3;
	/**
	 * One inner LinearLayout per row, in creation order, so addLayoutItem can find a tool's row as
	 * position / columCount.
	 */
	private List<LinearLayout> toolLayoutList = new ArrayList<LinearLayout>();

	/**
	 * Records in onPause whether the right menu was open, so onResume can reopen it through
	 * message 22.
	 */
	private boolean bRMenuShow;

	public LazyScrollView scrollView;
	/**
	 * Scroll offset last seen during ACTION_MOVE, compared with the offset at ACTION_UP.
	 */
	private int scrollViewY;

	/**
	 * Tool category sent as tool_type. It stays null when the intent has no extras, and
	 * StringBuffer then appends the text "null".
	 */
	private String mType = null;

	private MyGridView gridView;

	private PictureAdapter toolApapeter;

	private MyApp mApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& !slidingMenu.isSecondaryMenuShowing()) {
			Intent intent = new Intent(DailyApplicationActivity.this,
					KeyWordsAnalyseActivity.class);
			startActivity(intent);
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_daily_application);

		mApp = (MyApp) getApplication();
		mApp.addAppInstance(this);

		// Mode LEFT_RIGHT enables both the primary menu in menu_frame and the secondary one set
		// just below.
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new SampleListFragmentLeft(this))
				.commit();

		slidingMenu.setSecondaryMenu(R.layout.menu_frame_two);
		slidingMenu
				.setSecondaryShadowDrawable(R.drawable.shadowright);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame_two, new SampleListFragmentRight(this))
				.commit();

		// 获取页面跳转传过来的值
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			TextView tvTag = (TextView) findViewById(R.id.topTitleName);
			tvTag.setText(bundle.getString("name"));
			mType = bundle.getString("type");
		}

		// Starts the network request and the progress popup; the grid is built only later, when
		// message 1 arrives.
		queryApplicationSever();

		TopContentUtils.setTopLeftImageButtonOnClickListener(this, this,
				R.drawable.top_right_button, R.drawable.menu_list);
		TopContentUtils
				.setTopRightImageButtonOnClickListener(this, this, 0);

	}

	private void queryApplicationSever() {
		MyApp app = (MyApp) getApplication();
		// Builds the request by hand: a valid_tools root holding the session id from MyApp and
		// mType, with no escaping of either value.
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
		sBuffer.append("<valid_tools>\n");
		sBuffer.append("<sessionid>");
		sBuffer.append(app.getmSessionId(this));
		sBuffer.append("</sessionid>\n");
		sBuffer.append("<tool_type>");
		sBuffer.append(mType);
		sBuffer.append("</tool_type>\n");
		sBuffer.append("</valid_tools>");

		DataTransfer.sendDataAsync(
				sBuffer.toString(),
				"http://203.0.113.10/travelservice/index.php/data_interface/exchange",
				this);
		// The progress popup is anchored to the main layout and stopped again in onResult,
		// handleMessage and onPause.
		PopWindowUtiles.startPro(this, R.id.daliytoolsMainLinearLayout);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initData() {
		screenWith = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();

		paddingWith = (int) getResources().getDimension(
				R.dimen.view_re_size_two);
		// Leaves room for columCount + 2 paddings across the screen, then splits the rest evenly.
		// For example, a 720 px screen with 10 px padding gives (720 - 5 * 10) / 3 = 223 px per
		// column.
		columWidth = (screenWith - (columCount + 2) * paddingWith) / columCount;

		nameArray = getResources().getStringArray(R.array.tools_array);
		int size = toolList.size();
		boolean isWholeLine = size % columCount == 0;

		// Rounds the row count up, then raises it to at least 4. The loop below runs from 0 to
		// line inclusive, so 7 tools give 3 rows, raised to 4, and 5 row layouts are created.
		int line = size / columCount + (isWholeLine ? 0 : 1);
		LinearLayout layoutContainer = (LinearLayout) findViewById(R.id.daliytools_layoutContainer);
		if (line < 4) {
			line = 4;
		}
		for (int i = 0; i <= line; i++) {
			initItemLayout(layoutContainer);
		}
		// Items are added only after every row exists, because addLayoutItem indexes
		// toolLayoutList by position / columCount.
		for (int i = 0; i < size; i++) {
			addLayoutItem(toolList.get(i), i);
		}

		scrollView = (LazyScrollView) findViewById(R.id.daily_tools_scrollView);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false leaves the touch to the scroll view, so this listener
						// only watches scroll offsets.
						if (event.getAction() == MotionEvent.ACTION_UP) {// 当松开时判断是停止了滑动还是静止
							if (scrollView.getScrollY() != 0
									&& scrollView.getScrollY()
											- scrollViewY < 2) {
								scrollView.getScrollY();
							}
						} else if (event.getAction() == MotionEvent.ACTION_MOVE) { // 判断行为，这里为如果是滑动就设置一个变量
							scrollViewY = scrollView.getScrollY();
						}
						return false;
					}
				});
	}

	private void initItemLayout(LinearLayout layoutContainer) {
		// Each row is an inner LinearLayout with weightSum columCount, wrapped in a full-width
		// RelativeLayout that carries the row background and bottom-centre gravity.
		RelativeLayout total_itemLayout = new RelativeLayout(this);

		LinearLayout itemLayout = new LinearLayout(this);
		itemLayout.setWeightSum(columCount);
		total_itemLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER);

		// Uses the same width formula as columWidth without the division, so the row holds exactly
		// columCount columns.
		LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
				screenWith - (columCount + 2) * paddingWith,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		itemParam.leftMargin = paddingWith;
		itemParam.bottomMargin = getResources().getDimensionPixelSize(
				R.dimen.view_re_size_two);
		itemLayout.setLayoutParams(itemParam);
		total_itemLayout.setBackgroundResource(R.drawable.tools_item_bg);

		LinearLayout.LayoutParams fullParam = new LinearLayout.LayoutParams(
				Constant.LAYOUT_PARAMS_MATCH,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		total_itemLayout.setLayoutParams(fullParam);
		total_itemLayout.addView(itemLayout);
		toolLayoutList.add(itemLayout);
		layoutContainer.addView(total_itemLayout);
	}

	/**
	 * Looks up name in tools_array and returns the drawable for its index. It returns 0 when name
	 * is empty, when nameArray is not yet loaded or when no entry matches.
	 */
	private int getResId(String name) {
		int resId = 0;
		if (!TextUtils.isEmpty(name)) {
			if (nameArray != null) {
				for (int i = 0; i < nameArray.length; i++) {
					if (nameArray[i].equals(name)) {
						resId = getRes(i);
						break;
					}
				}
			}
		}

		return resId;
	}

	/**
	 * Any position without a case, such as one past the end of the constants, yields 0.
	 */
	private int getRes(int position) {
		int resId;
		switch (position) {
		case WEATHEAR_INDEX:
			resId = R.drawable.daily_tools_weather;
			break;
		case DREAM_ZHOU_INDEX:
			resId = R.drawable.daily_tools_dream;
			break;
		case COOK_BOOK_INDEX:
			resId = R.drawable.daily_tools_cook;
			break;
		case AIR_QUALITY_INDEX:
			resId = R.drawable.daily_tools_air;
			break;
		case FOLK_REMEDIES_INDEX:
			resId = R.drawable.daily_tools_folk_remdias;
			break;
		case FORTUNE_TELLING_INDEX:
			resId = R.drawable.daily_tools_fortune;
			break;
		case JOKE_DAQUAN_INDEX:
			resId = R.drawable.daily_tools_joke;
			break;
		case HOROSCOPE_INDEX:
			resId = R.drawable.daily_tools_horoscope;
			break;
		case MESSAGE_INDEX:
			resId = R.drawable.daily_tools_message;
			break;

		case STOCK_QUERIES_INDEX:
			resId = R.drawable.daily_tools_stock;
			break;
		case PHONE_INDEX:
			resId = R.drawable.daily_tools_phone;
			break;

		default:
			resId = 0;
			break;
		}
		return resId;
	}

	@Override
	public void onResult(String result) {
		// The popup is stopped before parsing, whatever the reply holds.
		PopWindowUtiles.stopPro(0);
		// The transfer layer reports a missing connection with this literal string instead of a
		// reply.
		if ("NET_UNCONNECTED".equals(result)) {
			mHandler.sendEmptyMessage(2);
		} else {
			DefaultHandler defaultHandler = new ValidToolListHandler();
			// A null from parseXml counts as a parse failure and shows the same toast as a missing
			// connection.
			defaultHandler = XmlParseUtil.parseXml(result,
					defaultHandler);
			if (defaultHandler != null) {
				ValidToolListHandler validToolListHandler = (ValidToolListHandler) defaultHandler;
				// The res codes "1", "701" and "111" are told apart here. Codes 4 and -1 reach the
				// handler's default case, which only stops the progress popup.
				if ("1".equals(validToolListHandler.getRes())) {
					List<TootListData> tempList = validToolListHandler
							.getList();
					if (!tempList.isEmpty()) {
						toolList = tempList;
					}
					if (toolList.isEmpty()) {
						mHandler.sendEmptyMessage(4);
					} else {
						mHandler.sendEmptyMessage(1);
					}
				} else if ("701".equals(validToolListHandler.getRes())) {
					mHandler.sendEmptyMessage(4);
				} else if ("111".equals(validToolListHandler.getRes())) {
					mHandler.sendEmptyMessage(-1);
				}
			} else {
				mHandler.sendEmptyMessage(2);
			}
		}

	}

	@Override
	public void onClick(View view) {
		// Both top-left buttons open the left menu and the top-right button opens the right one.
		// Any other view counts as a tool only if its tag is a TootListData.
		switch (view.getId()) {
		case R.id.topBackButton :
		case R.id.topBackImageButton :
			slidingMenu.showMenu();
			break;
		case R.id.topRightImageButton :
			slidingMenu.showSecondaryMenu();
			break;
		default :
			Object tag = view.getTag();
			if (tag instanceof TootListData) {
				TootListData tootListData = (TootListData) tag;
				onItemClick(tootListData);
			}
			break;
		}
	}

	/**
	 * Inflates one tool view and appends it to its row. For example, position 4 with three columns
	 * goes into row 1 as its second item.
	 */
	void addLayoutItem(TootListData tootListData, int position) {
		View convertView = LayoutInflater.from(this).inflate(
				R.layout.tools_item, null);
		// The inflated view gets this listener but no tag, so a tap outside the image reaches
		// onClick's default case and does nothing.
		convertView.setOnClickListener(this);
		TextView name = (TextView) convertView
				.findViewById(R.id.tools_pictureName);
		AsyncLoadImageView myImage = (AsyncLoadImageView) convertView
				.findViewById(R.id.tools_asyncLoadImageView);
		myImage.setOnClickListener(this);
		myImage.setTag(tootListData);
		if (tootListData != null) {
			name.setText(tootListData.getName());
			myImage.setmFadeInBitmap(true);
			// The server's image path is appended to a fixed upload base and the image is loaded
			// at columWidth wide.
			myImage.setImage("http://203.0.113.10/travelservice/uploads"
					+ tootListData.getImageurl(), columWidth, 0);
		}

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(columWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(lp);
		toolLayoutList.get(position / columCount).addView(convertView);
	}

	/**
	 * Weather and air quality open the web view with the tool's web_url and a dedicated action.
	 * Fortune telling opens its own screen. Any other tool opens the web view with imageurl for
	 * type "client", web_url for type "server", and no content for other types.
	 */
	public void onItemClick(TootListData listData) {
		Intent intent = null;
		if (nameArray[WEATHEAR_INDEX].equals(listData.getName())
				|| nameArray[AIR_QUALITY_INDEX].equals(listData.getName())) {
			intent = new Intent(this, CommenWapShowActivity.class);
			intent.putExtra("name", listData.getName());
			intent.putExtra("type", listData.getType());
			intent.putExtra("content", listData.getWeb_url());
			intent.setAction("com.landalio.voice_assistant.daily_application.weather");
		} else if (nameArray[FORTUNE_TELLING_INDEX]
				.equals(listData.getName())) {
			intent = new Intent(this, FortuneTellingActivity.class);
			intent.putExtra("name", listData.getName());
			intent.putExtra("type", listData.getType());
		} else {
			intent = new Intent(this, CommenWapShowActivity.class);
			intent.putExtra("name", listData.getName());
			intent.putExtra("type", listData.getType());
			if ("client".equals(listData.getType())) {
				intent.putExtra("content", listData.getImageurl());
			} else if ("server".equals(listData.getType())) {
				intent.putExtra("content", listData.getWeb_url());
			}
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PopWindowUtiles.stopPro(0);
		// Reads the menu state while pausing, so a return to this screen can restore an open right
		// menu.
		bRMenuShow = slidingMenu.isSecondaryMenuShowing();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bRMenuShow) {
			mHandler.sendEmptyMessage(22);
		}
	}

	/**
	 * A no-argument Handler is bound to the looper of the thread that creates it. Here that is the
	 * activity's thread, so initData and the toast run there even when onResult does not.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PopWindowUtiles.stopPro(0);
			switch (msg.what) {

			case 1 :
				initData();
				break;
			case 2 :
				Toast.makeText(DailyApplicationActivity.this,
						R.string.access_data_failed_str, Toast.LENGTH_LONG).show();
				break;
			case 22 :
				// Passing false reopens the right menu without its slide animation.
				slidingMenu.showSecondaryMenu(false);
				break;
			default :
				break;
			}
		}
	};

}
