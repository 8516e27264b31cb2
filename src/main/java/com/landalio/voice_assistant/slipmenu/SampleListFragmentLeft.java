/*
 * Builds a sliding side menu as a list fragment whose entries live in a static list shared by
 * every instance. On first use the list is filled from menu XML cached in the local database or,
 * when nothing is cached, from five built-in entries. While no server list has been applied,
 * creating the view posts a request; the XML reply comes back through onResult, is parsed, cached
 * when its length differs, and passed through a Handler that replaces the list and gives each
 * entry a type and icons by matching its display name. A click routes on the entry's type to an
 * activity, or only closes the menu when that activity is already the host. The host context must
 * be a BaseActivity, because several paths cast it to close the sliding menu.
 */
package com.landalio.voice_assistant.slipmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.adapter.MenuAdapter;
import com.landalio.voice_assistant.daily_application.BeautifulActivity;
import com.landalio.voice_assistant.daily_application.DailyApplicationActivity;
import com.landalio.voice_assistant.daily_application.DecostWapShowActivity;
import com.landalio.voice_assistant.daily_application.MessageWapShowActivity;
import com.landalio.voice_assistant.data.MenuData;
import com.landalio.voice_assistant.data.handler.LeftmeuHandler;
import com.landalio.voice_assistant.database.BestInfoTable;
import com.landalio.voice_assistant.database.UooDataBaseHelper;
import com.landalio.voice_assistant.in.MyActivity;
import com.landalio.voice_assistant.keywords_analyse.KeyWordsAnalyseActivity;
import com.landalio.voice_assistant.left_menu.OfficalBlogActivity;
import com.landalio.voice_assistant.utils.DataTransfer;
import com.landalio.voice_assistant.utils.DataTransferListener;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.XmlParseUtil;
import com.landalio.voice_assistant.waterfall_flow.ContentActivity;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.helpers.DefaultHandler;

public class SampleListFragmentLeft extends ListFragment implements DataTransferListener{
	private static final String LEFT_MENU_TYPE_HOME = "home";
	private static final String LEFT_MENU_TYPE_IMAGE = "image";
	private static final String LEFT_MENU_TYPE_PREFERENTIAL = "preferential";
	private static final String LEFT_MENU_TYPE_BLOG = "blog";
	private static final String LEFT_MENU_TYPE_TOOLS = "daily_tool"; // 日常应用
	private static final String LEFT_MENU_TYPE_TRAFFIC = "traffic_tool"; // 交通信息
	private static final String LEFT_MENU_TYPE_LIFE = "lift_service"; // 生活服务
	private static final String LEFT_MENU_TYPE_CULTURE = "cultural_tool";
	private static final String LEFT_MENU_TYPE_ARDER = "leisure_tool"; // 休闲娱乐
	private static final String LEFT_MENU_TYPE_NETWORK = "network_tool";
	private static final String LEFT_MENU_TYPE_EXPONENT = "exponent";
	private static final String LEFT_MENU_TYPE_EXPONENT_LOCAL = "helper_index";
	/**
	 * Static, so the selected row survives the fragment being recreated; onResume reapplies it to
	 * the adapter and onDestroyView resets it to 0.
	 */
	private static int currentPosition;
	/**
	 * Shared by all instances: onActivityCreated fills it only while it is empty, so a later
	 * fragment reuses whatever the first one or the Handler left in it.
	 */
	private static List<MenuData> mMenuList = new ArrayList<MenuData>() ;
	/**
	 * Becomes true once the Handler applies a non-empty server list; after that onCreateView stops
	 * requesting the menu for the rest of the process.
	 */
	private static boolean IsGetMenuList = false ; 
	/**
	 * Length of the cached XML read at startup, compared with each network reply's length; for
	 * example, a 512-character cache and a 512-character reply mean the reply is not saved, even
	 * if its content differs.
	 */
	private static int mMenuListDataSize = 0 ;
	private MenuAdapter adapter;
	private Context mContext;
	private Bitmap leftBitmap;
	public SampleListFragmentLeft() {}

