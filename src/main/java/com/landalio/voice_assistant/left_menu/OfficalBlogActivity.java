/*
 * Shows a paged list of blog posts with left and right sliding menus, and loads each page over the
 * network. onCreate builds the views and calls getSinaTimeLineData, which starts an async request;
 * DataTransfer reports back through onResult. onResult unwraps the XML reply, and manageBlogData
 * Base64-decodes the payload, caches or falls back to a cached file, parses the JSON with Gson and
 * posts the result to the handler. The handler runs initSinaTimeLine, which turns each status into
 * a SparseArray keyed 0 to 12, appends it to sinaTimeLineList and binds the list through
 * TimeLineAdapter. firstPageNum advances only after a successful parse, and bLoading stops a
 * scroll from starting a second request while one is pending.
 */
package com.landalio.voice_assistant.left_menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.slidingmenu.lib.SlidingMenu;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.data.OfficalBlogData;
import com.landalio.voice_assistant.data.SinaRetweetedStatusesData;
import com.landalio.voice_assistant.data.SinaStatusesData;
import com.landalio.voice_assistant.data.SinaTimeLineData;
import com.landalio.voice_assistant.data.SinaUserData;
import com.landalio.voice_assistant.data.handler.OfficalBlogHandler;
import com.landalio.voice_assistant.in.ActivityInterface;
import com.landalio.voice_assistant.in.MyActivity;
import com.landalio.voice_assistant.keywords_analyse.KeyWordsAnalyseActivity;
import com.landalio.voice_assistant.slipmenu.BaseActivity;
import com.landalio.voice_assistant.slipmenu.SampleListFragmentLeft;
import com.landalio.voice_assistant.slipmenu.SampleListFragmentRight;
import com.landalio.voice_assistant.utils.Base64;
import com.landalio.voice_assistant.utils.DataTransfer;
import com.landalio.voice_assistant.utils.DataTransferListener;
import com.landalio.voice_assistant.utils.FileUpdateUtils;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.PopWindowUtiles;
import com.landalio.voice_assistant.utils.ScaleDialog;
import com.landalio.voice_assistant.utils.TopContentUtils;
import com.landalio.voice_assistant.utils.XmlParseUtil;
import com.landalio.voice_assistant.views.AsyncLoadImageView;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * @ClassName: OfficalBlogActivity
 * @Description: 微博主页界面
 * 
 */
