/*
 * Shows server items as a waterfall list, filled first from XML cached in the database or from a
 * first network request. Pull-to-refresh and load-more send more requests, and mGetNetType records
 * which kind is in flight. onResult passes the reply to setFeed, which parses it with
 * FlowTagHandle and posts messages to mHandler, where items are added and maxId/minId updated. A
 * ManagerBmp thread polls every 500 ms, showing FileCache bitmaps for the current screen and its
 * neighbours and recycling the rest. The lifecycle methods toggle that thread's flags.
 */
package com.landalio.voice_assistant.waterfall_flow;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.data.FlowTag;
import com.landalio.voice_assistant.data.handler.FlowTagHandle;
import com.landalio.voice_assistant.database.BestInfoTable;
import com.landalio.voice_assistant.database.UooDataBaseHelper;
import com.landalio.voice_assistant.in.MyActivity;
import com.landalio.voice_assistant.utils.DataTransfer;
import com.landalio.voice_assistant.utils.DataTransferListener;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.ScaleDialog;
import com.landalio.voice_assistant.utils.TopContentUtils;
import com.landalio.voice_assistant.utils.XmlParseUtil;
import com.landalio.voice_assistant.views.LazyScrollView;
import com.landalio.voice_assistant.views.TryRefreshableView;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.helpers.DefaultHandler;

public class ContentActivity extends Activity implements InfosListLayoutInterface, DataTransferListener, TryRefreshableView.RefreshListener, View.OnClickListener {

	private TryRefreshableView refreshView;
	public Infos newsLeft = new Infos();
	public TextView newsLoadMore;
    public LazyScrollView scrollView;
    public InfosListLayout newsListLayout;
    public ProgressBar progressBarBig;
    public LinearLayout newsButtonPro;
    public InfosListAdapter listAdapter;
    public View selectedView;
    /**
     * 1 while a load-more request is in flight; the touch listener only fires when it is 0, so
     * repeated finger-ups send no duplicate requests.
     */
    public int flag = 0;
    public String newsLast = "";
	/**
	 * Item views grouped per screen by InfosListLayout.initScreenView; the outer index is compared
	 * with iIndex to pick which screens keep bitmaps.
	 */
	private List<List<View>> all_screen_view;
	private int iIndex;
	private ManagerBmp managerBmp;
	private int isFirstCreate = 1;
	public int isDetailBcak = 0;
	boolean thread_once_flag = true;
	private boolean initFlag = true;
	private MyApp mApp = null;
	/**
	 * Receives ManagerBmp's messages so view visibility changes on the UI thread: what 0 hides an
	 * item's progress bar once its image is set, what 1 shows it again after the image is freed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				ProgressBar proBar = (ProgressBar) msg.obj;
				proBar.setVisibility(View.INVISIBLE);
			} else if (1 == msg.what) {
				ProgressBar proBar = (ProgressBar) msg.obj;
				proBar.setVisibility(View.VISIBLE);
			}
		};
	};
	/**
	 * ordertype of the first and last item in totalflowTagList; refresh sends maxId as min_id and
	 * load-more sends minId as max_id, and a value of 0 is sent as an empty element.
	 */
	private int maxId = 0;
    private int minId = 0;
    private final int PRECOUNT = 20;
    
	public static final int MSG_ADDITEM = 2;

	public static final int MSG_RECEIVE_FAIL = 3;

	public static final int MSG_NOCONTENT = 4;
	
	public static final int MSG_NOUPDATA = 5;

	public static final int MSG_RESIGNIN_SUCCESS = 6;

	public static final int MSG_NETWORK_END = 7;

	public static final int MSG_REFRESH_CLOSE = 8;

	/** 没有更多的瀑布流数据  **/
	public static final int MSG_NOMORE = 1;
	
	/**
	 * Static, so it is shared by every instance and outlives the activity; init and refresh clear
	 * it before new items are appended.
	 */
	public static List<FlowTag> totalflowTagList = new ArrayList<FlowTag>();
	