	public SampleListFragmentLeft(Context context) {
		this.mContext = context;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When the system recreates the fragment through the no-arg constructor, mContext is still
		// null, so the host activity stands in for it.
		if(mContext == null){// restored by the system through the no-arg constructor
			mContext = getActivity();
		}
		View view =  inflater.inflate(R.layout.list, null);
		// The background is decoded and rotated by 180 degrees once per instance; a recreated view
		// reuses the rotated bitmap, and the final argument true turns on filtering during the
		// transform.
		if(leftBitmap == null){
			Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.menu_bg);  
			int width = bitmapOrg.getWidth();
			int height = bitmapOrg.getHeight();
			Matrix matrix = new Matrix();
			matrix.postRotate(180);
			leftBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true); 
		}
		if(mContext != null){
			view.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), leftBitmap)); 
		}
        // Runs on every view creation until a server list has been applied, so the request repeats
        // if earlier replies were empty, unparsable or never arrived.
        if(!IsGetMenuList){
        	submitData() ;
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// adapter is null until onActivityCreated has run; when it exists, the remembered
		// selection is redrawn and the host's sliding menu is closed back to the content.
		if(adapter!=null&&mContext!=null){
			adapter.setSelectItem(currentPosition);
			adapter.notifyDataSetChanged();
			((BaseActivity) mContext).getSlidingMenu().showContent();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		currentPosition = 0 ;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(mContext!=null){

			// Only the first instance to find the list empty fills it. A cached XML is parsed with
			// isNetWork false, so it is never written back, and its entries arrive later through
			// the Handler. In the meantime the adapter below is built on the list as it stands.
			if (mMenuList.size() <= 0) {
				String xmlString = getDatabaseData() ;
				if(!TextUtils.isEmpty(xmlString)){
					mMenuListDataSize = xmlString.length() ;
					DataAnalysis(xmlString , false) ;					
				}else{
					// 首页
					MenuData dataHome = new MenuData();
					dataHome.setName(mContext.getString(R.string.left_menu_home));
					dataHome.setResId(R.drawable.left_menu_first_page_button);
					dataHome.setSelectResId(R.drawable.left_menu_first_page_pressed);
					dataHome.setType(LEFT_MENU_TYPE_HOME);
					mMenuList.add(dataHome) ;

					//美图
					MenuData dataImage = new MenuData();
					dataImage.setName(mContext.getString(R.string.left_menu_image));
					dataImage.setResId(R.drawable.left_menu_photo_normal);
					dataImage.setSelectResId(R.drawable.left_menu_photo_click);
					dataImage.setType(LEFT_MENU_TYPE_IMAGE);
					mMenuList.add(dataImage) ;

					//优惠
					MenuData dataPreferential  = new MenuData();
					dataPreferential.setName(mContext.getString(R.string.left_menu_preferential));
					dataPreferential.setResId(R.drawable.left_menu_decost);
					dataPreferential.setSelectResId(R.drawable.left_menu_decost_pressed);
					dataPreferential.setType(LEFT_MENU_TYPE_PREFERENTIAL);
					mMenuList.add(dataPreferential) ;

					//日常
					MenuData dataTools = new MenuData();
					dataTools.setName(mContext.getString(R.string.left_menu_tools));
					dataTools.setResId(R.drawable.left_menu_daily_tools_button);
					dataTools.setSelectResId(R.drawable.left_menu_daily_tools_pressed);
					dataTools.setType(LEFT_MENU_TYPE_TOOLS);
					mMenuList.add(dataTools) ;

					MenuData dataExponent = new MenuData();
					dataExponent.setName(mContext.getString(R.string.left_menu_exponent));
					dataExponent.setResId(R.drawable.left_menu_message_button);
					dataExponent.setSelectResId(R.drawable.left_menu_message_pressed);
					dataExponent.setType(LEFT_MENU_TYPE_EXPONENT);
					mMenuList.add(dataExponent) ;
				}
			}
			// Built after the Handler message from a cached parse has been queued; that message is
			// handled only after this callback returns, so the Handler finds the adapter non-null.
			adapter = new MenuAdapter(mContext, mMenuList , true);
			setListAdapter(adapter);
		}
	}


	@Override
	public void onListItemClick(ListView parent, View view, int position, long id) {
		super.onListItemClick(parent, view, position, id);
		if (mContext != null){
			// getChildAt indexes the rows currently laid out, so each child index is compared with
			// the clicked position as it stands to pick the highlighted background.
			int count = parent.getCount();
			for (int i = 0; i < count; i++) {
				View v = parent.getChildAt(i);
				if (v != null) {
					if (position == i) {
						v.setBackgroundResource(R.drawable.menu_list_on);
					} else {
						v.setBackgroundColor(Color.TRANSPARENT);
					}
				}
			}
			currentPosition = position;
			// Routing uses the type stored on the entry; the name is forwarded as the "name" extra
			// so the target screen can show it.
			String itemType = mMenuList.get(position).getType();
			String itemName = mMenuList.get(position).getName();
			// Each branch follows one pattern: if the host is already the matching activity only
			// the menu is closed, otherwise a new activity is started from the host.
			if(itemType.equals(LEFT_MENU_TYPE_HOME)){
				if(mContext instanceof KeyWordsAnalyseActivity){
					((BaseActivity)mContext).getSlidingMenu().showContent();
				}else{
					Intent intent = new Intent(mContext, KeyWordsAnalyseActivity.class);
					mContext.startActivity(intent);
				}
			}else if(itemType.equals(LEFT_MENU_TYPE_IMAGE)){
				if(mContext instanceof BeautifulActivity){
					((BaseActivity)mContext).getSlidingMenu().showContent();
				}else{
					Intent intent = new Intent(mContext, ContentActivity.class);
					intent.putExtra("name", itemName) ;
					mContext.startActivity(intent);
				}
			}else if(itemType.equals(LEFT_MENU_TYPE_PREFERENTIAL)){
				if(mContext instanceof DecostWapShowActivity){
					((BaseActivity)mContext).getSlidingMenu().showContent();
				}else{
					Intent intent = new Intent(mContext, DecostWapShowActivity.class);
					intent.putExtra("name", itemName) ;
					intent.setAction("com.landalio.voice_assistant.leftmenu.decost");
					intent.putExtra("content", "http://203.0.113.10/travelservice/index.php/audiohelper_html/discount_html");
					mContext.startActivity(intent);				}
			}else if(itemType.equals(LEFT_MENU_TYPE_TOOLS)
					||itemType.equals(LEFT_MENU_TYPE_TRAFFIC)
					||itemType.equals(LEFT_MENU_TYPE_LIFE)
					||itemType.equals(LEFT_MENU_TYPE_CULTURE)
					||itemType.equals(LEFT_MENU_TYPE_ARDER)
					||itemType.equals(LEFT_MENU_TYPE_NETWORK)
					||itemType.equals(LEFT_MENU_TYPE_EXPONENT_LOCAL)){
				// All tool categories and the local helper type share one screen and are told
				// apart only by the "type" extra; no host check is made, so every click starts a
				// new activity.
				Intent intent = new Intent(mContext, DailyApplicationActivity.class);
				intent.putExtra("name", itemName) ;
				intent.putExtra("type", itemType);
				mContext.startActivity(intent);	
			}else if(itemType.equals(LEFT_MENU_TYPE_EXPONENT)){
				if(mContext instanceof MessageWapShowActivity){
					((BaseActivity)mContext).getSlidingMenu().showContent();
				}else{
					Intent intent = new Intent(mContext, MessageWapShowActivity.class);
					intent.putExtra("name", itemName) ;
					intent.setAction("com.landalio.voice_assistant.leftmenu.message");
					intent.putExtra("content", "http://203.0.113.10/travelservice/index.php/audiohelper_html/entertainmentbagua_html/");
					mContext.startActivity(intent);
				}
			}else if(itemType.equals(LEFT_MENU_TYPE_BLOG)){
				if(mContext instanceof OfficalBlogActivity){
					((BaseActivity)mContext).getSlidingMenu().showContent();
				}else{
					Intent intent = new Intent(mContext, OfficalBlogActivity.class);
					mContext.startActivity(intent);				
				}
			}	
			// Runs after whichever activity was started, so the adapter's selected item always
			// follows the last click.
			adapter.setSelectItem(position);
			adapter.notifyDataSetChanged();
		}
	}

	

	@Override
	public void onResult(String result) {
		System.out.println("paramString===" + result);
		// An empty or null reply is ignored and the menu keeps its current entries.
		if(!TextUtils.isEmpty(result)){
			DataAnalysis(result , true) ;
		}
	}

	// 解析数据
	private void DataAnalysis(String xml , boolean isNetWork){
		// parseXml returns the handler or null; on null, or when the parsed list is empty, nothing
		// is posted and the menu stays as it was.
		DefaultHandler defaultHandler = new LeftmeuHandler();
		defaultHandler = XmlParseUtil.parseXml(xml, defaultHandler);
		if (defaultHandler != null) {	
     		ArrayList<MenuData> leftmeuDataList = ((LeftmeuHandler)defaultHandler).getLeftmeuDataList();
			if(leftmeuDataList != null&&leftmeuDataList.size()>0){
				if(isNetWork){
					// Only network replies are cached, and only when their length differs from the
					// cached text read at startup; when no cache existed the stored length is 0,
					// so any non-empty reply is saved.
					if(mMenuListDataSize != xml.length()){
						savaDatabaseData(xml);					
					}
				}
				// The parsed list is passed as the message object, so the list change and the
				// adapter refresh run on the thread whose Looper the handler was bound to when the
				// fragment was built, not on the thread that called onResult.
				Message msg=handler.obtainMessage();
				msg.obj = leftmeuDataList ;
				handler.sendMessage(msg); 
			}
	    }
	}

	//获取数据
	public void submitData() {
		// Without a connection no request is sent, and the menu stays on cached or built-in
		// entries.
		if (MyActivity.hasInternet(mContext)) {
			MyApp app = (MyApp) ((Activity)mContext).getApplication();
			// The request body carries the session id from the application object and an empty
			// version element.
			StringBuffer sBuffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
			sBuffer.append("<leftmeu>\n<sessionid>");
			sBuffer.append(app.getmSessionId(mContext));
			sBuffer.append("</sessionid>");
			sBuffer.append("<ver>");
			sBuffer.append("</ver>");
			sBuffer.append("</leftmeu>");
			// The reply is delivered to onResult because this fragment is passed as the
			// DataTransferListener.
			DataTransfer.sendDataAsyncByFinalHttp(sBuffer.toString(),
					"http://203.0.113.10/travelservice/index.php/data_interface/exchange", SampleListFragmentLeft.this);
		}
	}
	
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
		   ArrayList<MenuData> myList = (ArrayList<MenuData>) msg.obj;
		    if(myList!=null&&myList.size()>0){
		    	// Setting the flag here, not when the request is sent, means only a successfully
		    	// applied list stops further requests from onCreateView.
		    	IsGetMenuList = true ;
		    	mMenuList.clear() ;
				mMenuList.addAll(myList) ;
				// Server entries are matched to local behaviour by comparing their names with
				// string resources. An entry whose name matches none of these keeps the type and
				// icons the parser gave it, and is routed only if that type equals one of the
				// constants.
				String menuName_homePage = mContext.getString(R.string.left_menu_home);
				String menuName_image = mContext.getString(R.string.left_menu_image);
				String menuName_preferential  = mContext.getString(R.string.left_menu_preferential);
				String menuName_help = mContext.getString(R.string.left_menu_exponent);
				String menuName_traffic = mContext.getString(R.string.left_menu_traffic);	 // 交通
				String menuName_life = mContext.getString(R.string.left_menu_life); // 生活
				String menuName_culture = mContext.getString(R.string.left_menu_culture);
				String menuName_arder = mContext.getString(R.string.left_menu_arder); // 休闲娱乐
				String menuName_network  = mContext.getString(R.string.left_menu_network);
				for (int i = 0 ; i < mMenuList.size() ; i++){
					MenuData tItem = mMenuList.get(i) ;
					String tName = tItem.getName() ;
					// Matched home entries get the left_menu_first_page icon, while the built-in
					// fallback uses left_menu_first_page_button.
					if(tName.equals(menuName_homePage)){
						mMenuList.get(i).setType(LEFT_MENU_TYPE_HOME);
						mMenuList.get(i).setResId(R.drawable.left_menu_first_page);
						mMenuList.get(i).setSelectResId(R.drawable.left_menu_first_page_pressed);	
					}else if(tName.equals(menuName_image)){
						mMenuList.get(i).setType(LEFT_MENU_TYPE_IMAGE);
						mMenuList.get(i).setResId(R.drawable.left_menu_photo_normal);
						mMenuList.get(i).setSelectResId(R.drawable.left_menu_photo_click);			
					}else if(tName.equals(menuName_preferential)){
						mMenuList.get(i).setType(LEFT_MENU_TYPE_PREFERENTIAL);
						mMenuList.get(i).setResId(R.drawable.left_menu_decost);
						mMenuList.get(i).setSelectResId(R.drawable.left_menu_decost_pressed);
					}else if(tName.equals(menuName_help)){
						// The help entry's server type decides its target: "web" opens the web
						// message screen, and any other value sends it to DailyApplicationActivity
						// as the local helper type.
						if(tItem.getType().equals("web")){
							mMenuList.get(i).setType(LEFT_MENU_TYPE_EXPONENT);
						}else{
							mMenuList.get(i).setType(LEFT_MENU_TYPE_EXPONENT_LOCAL);
						}
						mMenuList.get(i).setResId(R.drawable.left_menu_message);
						mMenuList.get(i).setSelectResId(R.drawable.left_menu_message_pressed);
					}else if(tName.equals(menuName_traffic)){
						mMenuList.get(i).setType(LEFT_MENU_TYPE_TRAFFIC);
						mMenuList.get(i).setResId(R.drawable.left_menu_traffic_normal);
						mMenuList.get(i).setSelectResId(R.drawable.left_menu_traffic_onclick);
					}else if(tName.equals(menuName_life)){
						mMenuList.get(i).setType(LEFT_MENU_TYPE_LIFE);
						mMenuList.get(i).setResId(R.drawable.left_menu_life_normal);
						mMenuList.get(i).setSelectResId(R.drawable.left_menu_life_onclick);			
					}else if(tName.equals(menuName_culture)){
						mMenuList.get(i).setType(LEFT_MENU_TYPE_CULTURE);
						mMenuList.get(i).setResId(R.drawable.left_menu_culture_normal);
						mMenuList.get(i).setSelectResId(R.drawable.left_menu_culture_onclick);
					}else if(tName.equals(menuName_arder)){
						mMenuList.get(i).setType(LEFT_MENU_TYPE_ARDER);
						mMenuList.get(i).setResId(R.drawable.left_menu_arder_normal);
						mMenuList.get(i).setSelectResId(R.drawable.left_menu_arder_onclick);
					}else if(tName.equals(menuName_network)){
						mMenuList.get(i).setType(LEFT_MENU_TYPE_NETWORK);
						mMenuList.get(i).setResId(R.drawable.left_menu_network_normal);
						mMenuList.get(i).setSelectResId(R.drawable.left_menu_network_onclick);			
					}
				}
				// The adapter gets the same static list object, so later changes to mMenuList
				// reach it after the next notifyDataSetChanged.
				adapter.setListData(mMenuList);
				adapter.notifyDataSetChanged();
		    }
		}	
	};	
	
	private String getDatabaseData(){
		// Reads the CONTENT column of the record keyed "menuLeft". Any exception is swallowed and
		// null is returned, which makes onActivityCreated use the built-in entries, and the cursor
		// is closed in every case.
		UooDataBaseHelper uooDataBaseHelper = new UooDataBaseHelper(mContext);
		Cursor cursor = null;
		String xmlString = null;
		try {	
			cursor = uooDataBaseHelper.getCursorByAId("BESTSCENERY", "menuLeft");
			if (cursor != null && cursor.getCount() > 0) {
				xmlString = cursor.getString(cursor.getColumnIndex("CONTENT"));
			} 
	   } catch (Exception e) {												
   		} finally {
		if (cursor != null) {
			cursor.close();
        }								
	   }
	 return xmlString ;
	}
	
	private void savaDatabaseData(String xmlString){
		System.out.println("savaDatabaseData == "+xmlString) ;
	    // Writes under the same "menuLeft" key that getDatabaseData reads, so the next first
	    // creation starts from this reply.
	    if(!TextUtils.isEmpty(xmlString)){
		    BestInfoTable bestTable = new BestInfoTable() ;
		    bestTable.setaId("menuLeft") ;
		    bestTable.setContent(xmlString) ;
		    UooDataBaseHelper uooDataBaseHelper = new UooDataBaseHelper(mContext);
		    uooDataBaseHelper.updateBestRecommendTable(bestTable, true) ;
		}
	}
}
