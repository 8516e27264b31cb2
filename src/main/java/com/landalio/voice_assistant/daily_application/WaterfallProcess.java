/*
 * Shows a two-column "waterfall" of images that loads pages of image records from a remote XML
 * service, caches the first refreshed page in a local database, and lazily reloads or recycles
 * images as the user scrolls. The constructor lays out the columns and then either renders the
 * cached XML or starts a pull-to-refresh request. Network replies arrive in onResult, are parsed
 * in setFeed, and are posted as messages to the handler, which places each image in the currently
 * shortest column through AddImage. isRefresh and isLoadMore record which request is in flight,
 * and the handler clears both after every message it handles. totalflowTagList is shared
 * statically with ContentActivity so that ImageDetailActivity can open an item by its position.
 */
package com.landalio.voice_assistant.daily_application;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.data.FlowTag;
import com.landalio.voice_assistant.data.handler.FlowTagHandle;
import com.landalio.voice_assistant.database.BestInfoTable;
import com.landalio.voice_assistant.database.UooDataBaseHelper;
import com.landalio.voice_assistant.in.LoadMoreListener;
import com.landalio.voice_assistant.in.MyActivity;
import com.landalio.voice_assistant.picture.ui.ImageDetailActivity;
import com.landalio.voice_assistant.utils.DataTransfer;
import com.landalio.voice_assistant.utils.DataTransferListener;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.ScaleDialog;
import com.landalio.voice_assistant.utils.XmlParseUtil;
import com.landalio.voice_assistant.views.AsyncLoadImageView;
import com.landalio.voice_assistant.views.LazyScrollView;
import com.landalio.voice_assistant.views.TryRefreshableView;
import com.landalio.voice_assistant.waterfall_flow.ContentActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.xml.sax.helpers.DefaultHandler;