public class OfficalBlogActivity extends BaseActivity implements ActivityInterface, View.OnClickListener, DataTransferListener,
		AbsListView.OnScrollListener {

	/**
	 * 返回数据中表示错误的标记
	 */
	private static final String ERROR_CODE_TAG = "error_code";
	/**
	 * 关闭进度弹窗的消息
	 */
	private final static int OFFICALBLOGACTIVITY_CLEAR_POPWINDOW_MSG = 0;
	/**
	 * 更新数据的消息
	 */
	private final static int OFFICALBLOGACTIVITY_UPDATE_MSG = 1;
	/**
	 * 获取数据失败的消息
	 */
	private final static int OFFICALBLOGACTIVITY_GET_DATA_FAILED_MSG = 2;
	/**
	 * 侧边栏控制类
	 */
	private SlidingMenu slidingMenu;
	/**
	 * 侧边栏显示标志
	 */
	private boolean bRMenuShow;
	/**
	 * 微博列表项数据的键
	 */
	private Integer[] sinaTimeLineArrayItem_inInteger = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
	/**
	 * 第一页记录数
	 */
	private int firstPageSize;
	/**
	 * 微博列表SparseArray数据类
	 */
	private ArrayList<SparseArray<String>> sinaTimeLineList = new ArrayList<SparseArray<String>>();
	/**
	 * 微博列表当前请求页码
	 */
	private int firstPageNum = 1;
	/**
	 * 微博列表视图
	 */
	private ListView sinaTimeLineLstView;
	/**
	 * 底部加载更多布局
	 */
	private LinearLayout moreLinearLayout;
	/**
	 * 数据为空时的显示图片
	 */
	private ImageView noDataImageView;
	/**
	 * 底部布局页脚文字显示
	 */
	private TextView footText;
	/**
	 * 底部布局进度条
	 */
	private ProgressBar footProgressBar;
	/**
	 * 是否取得数据为服务器数据的标志
	 */
	private boolean mServerBlogData = true;
	/**
	 * 处理器
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each message maps to one UI action, so network results reach the views only through
			// this handler's thread. The handler is created during activity construction, which
			// binds it to the main looper.
			switch (msg.what) {
			case OFFICALBLOGACTIVITY_CLEAR_POPWINDOW_MSG:// 关闭进度弹窗
				PopWindowUtiles.stopPro(0);
				break;
			case OFFICALBLOGACTIVITY_UPDATE_MSG:// 更新数据
				initSinaTimeLine((SinaTimeLineData) msg.obj);
				break;
			case OFFICALBLOGACTIVITY_GET_DATA_FAILED_MSG:
				// Shows a quiet failure when the first page held other than ten items or nothing
				// is listed yet: the footer is hidden, and the empty-state image appears only if
				// the list is empty. Example: the first page returned 7 items, so a later failure
				// hides the footer and leaves the 7 rows visible.
				if (firstPageSize != 10 || sinaTimeLineList.size() <= 0) {
					moreLinearLayout.setVisibility(View.GONE);
					noDataImageView.setVisibility(sinaTimeLineList.size() > 0 ? View.GONE : View.VISIBLE);
					break;
				}

				// Otherwise a full first page of 10 was loaded, so a failed later page appears as
				// a "no more contents" footer with the spinner stopped.
				footText.setVisibility(View.VISIBLE);
				footText.setText(R.string.noMoreContents);
				footProgressBar.setVisibility(View.GONE);

				moreLinearLayout.setVisibility(View.VISIBLE);
				noDataImageView.setVisibility(View.GONE);
				break;
			// Sent by onResume to reopen the right menu without animation when it was open at
			// onPause.
			case MSG_SHOWRIGHTMENU:// 右菜单显示
				slidingMenu.showSecondaryMenu(false);
				break;
			}
		}
	};
	/**
	 * 微博总页数
	 */
	private int totalPage;
	/**
	 * Set by getMore. While it is true, getSinaTimeLineData skips the full-screen progress popup,
	 * and manageBlogData skips closing that popup on a disconnected result.
	 */
	private boolean bGetMore;
	/**
	 * 请求未返回的标志，页码在返回时才加一
	 */
	private volatile boolean bLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((MyApp) getApplication()).addAppInstance(this);
		// initView must run first, because initData looks up views in the layout that initView
		// sets.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn;

		// Back with the right menu closed starts KeyWordsAnalyseActivity and returns false without
		// consuming the key. With the right menu open, the base class handles Back.
		if (keyCode == KeyEvent.KEYCODE_BACK && !slidingMenu.isSecondaryMenuShowing()) {
			Intent sinaTimeLineIntent = new Intent(OfficalBlogActivity.this, KeyWordsAnalyseActivity.class);
			startActivity(sinaTimeLineIntent);
			bReturn = false;
		} else {
			bReturn = super.onKeyDown(keyCode, event);
		}

		return bReturn;
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_sina_timeline);

		initSlidingMenu();

		// 顶部左边按钮
		TopContentUtils.setTopLeftImageButtonOnClickListener(this, this, R.drawable.top_right_button, R.drawable.menu_list);
		// 顶部右边按钮
		TopContentUtils.setTopRightImageButtonOnClickListener(this, this, 0);
	}

	/**
	 * 
	 * @Title: initSlidingMenu
	 * @Description: 左右侧边栏初始化
	 */
	private void initSlidingMenu() {
		// Reuses the menu once it has been fetched from the base activity, so calling this again
		// only reapplies the settings.
		if (slidingMenu == null) {
			slidingMenu = getSlidingMenu();
		}

		// LEFT_RIGHT enables both a primary and a secondary menu, and full-screen touch lets a
		// swipe anywhere on the content open them.
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new SampleListFragmentLeft(OfficalBlogActivity.this)).commit();

		// The secondary menu layout must be set before the fragment transaction below, because
		// menu_frame_two comes from that layout.
		slidingMenu.setSecondaryMenu(R.layout.menu_frame_two);
		slidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame_two, new SampleListFragmentRight(OfficalBlogActivity.this)).commit();
	}

	@Override
	public void initData() {
		noDataImageView = (ImageView) findViewById(R.id.sina_timeLine_noData_imageView);

		sinaTimeLineLstView = (ListView) findViewById(R.id.sina_timeLine_listView);
		sinaTimeLineLstView.setOnScrollListener(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating against the list with attach set to false gives the footer list-style layout
		// params without adding it. addFooterView later wraps any adapter in a
		// HeaderViewListAdapter, which initSinaTimeLine relies on when it casts getAdapter().
		View bottomLayout = inflater.inflate(R.layout.bottom_more, sinaTimeLineLstView, false);

		sinaTimeLineLstView.addFooterView(bottomLayout);
		footText = (TextView) bottomLayout.findViewById(R.id.footText);
		footProgressBar = (ProgressBar) bottomLayout.findViewById(R.id.footProgressBar);

		moreLinearLayout = (LinearLayout) bottomLayout.findViewById(R.id.bottom_more_main_linearLayout);
		// The footer starts hidden. getMore shows it, and so does a failed later page.
		moreLinearLayout.setVisibility(View.GONE);
		moreLinearLayout.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.topTitleName);
		title.setText(R.string.more_official_blog_str);
		TopContentUtils.setTopLeftImageButtonOnClickListener(this, this);

		// The first request goes out with firstPageNum at 1.
		getSinaTimeLineData();
	}

	/**
	 * 微博列表数据初始化工作：ListView数据绑定
	 * 
	 * @param sinaTimeLineData
	 */
	private void initSinaTimeLine(SinaTimeLineData sinaTimeLineData) {
		// Parses timestamps written with day name, month name, time, zone and year, and reformats
		// them as yyyy-MM-dd HH:mm. Locale.US keeps English day and month names parseable whatever
		// the device locale is.
		SimpleDateFormat inputFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
		SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		SparseArray<String> listItemData;
		ArrayList<SinaStatusesData> listSinaTimeLine = sinaTimeLineData.getStatuses();
		SinaUserData userData;
		SinaRetweetedStatusesData sinaRetweetedStatusesData;
		if (listSinaTimeLine != null) {
			int listSize = listSinaTimeLine.size();
			// firstPageSize is fixed by the first page that brings a non-empty status list. Scroll
			// loading needs it to be at least 10, and the failure message compares it to 10.
			if (firstPageSize == 0) {
				firstPageSize = listSize;
			}

			if (listSize != 0) {
				noDataImageView.setVisibility(View.GONE);
				for (SinaStatusesData sinaStatusesData : listSinaTimeLine) {
					userData = sinaStatusesData.getUser();
					sinaRetweetedStatusesData = sinaStatusesData.getRetweeted_status();

					// Keys: 0 user name, 1 time, 2 text, 3 thumbnail URL, 4 location, 5 reposts, 6
					// comments, 7 and 8 blank longitude and latitude, 9 id, 10 retweet flag, 11
					// retweeted text, 12 avatar URL. getView reads the same keys.
					listItemData = new SparseArray<String>();
					listItemData.put(sinaTimeLineArrayItem_inInteger[0], userData.getScreen_name());

					// A timestamp that fails to parse gets a fixed display string instead, so the
					// row still has a time.
					try {
						listItemData.put(sinaTimeLineArrayItem_inInteger[1],
								outputFormat.format(inputFormat.parse(sinaStatusesData.getCreated_at())));
					} catch (ParseException e) {
						listItemData.put(sinaTimeLineArrayItem_inInteger[1], "2012-8-21 20:00");
						e.printStackTrace();
					}

					listItemData.put(sinaTimeLineArrayItem_inInteger[2], sinaStatusesData.getText());
					listItemData.put(sinaTimeLineArrayItem_inInteger[3], sinaStatusesData.getThumbnail_pic());
					listItemData.put(sinaTimeLineArrayItem_inInteger[4], userData.getLocation());
					// Empty or null counts are shown as "0".
					listItemData.put(
							sinaTimeLineArrayItem_inInteger[5],
							TextUtils.isEmpty(sinaStatusesData.getReposts_count()) ? "0" : sinaStatusesData
									.getReposts_count());
					listItemData.put(
							sinaTimeLineArrayItem_inInteger[6],
							TextUtils.isEmpty(sinaStatusesData.getComments_count()) ? "0" : sinaStatusesData
									.getComments_count());
					listItemData.put(sinaTimeLineArrayItem_inInteger[7], "");// 经度、纬度留空
					listItemData.put(sinaTimeLineArrayItem_inInteger[8], "");
					listItemData.put(sinaTimeLineArrayItem_inInteger[9], sinaStatusesData.getId());
					// Key 11 is set only when the flag is "1", and getView reads key 11 only under
					// that flag.
					listItemData.put(sinaTimeLineArrayItem_inInteger[10], sinaRetweetedStatusesData != null ? "1" : "0");
					if (sinaRetweetedStatusesData != null) {
						listItemData.put(sinaTimeLineArrayItem_inInteger[11], sinaRetweetedStatusesData.getText());
					}
					listItemData.put(sinaTimeLineArrayItem_inInteger[12], userData.getProfile_image_url());

					// Rows are appended, so sinaTimeLineList builds up across pages.
					sinaTimeLineList.add(listItemData);
				}

				HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) sinaTimeLineLstView.getAdapter();

				if (headerAdapter != null) {
					// The first page finds no adapter, because getAdapter returns null before
					// setAdapter, and creates one. Later pages pass the same growing list to
					// updateData, which recounts it and refreshes the view.
					TimeLineAdapter arrayAdapter = (TimeLineAdapter) headerAdapter.getWrappedAdapter();

					if (arrayAdapter == null) {
						sinaTimeLineLstView.setAdapter(new TimeLineAdapter(this, sinaTimeLineList));
					} else {
						arrayAdapter.updateData(sinaTimeLineList);
					}
				} else {
					sinaTimeLineLstView.setAdapter(new TimeLineAdapter(this, sinaTimeLineList));
				}
			} else {
				// An empty status list or a missing one is reported the same way as a failed
				// request.
				handler.sendEmptyMessage(OFFICALBLOGACTIVITY_GET_DATA_FAILED_MSG);
			}
		} else {
			handler.sendEmptyMessage(OFFICALBLOGACTIVITY_GET_DATA_FAILED_MSG);
		}
	}

	/**
	 * 
	 * @Title: getSinaTimeLineData
	 * @Description: 开始获取数据
	 */
	private void getSinaTimeLineData() {
		if (MyActivity.hasInternet(this)) {// 网络可用
			// Set before the request is sent and cleared in onResult, so onScrollStateChanged will
			// not start a second load in the meantime.
			bLoading = true;

			// The full-screen progress popup is shown only on the initial load; later pages use
			// the footer spinner.
			if (!bGetMore) {
				PopWindowUtiles.startPro(this, R.id.sina_timeLine_main_relativeLayout);
			}

			String dataStr;

			MyApp app = (MyApp) getApplicationContext();
			// With mServerBlogData at its initial true, an XML document carrying the session id
			// and the current page number is posted to the exchange endpoint.
			if (mServerBlogData) {
				StringBuffer sBuffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
				sBuffer.append("<officialweibo>\n<sessionid>");
				sBuffer.append(app.getmSessionId(this));
				sBuffer.append("</sessionid>\n");
				sBuffer.append("<page>");
				sBuffer.append(firstPageNum);
				sBuffer.append("</page>\n</officialweibo>");
				dataStr = sBuffer.toString();

				DataTransfer.sendDataAsync(dataStr,
						"http://203.0.113.10/travelservice/index.php/data_interface/exchange", this);
			} else {
				// The other branch asks the timeline API directly for 10 items per page with no
				// request body.
				dataStr = "https://api.weibo.com/2/statuses/user_timeline.json?source=YOUR_WEIBO_APP_KEY&count=10&page="
						+ firstPageNum;

				DataTransfer.sendDataAsync(null, dataStr, this);
			}
		} else {// 提示没有可用网络信息
			// 弹出对话框
			ScaleDialog scaleDialogNoNet = new ScaleDialog(this);
			scaleDialogNoNet.show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBackImageButton:// 左菜单
			slidingMenu.showMenu();
			break;
		case R.id.topRightImageButton:// 右菜单
			slidingMenu.showSecondaryMenu();
			break;
		case R.id.bottom_more_main_linearLayout:// 获取更多按钮
			getMore();
			break;
		}
	}

	/**
	 * Adapter over the shared row list. getCount returns the cached dataSize, so new rows appended
	 * to the list appear only after updateData recounts them.
	 */
	private class TimeLineAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<SparseArray<String>> list;
		private int dataSize;
		private LayoutInflater inflater;

		public TimeLineAdapter(Context context, ArrayList<SparseArray<String>> listData) {
			mContext = context;
			list = listData;
			// Snapshot of the size at construction; rows added later are not counted until
			// updateData runs.
			dataSize = listData.size();

			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		private void updateData(ArrayList<SparseArray<String>> updateData) {
			if (updateData != null) {
				list = updateData;
				dataSize = list.size();
				// Makes the ListView query getCount again and redraw with the new size.
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return dataSize;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// A new row is inflated and its child views are cached in a ViewHolder tag; recycled
			// rows reuse that holder and skip the lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = inflater.inflate(R.layout.listitem_sina_timeline, parent, false);
				viewHolder.title = (TextView) convertView.findViewById(R.id.listitem_sina_timeline_mainTitle_textView);
				viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.listitem_sina_timeline_time_textView);
				viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.listitem_sina_timeline_content_textView);
				viewHolder.infoImageView = (AsyncLoadImageView) convertView
						.findViewById(R.id.listitem_sina_timeline_image_imageView);
				viewHolder.avatarImageView = (AsyncLoadImageView) convertView
						.findViewById(R.id.listitem_sina_timeline_avatar_imageView);
				// Scale type and fade-in are set once per inflated row, and recycled rows keep
				// them.
				viewHolder.infoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewHolder.infoImageView.setmFadeInBitmap(true);
				viewHolder.avatarImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewHolder.avatarImageView.setmFadeInBitmap(true);
				viewHolder.addressTextView = (TextView) convertView.findViewById(R.id.listitem_sina_timeline_address_textView);

				viewHolder.forwardTextView = (TextView) convertView
						.findViewById(R.id.listitem_sina_timeline_forwarding_textView);
				viewHolder.commentTextView = (TextView) convertView.findViewById(R.id.listitem_sina_timeline_comment_textView);
				viewHolder.turnedRelativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.listitem_sina_timeline_content_turned_relativeLayout);
				viewHolder.turnedContentTextView = (TextView) convertView
						.findViewById(R.id.listitem_sina_timeline_content_turned_textView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.title.setText(list.get(position).get(sinaTimeLineArrayItem_inInteger[0]));// 用户名
			viewHolder.timeTextView.setText(list.get(position).get(sinaTimeLineArrayItem_inInteger[1]));// 时间
			// 微博内容
			if ("1".equals(list.get(position).get(sinaTimeLineArrayItem_inInteger[10]))) {// 转发微博
				viewHolder.contentTextView.setText(list.get(position).get(sinaTimeLineArrayItem_inInteger[11]));
				viewHolder.turnedContentTextView.setText(list.get(position).get(sinaTimeLineArrayItem_inInteger[2]));
				viewHolder.turnedRelativeLayout.setVisibility(View.VISIBLE);
			} else {// 原创微博
				viewHolder.contentTextView.setText(list.get(position).get(sinaTimeLineArrayItem_inInteger[2]));
				// The nested box must be hidden explicitly for original posts, because a recycled
				// row may still show it from an earlier retweet.
				viewHolder.turnedRelativeLayout.setVisibility(View.GONE);
			}

			viewHolder.addressTextView.setText(list.get(position).get(sinaTimeLineArrayItem_inInteger[4]));// 位置信息
			// The address view's tag holds a Location with the blank coordinates and the location
			// text for this row.
			Location location = new Location();
			// 位置对象
			location.latitude = list.get(position).get(sinaTimeLineArrayItem_inInteger[8]);
			location.longitude = list.get(position).get(sinaTimeLineArrayItem_inInteger[7]);
			location.content = list.get(position).get(sinaTimeLineArrayItem_inInteger[4]);
			viewHolder.addressTextView.setTag(location);

			viewHolder.forwardTextView.setText(list.get(position).get(sinaTimeLineArrayItem_inInteger[5]));// 转播
			viewHolder.commentTextView.setText(list.get(position).get(sinaTimeLineArrayItem_inInteger[6]));// 评论
			viewHolder.addressTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			viewHolder.infoImageView.setImage(list.get(position).get(sinaTimeLineArrayItem_inInteger[3]), 60, 2);// 要显示的图片
			// The thumbnail view is hidden when the row has no thumbnail URL, so rows without
			// images take no space.
			viewHolder.infoImageView.setVisibility(TextUtils.isEmpty(list.get(position).get(sinaTimeLineArrayItem_inInteger[3])) ? View.GONE : View.VISIBLE);
			viewHolder.infoImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			viewHolder.avatarImageView.setImage(list.get(position).get(sinaTimeLineArrayItem_inInteger[12]), 60, 2);// 头像

			return convertView;
		}

		private class ViewHolder {
			private TextView title, timeTextView, contentTextView;// 用户名|时间|微博内容
			private AsyncLoadImageView avatarImageView, infoImageView;// 头像|微博内容图
			private TextView addressTextView, forwardTextView, commentTextView;// 地址|转发|评论
			private RelativeLayout turnedRelativeLayout;
			private TextView turnedContentTextView;
		}

		/**
		 * Plain holder for the values stored on the address view's tag.
		 */
		private class Location {
			private String latitude, longitude, content;
		}

	}

	@Override
	public void onResult(String result) {
		// The disconnect sentinel closes the popup and passes null, so manageBlogData falls back
		// to the cached first page.
		if ("NET_UNCONNECTED".equals(result)) {
			handler.sendEmptyMessage(OFFICALBLOGACTIVITY_CLEAR_POPWINDOW_MSG);
			manageBlogData(null);
		} else {
			DefaultHandler dataHandler = new OfficalBlogHandler();
			// parseXml returns the handler, or null; on null no data is handled, and only the
			// popup is closed.
			dataHandler = XmlParseUtil.parseXml(result, dataHandler);
			if (dataHandler != null) {
				final OfficalBlogData weiboData = ((OfficalBlogHandler) dataHandler).getOfficalBlogData();
				// A res of "1" marks success; any other value is treated as no data and takes the
				// cache fallback.
				if ("1".equals(weiboData.getRes())) {
					manageBlogData(weiboData);
				} else {
					manageBlogData(null);
				}
			}

			handler.sendEmptyMessage(OFFICALBLOGACTIVITY_CLEAR_POPWINDOW_MSG);
		}
		// Cleared on every result path, success or failure, so the next scroll to the bottom can
		// request again.
		bLoading = false;
	}

	/**
	 * 
	 * @Title: manageBlogData
	 * @Description: 处理联网返回的数据
	 * @param weiboData
	 */
	private void manageBlogData(OfficalBlogData weiboData) {
		SinaTimeLineData sinaTimeLineData = null;
		final String weibodatafile = "sina.txt";
		String blogmsg;

		// With no fresh data, page 1 reads the cached file and later pages get an empty string.
		if (weiboData == null) {// 没有数据，缓存只用作第一页
			blogmsg = firstPageNum == 1 ? FileUpdateUtils.getFileContent(weibodatafile) : "";
		} else {
			blogmsg = weiboData.getWeiboresult();
		}

		if (TextUtils.isEmpty(blogmsg)) {
			blogmsg = "";
		} else if (weiboData != null) {// 缓存里存的是已解码的内容
			blogmsg = new String(Base64.decode(blogmsg));
		}

		// A payload containing the error tag is replaced by the cache, or by an empty string after
		// page 1. Otherwise fresh decoded JSON overwrites the cache file, on whichever page it
		// arrived.
		if (blogmsg.contains(ERROR_CODE_TAG)) {
			blogmsg = firstPageNum == 1 ? FileUpdateUtils.getFileContent(weibodatafile) : "";
		} else if (weiboData != null) {
			FileUpdateUtils.saveUpdateFile(weibodatafile, blogmsg);
		}

		// The disconnect sentinel text reaching here is handled as a failure and skips parsing.
		if ("NET_UNCONNECTED".equals(blogmsg)) {
			handler.sendEmptyMessage(OFFICALBLOGACTIVITY_GET_DATA_FAILED_MSG);
			if (!bGetMore) {
				handler.sendEmptyMessage(OFFICALBLOGACTIVITY_CLEAR_POPWINDOW_MSG);
			}
		} else {
			// TypeToken gives Gson the target type for the timeline object.
			Type listType = new TypeToken<SinaTimeLineData>() {
			}.getType();

			final Gson gson = new Gson();

			boolean bError = false;
			try {

				// Gson returns null for an empty string, so an empty payload is flagged as an
				// error here and not passed on.
				sinaTimeLineData = gson.fromJson(blogmsg, listType);

				if (sinaTimeLineData == null) {
					bError = true;
				}
			} catch (Throwable e) {
				sinaTimeLineData = null;
				bError = true;
			} finally {
				// The finally block does the posting, so exactly one outcome, failure or update,
				// is sent.
				if (bError) {
					handler.sendEmptyMessage(OFFICALBLOGACTIVITY_GET_DATA_FAILED_MSG);
					handler.sendEmptyMessage(OFFICALBLOGACTIVITY_CLEAR_POPWINDOW_MSG);
				} else {
					// The total is computed once, from the first parsed reply that carries it.
					// Example: total 25 gives remainder 5 and (25-5)/10+1 = 3 pages; total 30
					// gives 30/10 = 3.
					if (totalPage == 0) {
						// 计算总页数
						String totalNumberStr = sinaTimeLineData.getTotal_number();
						if (!TextUtils.isEmpty(totalNumberStr)) {
							int totalNumber = Integer.parseInt(totalNumberStr);
							int lastPageNum = totalNumber % 10;
							totalPage = lastPageNum == 0 ? totalNumber / 10 : (totalNumber - lastPageNum)
									/ 10 + 1;
						}
					}

					// The page number moves forward only after a successful parse, including
					// cached or empty pages, so a failed request retries the same page.
					firstPageNum++;

					// 通知处理数据
					Message msg = handler.obtainMessage();
					msg.what = OFFICALBLOGACTIVITY_UPDATE_MSG;
					msg.obj = sinaTimeLineData;
					handler.sendMessage(msg);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Auto-loads the next page only when the first page had at least 10 items, scrolling has
		// stopped, the last position is visible (the count includes the footer, so this is the
		// footer), the empty-state image is hidden and no request is pending.
		if (firstPageSize >= 10
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
				&& noDataImageView.getVisibility() != View.VISIBLE && !bLoading) {
			getMore();
		}
	}

	/**
	 * 
	 * @Title: getMore
	 * @Description: 加载更多
	 */
	private void getMore() {
		// Shows the footer spinner and marks later requests as load-more, so no full-screen popup
		// appears.
		bGetMore = true;
		footText.setText(R.string.pull_to_refresh_refreshing_label);
		footProgressBar.setVisibility(View.VISIBLE);
		moreLinearLayout.setVisibility(View.VISIBLE);

		getSinaTimeLineData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes any progress popup and records whether the right menu was open, so onResume can
		// restore it.
		PopWindowUtiles.stopPro(0);

		bRMenuShow = slidingMenu.isSecondaryMenuShowing();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reopens the right menu through the handler, so it happens after onResume returns.
		if (bRMenuShow) {
			handler.sendEmptyMessage(MSG_SHOWRIGHTMENU);
		}
	}
}