	private int mGetNetType;
	/** 默认获取方式 **/
	public static final int GET_NET_TYPE_INIT = 0;
	/** 加载更多 **/
	public static final int GET_NET_TYPE_MORE = 1;
	/** 下拉刷新 **/
	public static final int GET_NET_TYPE_REFRESH = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.waterfall_flow_infos_content);

		TextView topTitleName = (TextView) findViewById(R.id.topTitleName);
		topTitleName.setText(this.getIntent().getStringExtra("name"));
		
		TopContentUtils.setTopLeftButtonOnClickListener(this, this, View.VISIBLE, View.VISIBLE);


		refreshView = (TryRefreshableView) findViewById(R.id.refreshWaterfall);
		newsListLayout = (InfosListLayout) findViewById(R.id.newsLeftLayout);
		scrollView = (LazyScrollView) findViewById(R.id.newsScrollview);
		//设置下拉刷新中要监听的ScrollView
		refreshView.sv = scrollView;
		refreshView.setRefreshListener(this);
		
		newsLoadMore = (TextView) findViewById(R.id.newsLoadMore);
		progressBarBig = (ProgressBar) findViewById(R.id.progressBarBig);
		newsButtonPro = (LinearLayout) findViewById(R.id.newsButtonPro);

		newsListLayout.setScrollView(scrollView);
		newsListLayout.setEvent(this);

		animation = AnimationUtils.loadAnimation(this, R.anim.gradually);

		setListener();
		mApp = (MyApp) getApplicationContext();
        mGetNetType = GET_NET_TYPE_INIT;
		//获取数据库数据
		String xmlString = getDatabaseData();
		// Cached XML is shown without saving it again and without a request; only an empty cache
		// triggers the first request.
		if(!TextUtils.isEmpty(xmlString)) {
			System.out.println("xmlString == " + xmlString);
			setFeed(xmlString, false);
			newsLoadMore.setVisibility(View.VISIBLE);
			progressBarBig.setVisibility(View.INVISIBLE);
		}else {//没有数据库数据，直接发请求
			sendPostBeautiful(maxId, 0,1,PRECOUNT);
		}

	}

	public void setListener() {
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Fires on finger-up only when no load-more is pending, the big progress bar is
				// hidden, and the bottom is reached: child height 2000, viewport 800, scrollY 1200
				// gives 2000 <= 2000.
				if (e.getAction() == MotionEvent.ACTION_UP && getFlag() == 0 && progressBarBig.getVisibility() == View.INVISIBLE) {
					View view = ((ScrollView) v).getChildAt(0);
					if (view.getMeasuredHeight() <= v.getScrollY()
							+ v.getHeight()) {
						newsLoadMore.setVisibility(View.VISIBLE);
						if (newsListLayout != null) {
							 mGetNetType = GET_NET_TYPE_MORE;
							sendPostBeautiful(0, minId,1,PRECOUNT);
						}
					}
				}
				// Returning false lets the ScrollView still handle the touch and keep scrolling.
				return false;
			}
		});
		newsLoadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGetNetType = GET_NET_TYPE_MORE;
				sendPostBeautiful(0, minId,1,PRECOUNT);
			}
		});

	}

	public String getNewsLast() {
		return newsLast;
	}

	public void setNewsLast(String newsLast) {
		this.newsLast = newsLast;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	Animation animation;

	protected void onResume() {
		super.onResume();
		// The first resume comes straight from onCreate and is skipped; later ones may come back
		// from a detail screen.
		if (isFirstCreate == 1) {
			isFirstCreate = 0;// 第一次创建时忽略
		} else if (isDetailBcak == 1) {
			isDetailBcak = 0;
			ImageView imgCover = (ImageView) selectedView
					.findViewById(R.id.news_cover);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		    alphaAnimation.setDuration(1500);
			alphaAnimation.setFillAfter(true);

			imgCover.startAnimation(alphaAnimation);
		}

		// Forces one ManagerBmp pass so images released in onStop are loaded again.
		if (managerBmp != null) {
			managerBmp.manaBmp_flag = true;// 重置状态
		}
	}

	protected void onStop() {
		super.onStop();
		if (managerBmp != null) {
			managerBmp.manaBmp_flag = false;// 重置状态
		}
		if (all_screen_view != null) {
			int iBeforPresentBmps = 0;
			// 追中每个浏览的bmp
			for (int i = 0; i < all_screen_view.size(); i++) {
				List<View> one_screen_view = all_screen_view.get(i);
				// Only the neighbouring screens are released; a hidden progress bar means the
				// image is shown, so the bitmap is recycled and the bar shown again for reload on
				// resume.
				if (iIndex - 1 == i || iIndex + 1 == i) {
					for (int j = 0; j < one_screen_view.size(); j++) {
						RelativeLayout rootView = (RelativeLayout) one_screen_view
								.get(j);
						ProgressBar proBar = (ProgressBar) rootView
								.findViewById(R.id.progressBar);
						InfoImageView imageView = (InfoImageView) rootView
								.findViewById(R.id.news_pic);
						if (proBar.getVisibility() == View.INVISIBLE) {
							Bitmap bmp = imageView.getBmp();
							imageView.setMyImageBitmap(null);
							proBar.setVisibility(View.VISIBLE);
							freeBmp(bmp);
						}
					}
				}
				iBeforPresentBmps += one_screen_view.size();
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		if (managerBmp != null) {
			// Clearing query_flag ends ManagerBmp's loop after its current sleep.
			managerBmp.query_flag = false;
			managerBmp.manaBmp_flag = false;
		}
		if (all_screen_view != null) {
			int iBeforPresentBmps = 0;
			// 追中每个浏览的bmp
			for (int i = 0; i < all_screen_view.size(); i++) {
				List<View> one_screen_view = all_screen_view.get(i);
				for (int j = 0; j < one_screen_view.size(); j++) {
					RelativeLayout rootView = (RelativeLayout) one_screen_view.get(j);
							InfoImageView imageView = (InfoImageView) rootView.findViewById(R.id.news_pic);
							Bitmap bmp = imageView.getBmp();
							imageView.setMyImageBitmap(null);
							freeBmp(bmp);
				}
				// 前10张之后的图片从磁盘缓存中清除
				if (iBeforPresentBmps >= 10) {
					for (int j = 0; j < one_screen_view.size(); j++) {
						RelativeLayout rootView = (RelativeLayout) one_screen_view.get(j);
						FileCache.getInstance().clearImgByImgUrl(rootView.getTag().toString());
					}
				}
				iBeforPresentBmps += one_screen_view.size();
			}
		}
	}

	/**
	 * 释放bmp
	 **/
	public void freeBmp(Bitmap bmp) {
		// Null or already recycled bitmaps are skipped, so callers can pass whatever the image
		// view held.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}

	@Override
	public void onCurChileCtrlScreen(int index, int direct, boolean initFlag) {
		// Called by InfosListLayout through setEvent when the current screen changes. The thread
		// is created lazily and recreated after a previous one has ended, for example after
		// onDestroy. A changed index requests one bitmap pass.
		int preIndex = iIndex;
		iIndex = index;
		// Stored for ManagerBmp, which re-reads the screen views on every loop while it is true.
		this.initFlag = initFlag;
		if (managerBmp == null || !managerBmp.isAlive()) {
			managerBmp = new ManagerBmp(handler);
			managerBmp.query_flag = true;
			managerBmp.manaBmp_flag = false;
			all_screen_view = newsListLayout.initScreenView();
			managerBmp.start();
		}
		if (preIndex != index) {
			managerBmp.manaBmp_flag = true;
		}
	}
	
	@Override
	public void onRefresh() {
		//判断是否有网络
    	if (MyActivity.hasInternet(this)) {
    		mGetNetType = GET_NET_TYPE_REFRESH;
    		sendPostBeautiful(maxId,0,1,PRECOUNT);
        } else {//无网络
        	// Without a network it shows the no-network dialog and closes the pull indicator, so
        	// the refresh does not stay open.
        	mHandler.sendEmptyMessage(MSG_NOCONTENT);
        	mHandler.sendEmptyMessage(MSG_REFRESH_CLOSE);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.topBackButton:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 请求美景网络接口 得到网络数据
	 */
	private void sendPostBeautiful(int min_id,int max_id,int page,int pagenum) {
		// Load-more swaps the footer text for a small progress view and sets flag 1; init and
		// refresh show the big progress bar instead. MSG_NETWORK_END undoes either.
		if (mGetNetType == GET_NET_TYPE_MORE) {
			newsLoadMore.setVisibility(View.INVISIBLE);
			newsButtonPro.setVisibility(View.VISIBLE);
			setFlag(1);
		} else {
			progressBarBig.setVisibility(View.VISIBLE);
		}
		MyApp app = (MyApp) getApplicationContext();
		String sessionID = app.getmSessionId(this);
		// Values of 0 or less become empty elements: sendPostBeautiful(0, 57, 1, 20) sends an
		// empty min_id and max_id 57.
		String sendparamString = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<suggestion_hot>\n"
				+"<sessionid>"+sessionID+"</sessionid>\n"
				+"<min_id>"+(min_id > 0 ? min_id : "")+"</min_id>\n"
				+"<max_id>"+(max_id > 0 ? max_id : "")+"</max_id>\n"
				+" <page>"+page+"</page>\n"
				+"<pagenum>"+pagenum+"</pagenum>\n"
				+"</suggestion_hot>";
		System.out.println("xml == "+sendparamString);
		// The reply comes back through onResult, since this activity is the DataTransferListener.
		DataTransfer.sendDataAsync(sendparamString, "http://203.0.113.10/travelservice/index.php/data_interface/exchange",this); 
	}
	
	@Override
	public void onResult(String result) {
		// Sent first so the progress views are reset whether or not the reply parses.
		mHandler.sendEmptyMessage(MSG_NETWORK_END);
		setFeed(result, true);
	}

	/**
	 * 得到XML数据填充瀑布流
	 * @param xmlString
	 * 		XML数据
	 * @param isNetData
	 * 		是否是网络数据，如果是网络数据，则应保存本地，如果不是，可以直接获取，因为已经有数据本地保存了
	 */
	public void setFeed(String xmlString, boolean isNetData) {
		// 关闭刷新中
		mHandler.sendEmptyMessage(MSG_REFRESH_CLOSE);
		if(!TextUtils.isEmpty(xmlString)) {
			// This sentinel reply means the request could not reach the server.
			if ("NET_UNCONNECTED".equals(xmlString)) {//为网络连接错误返回
				mHandler.sendEmptyMessage(MSG_RECEIVE_FAIL);
			} else {
				// Stays -1 except for load-more with items already loaded, where the last loaded
				// index is passed to the parser.
				int tMaxIndex = -1;
				//加载更多数据
				if (mGetNetType == GET_NET_TYPE_MORE && totalflowTagList != null && totalflowTagList.size() > 0) {
					//当加载更多数据时，有可能以前的数据与本次加载的数据有重复，此处从已经加载的数据末尾，重新解析数据，取得最后一条数据
					tMaxIndex = totalflowTagList.size() - 1;
				}
				DefaultHandler defaultHandler = new FlowTagHandle(tMaxIndex);
				defaultHandler = XmlParseUtil.parseXml(xmlString, defaultHandler);
				if (defaultHandler != null) {
					Message msg = new Message();
					// Result code 1 adds items, 111 (no new data) is ignored, and 103 or any other
					// code shows the failure toast. A null parse result posts nothing.
					if ("1".equals(((FlowTagHandle) defaultHandler).getRes())) {
						List<FlowTag> myList = ((FlowTagHandle) defaultHandler).getFeed();
						// xml保存到本地，只有网络返回的data才可以保存
						if (isNetData && (mGetNetType == GET_NET_TYPE_INIT || mGetNetType == GET_NET_TYPE_REFRESH)) {
							if (myList.size() > 0) {
								savaDatabaseData(xmlString);
							}
						}
						msg.obj = myList;
						msg.what = MSG_ADDITEM;
					} else if ("111".equals(((FlowTagHandle) defaultHandler).getRes())) {//没有数据
						msg.what = MSG_NOUPDATA;
					} else if ("103".equals(((FlowTagHandle) defaultHandler).getRes())) {//重新登录
						msg.what = MSG_RECEIVE_FAIL;
						
					} else {
						msg.what = MSG_RECEIVE_FAIL;
					}
					mHandler.sendMessage(msg);
				}
			}
		}
	}
	
	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADDITEM:// 添加listvew内容
				List<FlowTag> myList = (List<FlowTag>) msg.obj;
				if (myList == null) {
					return;
				}
				int listSize = myList.size();
				if (listSize <= 0) {
					return;
				}
				
				// newsLeft holds only the latest batch; the adapter is created once and fed from
				// it.
				if (newsLeft != null) {
					newsLeft.setNewsInfos(myList);
				}

				if (listAdapter == null) {
					listAdapter = new InfosListAdapter(
							ContentActivity.this, newsLeft.getNewsInfos());
				}

				if (newsLeft != null && newsLeft.getNewsInfos() != null) {
					// Init and refresh clear the layout and the static list and set the adapter
					// with true; load-more updates the adapter list and sets it with false.
					if (mGetNetType == GET_NET_TYPE_INIT || mGetNetType == GET_NET_TYPE_REFRESH) {
						newsListLayout.clearData();
						//清除数据
						totalflowTagList.clear();
						// 设置listview最新数据
						newsListLayout.setAdapter(listAdapter, true);
					} else {
						listAdapter.setList(newsLeft.getNewsInfos());
						listAdapter.notifyDataSetChanged();
						newsListLayout.setAdapter(listAdapter, false);
					}
					if (totalflowTagList != null) {
						totalflowTagList.addAll(myList);
						// Items with ordertype 120 down to 101 give maxId 120 and minId 101, so
						// the next load-more asks for max_id 101.
						maxId = totalflowTagList.get(0).getOrdertype();
			    		minId = totalflowTagList.get(totalflowTagList.size() - 1).getOrdertype();
			    		System.out.println("maxId =" + maxId);
			    		System.out.println("minId =" + minId);
					}
				}
				break;
			case MSG_RECEIVE_FAIL:
				Toast.makeText(ContentActivity.this, R.string.access_data_failed_str, Toast.LENGTH_LONG).show();
				break;
			case MSG_NETWORK_END://一次网络请求结束，不论是否成功
				if (mGetNetType == GET_NET_TYPE_MORE) {	
					newsButtonPro.setVisibility(View.INVISIBLE);
					newsLoadMore.setVisibility(View.VISIBLE);
					setFlag(0);
				} else {
					progressBarBig.setVisibility(View.INVISIBLE);
					newsLoadMore.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_NOUPDATA:
				break;
			case MSG_NOCONTENT://没有网络提示对话框
				ScaleDialog scaleDialogNoNet = new ScaleDialog(ContentActivity.this);
				scaleDialogNoNet.show();
				break;
			case MSG_REFRESH_CLOSE://关闭下拉刷新
				refreshView.finishRefresh();
				break;
			}
		}
	};
	
	/**
	 * 取得数据库数据
	 */
	private String getDatabaseData() {
		String xmlString = null;
		UooDataBaseHelper uooDataBaseHelper = new UooDataBaseHelper(ContentActivity.this);
		Cursor cursor = null;
		try {
			// Reads the CONTENT column of the stored row; any exception is swallowed and leaves
			// null, which makes onCreate request from the network.
			cursor = uooDataBaseHelper.getCursorByAId(
					"BESTSCENERY",
					"mostBeutiful");
			if (cursor != null && cursor.getCount() > 0) {
				xmlString = cursor.getString(cursor
						.getColumnIndex("CONTENT"));
			}
		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return xmlString;
	}
	
	/**
	 * 保存数据到数据库
	 * @param xmlString
	 * 			XML数据
	 */
	private void savaDatabaseData(String xmlString){

		System.out.println("savaDatabaseData == " + xmlString);
				if (!TextUtils.isEmpty(xmlString)) {
					BestInfoTable bestTable = new BestInfoTable();
					// Saved under the same aId that getDatabaseData reads, so the next start shows
					// this XML.
					bestTable.setaId("mostBeutiful");
					bestTable.setContent(xmlString);
					new UooDataBaseHelper(
							ContentActivity.this)
							.updateBestRecommendTable(
									bestTable, true);
				}
	}

	/**
	 * 处理图片加载  以及 释放ImageView  BMP  
	 * 加载 可充当  当前View 的左右的  view 的图片 以及当前的view的bmp 释放掉其它的bmp
	 */
	class ManagerBmp extends Thread {
		/**
		 * Set by the activity to request one pass; the loop clears it after each pass, so passes
		 * run only after a screen change, a resume or while initFlag is true.
		 */
		public boolean manaBmp_flag = false;// 查询已变化后bmp状态
		public boolean query_flag = true;// 查询
		public Handler handler;

		public ManagerBmp(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			Message msg = null;
			while (query_flag) {
				// While initFlag is true, the screen views are fetched again and a pass forced
				// every 500 ms.
				if (initFlag) {
					all_screen_view = newsListLayout.initScreenView();
					manaBmp_flag = true;
				}
				int iBeforPresentBmps = 0;
				// 显示 前/中/后 屏 加 ui更新
				for (int i = 0; manaBmp_flag && i < all_screen_view.size(); i++) {
					List<View> one_screen_view = all_screen_view.get(i);
					// With iIndex 2, screens 1, 2 and 3 get bitmaps from FileCache keyed by the
					// view tag; only views whose progress bar is still visible are filled.
					if ((iIndex - 1 == i) || (iIndex == i) || (iIndex + 1 == i)) {
						for (int j = 0; j < one_screen_view.size(); j++) {
							RelativeLayout rootView = (RelativeLayout) one_screen_view
									.get(j);
							ProgressBar proBar = (ProgressBar) rootView
									.findViewById(R.id.progressBar);
							InfoImageView imageView = (InfoImageView) rootView
									.findViewById(R.id.news_pic);
							if (proBar.getVisibility() == View.VISIBLE) {
								Bitmap bmp = FileCache.getInstance().getBmp(rootView.getTag().toString());
								if (bmp != null) {
									// 在内存中 显示
									imageView.setMyImageBitmap(bmp);
									msg = handler.obtainMessage();
									msg.what = 0;
									msg.obj = proBar;
									handler.sendMessage(msg);
								}
							}
						}
					} else {// 其它阴藏 不可见 / 返回键移来移去 size不固定
						for (int j = 0; j < one_screen_view.size(); j++) {
							RelativeLayout rootView = (RelativeLayout) one_screen_view
									.get(j);
							ProgressBar proBar = (ProgressBar) rootView
									.findViewById(R.id.progressBar);
							InfoImageView imageView = (InfoImageView) rootView
									.findViewById(R.id.news_pic);
							// Views on far screens that show an image lose their bitmap, which is
							// recycled, and message 1 shows their progress bar again.
							if (proBar.getVisibility() == View.INVISIBLE) {
								Bitmap bitmap = imageView.getBmp();
								imageView.setMyImageBitmap(null);
								freeBmp(bitmap);
								msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = proBar;
								handler.sendMessage(msg);
							}
						}
					}
					iBeforPresentBmps += one_screen_view.size();
				}

				manaBmp_flag = false;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