public class WaterfallProcess implements View.OnClickListener,
		DataTransferListener, TryRefreshableView.RefreshListener, LoadMoreListener{
	/**
	 * Message codes handled by the handler; MSG_NOMORE is also passed to finishMore to switch the
	 * footer to its "no more contents" text.
	 */
	public static final int MSG_NOMORE = 1;
	public static final int MSG_ADDITEM = 2;
	public static final int MSG_RECEIVE_FAIL = 3;
	public static final int MSG_NOCONTENT = 4;
	public static final int MSG_NOUPDATA = 5;
	public static final int MSG_RESIGNIN_SUCCESS = 6;

	private TryRefreshableView refreshView;
	/**
	 * Per-column child index of the lowest image currently loaded; -1 means the column has no
	 * image yet.
	 */
	private int[] bottomIndex;
	/**
	 * Per-column index of the last child added, so each value is one less than that column's child
	 * count; it starts at -1.
	 */
	private int[] lineIndex;
	private int scroll_height;
	private LazyScrollView waterfallScroll;
	private Activity mLandalioAndroid;
	
	// 旅游达人相关
	private ArrayList<LinearLayout> waterfallList;
	private LinearLayout waterfallContainer;
	private int column_height[];
	/**
	 * For each column, maps a child index to the column's cumulative image height at that child's
	 * bottom edge. The scroll listener compares these pixel values against the scroll offset.
	 */
	private SparseArray<Integer>[] pin_mark;
	/**
	 * Per-column index of the topmost image still loaded; images above it have been recycled.
	 */
	private int topIndex[];
	private SparseArray<View> viewSparseArray;
	private SparseArray<String> pins;
	
	private int padding_mid = 4;// 两张单元图之间的间距
	private int padding_width = 4;
	private int item_width;// 单个单元图的宽度
	private final int column_count = 2;// 单元图的列数
	private Display display;
	
	private int page_count = 12;// 每页的数量
	private int current_page = 1;// 当前页数
	private int range = 0;
	private int loaded_count = 0;//记录已加载图集数量
	
	private boolean isRefresh = false;//判断是否是刷新
	private boolean isLoadMore;//判断是否加载更多
	
	private int maxId;//图集最大旅行记录id,用来限制获取更新内容id范围
	private int minId;//图集最小旅行记录id,用来限制获取更多内容id范围

	private TextView mfooterViewText;
	private ProgressBar mfooterProssBar;
	
	private final int PRECOUNT = 15;//定义每次获取图集的数量
	
	/**
	 * The cached page is rendered with isRefresh false, so setFeed does not write it back to the
	 * database. Without cached content, it refreshes from the network when online, or shows the
	 * no-content dialog.
	 */
	public WaterfallProcess(Activity landalioAndroid, FinalBitmap mfb) {
		mLandalioAndroid = landalioAndroid;
		initData();
		initLayout();
		String result=setTable();
		if(!TextUtils.isEmpty(result)){
			setFeed(result);
		}else{
			if(MyActivity.hasInternet(mLandalioAndroid)){
				onRefresh();
			}else{
				handler.sendEmptyMessage(MSG_NOCONTENT);
			}			
		}
	}

	/**
	 * Also called on every refresh to reset the column state before the old views are removed.
	 * Example: a 480 px display with both paddings at 4 px gives (480 - 8 - 4) / 2 = 234 px per
	 * image. Clearing totalflowTagList empties the list shared with ContentActivity as well.
	 */
	private void initData() {	
		display = mLandalioAndroid.getWindowManager().getDefaultDisplay();
		padding_mid = mLandalioAndroid.getResources().getDimensionPixelSize(
				R.dimen.beautiful_padding_mid);
		padding_width = mLandalioAndroid.getResources().getDimensionPixelSize(
				R.dimen.beautiful_padding_leftorright);
		item_width = (display.getWidth() - padding_width * 2 - padding_mid * (column_count - 1))
				/ column_count;
		column_height = new int[column_count];
		viewSparseArray = new SparseArray<View>();
		pins = new SparseArray<String>();
		pin_mark = new SparseArray[column_count];
		lineIndex = new int[column_count];
		bottomIndex = new int[column_count];
		topIndex = new int[column_count];
		for (int i = 0; i < column_count; i++) {
			lineIndex[i] = -1;
			bottomIndex[i] = -1;
			pin_mark[i] = new SparseArray<Integer>();
		}
		current_page=1;
		maxId=0;
		minId=0;	
		totalflowTagList.clear();
	}
	
	/**
	 * Returns the cached XML reply stored under the key "mostBeutiful", or null when there is no
	 * row or the query throws.
	 */
	private String setTable(){
		UooDataBaseHelper mHelper=new UooDataBaseHelper(mLandalioAndroid);
		Cursor cur=null;
		String content=null;
		try{
			cur=mHelper.getCursorByAId("BESTSCENERY", "mostBeutiful");
			if(cur!=null){
				if(cur.getCount()>0){
					content=cur.getString(cur.getColumnIndex("CONTENT"));
				}
			}
		}catch (Exception e) {
		}finally{
			if(cur!=null){
				cur.close();
			}
		}
		return content;
	}

	/**
	 * Builds the XML request and sends it asynchronously, with this object as the listener that
	 * receives the reply in onResult. An id of zero or less is sent as an empty element. onRefresh
	 * sends min_id 0, and onMore sends minId as max_id, which asks for records older than the
	 * smallest id already shown.
	 */
	private void sendPostBeautiful(String sessionid, int min_id, int max_id,
			int page, int pagenumber) {

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
		sb.append("<suggestion_hot>\n");
		sb.append("<sessionid>").append(sessionid).append("</sessionid>\n");
		if (min_id <= 0) {
			sb.append("<min_id>").append("").append("</min_id>\n");
		} else {
			sb.append("<min_id>").append(min_id).append("</min_id>\n");
		}
		if (max_id <= 0) {
			sb.append("<max_id>").append("").append("</max_id>\n");
		} else {
			sb.append("<max_id>").append(max_id).append("</max_id>\n");
		}
		sb.append(" <page>").append(page).append("</page>\n");
		sb.append("<pagenum>").append(pagenumber).append("</pagenum>\n");
		sb.append("</suggestion_hot>");
		String content = sb.toString();
		String urlString = "http://203.0.113.10/travelservice/index.php/data_interface/exchange";
		DataTransfer.sendDataAsync(content, urlString, this);

	}

	/**
	 * 控制旅游达人视图的显示
	 * 
	 * @param flag
	 *            true:有内容，false：无内容
	 */
	public void setVisibel(boolean flag) {
		// Does nothing if called before initLayout has found the refresh view.
		if (refreshView != null) {
			if (flag) {
				mLandalioAndroid.findViewById(R.id.beautiful_noData_imageView).setVisibility(
						View.GONE);
				refreshView.setVisibility(View.VISIBLE);
			} else {
				refreshView.setVisibility(View.GONE);
				mLandalioAndroid.findViewById(R.id.beautiful_noData_imageView).setVisibility(
						View.VISIBLE);
			}
		}

	}
	
	/**
	 * Caches the footer views that onMore and finishMore update; the footer starts on the "load
	 * more" text.
	 */
	private void addMore(){
		mfooterViewText=(TextView) mLandalioAndroid.findViewById(R.id.footText);
		mfooterViewText.setText(R.string.loadmore);
		mfooterProssBar=(ProgressBar) mLandalioAndroid.findViewById(R.id.footProgressBar);
	}

	// 图集布局
	private void initLayout() {

		refreshView = (TryRefreshableView) mLandalioAndroid
				.findViewById(R.id.refreshWaterfall);
		waterfallScroll = (LazyScrollView) mLandalioAndroid
				.findViewById(R.id.waterfall_scroll);
		addMore();
		// The refresh view is given the scroll view directly, so it can judge when a pull-down
		// gesture should start a refresh.
		refreshView.sv = waterfallScroll;
		refreshView.setRefreshListener(this);
		range = waterfallScroll.computeVerticalScrollRange();
		waterfallScroll.getView();
		waterfallContainer = (LinearLayout) mLandalioAndroid
				.findViewById(R.id.waterfall_container);
		waterfallScroll
				.setOnScrollListener(new LazyScrollView.OnScrollListener() {

					@Override
					public void onAutoScroll(int l, int t, int oldl, int oldt) {
						// The viewport height is read lazily on the first scroll event, because
						// the view may not be measured yet when the listener is installed.
						if (scroll_height == 0) {
							scroll_height = waterfallScroll.getMeasuredHeight();
						}
						// When the offset grows, the view is scrolling toward the bottom. Work
						// only starts once the offset passes two viewport heights, so the first
						// screens are never recycled.
						if (t > oldt) { // 向上移动
							if (t > 2 * scroll_height) { // 内容超过2个屏高度
								for (int i = 0; i < column_count; i++) {
									LinearLayout waterfall_items = waterfallList
											.get(i);
									// Reloads the next image below the loaded window if its bottom
									// edge lies within three viewport heights below the offset.
									// Math.min keeps the index at or below the last child in the
									// column. Example: with an 800 px viewport and t = 2000, an
									// image whose bottom is at 4400 or higher up is reloaded.
									if (pin_mark[i].size() > 0
											&& lineIndex[i] != -1
											&& bottomIndex[i] != -1
											&& pin_mark[i]
													.get(Math.min(
															bottomIndex[i] + 1,
															lineIndex[i])) <= 3
													* scroll_height + t) {
										View viewItem = waterfall_items
												.getChildAt(Math.min(
														bottomIndex[i] + 1,
														lineIndex[i]));
										AsyncLoadImageView itemImageView = null;
										if (viewItem != null) {
											itemImageView = (AsyncLoadImageView) viewItem
													.getTag();
										}
										if (itemImageView != null) {
											itemImageView.Reload();
											bottomIndex[i] = Math.min(
													bottomIndex[i] + 1,
													lineIndex[i]);
										}
									}
									// Recycles the top loaded image once its bottom edge is more
									// than two viewport heights above the offset, then moves
									// topIndex down by one. With an 800 px viewport and t = 2000,
									// that means a bottom edge above 400.
									if (pin_mark[i].size() > 0
											&& pin_mark[i] != null
											&& pin_mark[i].get(topIndex[i]) != null
											&& pin_mark[i].get(topIndex[i]) < t
													- 2 * scroll_height) {
										int top_index = topIndex[i];
										topIndex[i]++;
										View viewItem = waterfall_items
												.getChildAt(top_index);
										AsyncLoadImageView itemImageView = null;
										if (viewItem != null) {
											itemImageView = (AsyncLoadImageView) viewItem
													.getTag();
										}
										if (itemImageView != null) {
											itemImageView.recycle();
										}
									}
								}
							}

						} else if (t > 2 * scroll_height) {
							// 向下移动
							for (int i = 0; i < column_count; i++) {
								LinearLayout waterfall_items = waterfallList
										.get(i);
								View viewItem2 = waterfall_items
										.getChildAt(bottomIndex[i]);
								AsyncLoadImageView itemImageView2 = null;
								if (viewItem2 != null) {
									itemImageView2 = (AsyncLoadImageView) viewItem2
											.getTag();
								}
								// Scrolling back up reverses the window: the lowest loaded image
								// is recycled if it now lies more than three viewports below the
								// offset.
								if (pin_mark[i].size() > 0
										&& bottomIndex[i] != -1
										&& pin_mark[i].get(bottomIndex[i]) > 3
												* scroll_height + t) {
									if (itemImageView2 != null) {
										itemImageView2.recycle();
										bottomIndex[i]--;
									}
								}
								// The image just above topIndex is reloaded when its bottom edge
								// is no more than two viewports above the offset. Math.max keeps
								// the index from going below 0.
								if (pin_mark[i].size() > 0
										&& pin_mark[i]
												.get(Math.max(
														topIndex[i] - 1, 0)) >= t
												- 2 * scroll_height) {
									View viewItem = waterfall_items
											.getChildAt(Math.max(
													topIndex[i] - 1, 0));
									AsyncLoadImageView itemImageView = null;
									if (viewItem != null) {
										itemImageView = (AsyncLoadImageView) viewItem
												.getTag();
									}
									if (itemImageView != null) {
										itemImageView.Reload();
										topIndex[i] = Math
												.max(topIndex[i] - 1, 0);
									}
								}

							}
						}
					}

					@Override
					public void onTop() {
						Log.d("LazyScroll", "Scroll to top");

					}

					@Override
					public void onScroll() {
						System.out.println("------------>onScroll start ");

					}

					@Override
					public void onBottom() {
						// Reaching the bottom of the scroll view triggers the next page load;
						// onMore ignores the call while an earlier load is still pending.
						onMore();
					}
				});
		// Each column is exactly item_width wide, with half the gap as right padding; AddImage
		// picks among these layouts by index.
		waterfallList = new ArrayList<LinearLayout>();
		for (int i = 0; i < column_count; i++) {
			LinearLayout itemLayout = new LinearLayout(mLandalioAndroid);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					item_width, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayout.setPadding(0, 0, padding_mid / 2, 0);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(param);
			waterfallList.add(itemLayout);
			waterfallContainer.addView(itemLayout);
		}
	}

	// 获取数组中最小值的小标
	private int getMinIndex(int mArr[]) {
		int minIndex = 0;
		int mLenght = mArr.length;
		for (int i = 0; i < mLenght; i++) {
			if (mArr[i] < mArr[minIndex]) {
				minIndex = i;
			}
		}
		return minIndex;
	}

	/**
	 * itemNumber is the 1-based running count of loaded images. It becomes the view id and the
	 * feed's flowId, which onClick converts back to a list position. The height keeps the image's
	 * aspect ratio at the column width: a 600×400 image in a 234 px column gets 400 × 234 / 600 =
	 * 156 px.
	 */
	private void AddImage(FlowTag feed, int row, int itemNumber) {
		LayoutInflater itemLayoutInflater = LayoutInflater.from(mLandalioAndroid);
		View itemView = itemLayoutInflater.inflate(R.layout.image_item, null);
		// 单个图片约束
		itemView.setPadding(0, 0, 0, padding_width);
		// 获取图片控件
		AsyncLoadImageView item = (AsyncLoadImageView) itemView
				.findViewById(R.id.itemView);
		item.setScaleType(ImageView.ScaleType.FIT_XY);
		// onClick depends on this chain of tags: the item view's tag is the image view, and the
		// image view's tag is the FlowTag.
		itemView.setTag(item);
		int itemHeight = (feed.getItemHeight() * item_width)
				/ feed.getItemWidth();

		ViewGroup.LayoutParams lp = item.getLayoutParams();
		lp.height = itemHeight;
		lp.width = item_width;
		item.setLayoutParams(lp);
		item.setImage(feed.getFileName(), item_width, 0);
		item.setId(itemNumber);
		itemView.setId(itemNumber);
		item.setTag(feed);
		feed.setFlowId(itemNumber);
		itemView.setOnClickListener(this);
		int columnIndex = getMinIndex(column_height);
		LinearLayout waterfall_item = waterfallList.get(columnIndex);
		waterfall_item.addView(itemView);
		if (itemView != null) {
			// Column heights count only image heights, not the bottom padding. pin_mark records
			// the new bottom edge for the scroll window, and the new child starts out as the
			// loaded bottom of its column.
			column_height[columnIndex] = column_height[columnIndex]
					+ itemHeight;
			pins.put(item.getId(), feed.getFileName());
			viewSparseArray.put(item.getId(), item);
			itemView.setVisibility(View.VISIBLE);
			lineIndex[columnIndex] += 1;
			pin_mark[columnIndex].put(lineIndex[columnIndex],
					column_height[columnIndex]);
			bottomIndex[columnIndex] = lineIndex[columnIndex];
		}
	}
	

	@Override
	public void onClick(View view) {
		Object object = view.getTag();
		if (object instanceof AsyncLoadImageView) {
			AsyncLoadImageView iv = (AsyncLoadImageView) object;
			FlowTag feed = (FlowTag) iv.getTag();
			Intent intent = new Intent(mLandalioAndroid,
					ImageDetailActivity.class);
			// flowId starts at 1 while list positions start at 0. This works because images are
			// added in the same order as totalflowTagList, and a refresh clears both together.
			int position = feed.getFlowId()-1;
			intent.putExtra(ImageDetailActivity.EXTRA_IMAGE, position);
			if (intent != null) {
				mLandalioAndroid.startActivity(intent);
			}
		}
	}

	@Override
	public void onResult(String result) {
		// 解析收到的内容并提交
		setFeed(result);
	}

	
	/**
	 * The same list object that ContentActivity exposes, so clearing or adding here changes what
	 * the image browser reads.
	 */
	public static List<FlowTag> totalflowTagList=ContentActivity.totalflowTagList;// 图片浏览页读取的列表
	
	/**
	 * Turns a raw reply into a handler message. Result code "1" carries the parsed list. "111"
	 * becomes MSG_NOUPDATA, which the handler treats as no-op except for its common cleanup. Every
	 * other code becomes a failure toast. Only a non-empty refreshed page is written to the
	 * database, and that is what the constructor shows on the next launch.
	 */
	public void setFeed(String result){
		if (!TextUtils.isEmpty(result)) {
			if ("NET_UNCONNECTED".equals(result)) {
				handler.sendEmptyMessage(MSG_RECEIVE_FAIL);
			} else {
				DefaultHandler flow_handler = new FlowTagHandle();// xml解析
				flow_handler = XmlParseUtil.parseXml(result, flow_handler);
				if (flow_handler != null) {
					Message msg = new Message();
					if ("1".equals(((FlowTagHandle) flow_handler).getRes())) {
						List<FlowTag> flowTag = ((FlowTagHandle) flow_handler).getFeed();
						msg.obj=flowTag;						
						if(!flowTag.isEmpty()&&isRefresh){
							BestInfoTable bestTable=new BestInfoTable();
							bestTable.setaId("mostBeutiful");
							bestTable.setContent(result);
							UooDataBaseHelper mHelper=new UooDataBaseHelper(mLandalioAndroid);
							mHelper.updateBestRecommendTable(bestTable,true);
						}
						msg.what = MSG_ADDITEM;
					} else if ("111".equals(((FlowTagHandle) flow_handler).getRes())) {
						msg.what = MSG_NOUPDATA;
					} else if ("103".equals(((FlowTagHandle) flow_handler)
									.getRes())) {
						msg.what = MSG_RECEIVE_FAIL;
					} else { // 当前服务器不可用
						msg.what = MSG_RECEIVE_FAIL;
					}
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * A Handler created with no Looper runs handleMessage on the thread that built this object, so
	 * view changes happen there and not on the network callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean isNoMore=false;
			switch (msg.what) {				
			case MSG_RECEIVE_FAIL:
				Toast.makeText(mLandalioAndroid, R.string.access_data_failed_str,
						Toast.LENGTH_LONG).show();
				break;
			case MSG_ADDITEM:				
				List<FlowTag> content = (List<FlowTag>) msg.obj;
				// Breaking out of the switch still runs the flag reset and footer update below it.
				if(content==null){
					break;
				}
				int size=content.size();
				if(size<=0){
					// An empty page ends paging only for a load-more request. That is the only
					// case where the footer shows "no more contents".
					if(isLoadMore){//判断是否是加载更多发现已经没有数据                     	
						isNoMore=true;
					}
					break;
				}
				// A refresh discards all current images and column bookkeeping, so the new page is
				// laid out from the top of both columns.
				if(isRefresh){//判断是否是刷新
					totalflowTagList.clear();
					loaded_count = 0;
					int waterfallListSize = waterfallList.size();
					if (size > 0) {
						initData();
						for (int i = 0; i < waterfallListSize; i++) {
							waterfallList.get(i).removeAllViews();
						}
					}
				}
				totalflowTagList.addAll(content);
				// Records the first and last ordertype of the page. onMore later uses minId as the
				// upper bound for older records.
				maxId=content.get(0).getOrdertype();
				minId=content.get(content.size()-1).getOrdertype();
				for (int i = 0; i < size; i++) {
					// loaded_count keeps increasing across pages, so view ids and flowIds stay
					// unique and match list positions plus one.
					loaded_count = loaded_count + 1;
					AddImage(content.get(i),
							(int) Math.ceil((double) loaded_count / column_count),
							loaded_count);
				}							
				break;
			case MSG_NOCONTENT:
				ScaleDialog mDialog = new ScaleDialog(mLandalioAndroid);// 创建自定义dialog类
				mDialog.show();// 显示dialog
				break;
			default:
				break;
			}
			// Runs after every message, so any reply ends both the refresh spinner and the
			// load-more state.
			isRefresh=false;
			isLoadMore=false;			
			refreshView.finishRefresh();
			finishMore((isNoMore==true)?MSG_NOMORE:0);
		}
	};

	//下拉刷新
	@Override
	public void onRefresh() {
		if(MyActivity.hasInternet(mLandalioAndroid)){
			// Resets paging so the request asks for the newest page with no id bounds. isRefresh
			// tells the handler to replace the content instead of appending to it.
			current_page=1;
			maxId=0;
			minId=0;
			MyApp mApplication=(MyApp)mLandalioAndroid.getApplication();
			sendPostBeautiful(mApplication.getmSessionId(mLandalioAndroid), maxId, 0, 1, PRECOUNT);
			isRefresh=true;
		}else{
			handler.sendEmptyMessage(MSG_NOCONTENT);
		}		
	}
	
	/**
	 * Always hides the footer progress bar. Passing MSG_NOMORE shows the end-of-list text; any
	 * other value restores "load more".
	 */
	private void finishMore(int type){		
		if(mfooterProssBar!=null)
			mfooterProssBar.setVisibility(View.GONE);
		switch (type) {
		case MSG_NOMORE:
			if(mfooterViewText!=null)
				mfooterViewText.setText(R.string.noMoreContents);
			break;

		default:
			if(mfooterViewText!=null)
				mfooterViewText.setText(R.string.loadmore);
			break;
		}		
	}

	//加载更多
	@Override
	public void onMore() {
		// Guards against overlapping requests while the footer shows "loading". The flag is
		// cleared only when the handler processes a reply.
		if (isLoadMore) {// 上一次加载更多尚未返回
			return;
		}
		mfooterProssBar.setVisibility(View.VISIBLE);
		mfooterViewText.setText(R.string.loading);
		isLoadMore=true;
		if(totalflowTagList.size()>=0){
			if(MyActivity.hasInternet(mLandalioAndroid)){
				MyApp mApplication=(MyApp)mLandalioAndroid.getApplication();
				sendPostBeautiful(mApplication.getmSessionId(mLandalioAndroid), 0,minId,1, PRECOUNT);				
			}else{
				handler.sendEmptyMessage(MSG_NOCONTENT);
			}			
		}
	}
}
