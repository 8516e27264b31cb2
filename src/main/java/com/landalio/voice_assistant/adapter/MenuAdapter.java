/*
 * Builds the rows of a left or right menu from MenuData and highlights the row at selectItem. A
 * left menu starts with the selection in the static leftselectItem. In the right menu, row 2 shows
 * the login title whenever LoginActivity.loginData is null. Each icon comes from a drawable
 * resource when resId is non-zero, using the selected variant on the highlighted row; otherwise it
 * is loaded from icon_url.
 */
package com.landalio.voice_assistant.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.data.MenuData;
import com.landalio.voice_assistant.user.LoginActivity;
import com.landalio.voice_assistant.views.AsyncLoadImageView;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends ArrayAdapter<MenuData> {
	private Context mContext;
	private List<MenuData> list = new ArrayList<MenuData>();
	/**
	 * Only one row is highlighted. A change made through setSelectItem shows when the rows are
	 * next drawn.
	 */
	private	int selectItem = 0;
	private Resources res;
	private boolean isLeftMenu;
	/**
	 * Static, so it is shared by every instance; only the constructor reads it.
	 */
	public static int leftselectItem = 0;

	public MenuAdapter(Context context, List<MenuData> nameList,boolean isleft) {
		super(context, 0, nameList);
		list = nameList;
		mContext = context;
		res = mContext.getResources();
		if(isleft){
			selectItem = leftselectItem;
		}
		isLeftMenu = isleft;
	}
	
	public void setSelectItem(int item){
		this.selectItem = item;
	}
	/**
	 * getCount and getItem read the new list.
	 */
	public void setListData(List<MenuData> alist){
		list = alist;
		
	}
	public int getCount() {
		return list.size();
	}
	public MenuData getItem(int position) {
		return list.get(position);
	}

	/**
	 * super.getPosition searches the list passed to the constructor, not one set later through
	 * setListData.
	 */
	public int getPosition(MenuData item) {
		return super.getPosition(item);
	}
	   private class ContentHolder{
		    private TextView itemContent;
		    private AsyncLoadImageView ivIcon;
	    }
	
	
    public View getView(int position, View convertView, ViewGroup parent) {
		ContentHolder ch;

		// A recycled row reuses its holder from the tag and skips inflation.
		if (convertView == null) {
			ch = new ContentHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_left_menu_item, null);
			ch.itemContent = (TextView) convertView.findViewById(R.id.listitem_left_menu_item_themtextView);
			ch.ivIcon = (AsyncLoadImageView) convertView.findViewById(R.id.ivIcon);
			convertView.setTag(ch);
		} else {
			ch = (ContentHolder) convertView.getTag();
		}
		
		// Both branches set a background, because a recycled row would otherwise keep its old
		// highlight.
		if(position==selectItem){
			convertView.setBackgroundResource(R.drawable.menu_list_on);
		}
		else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		MenuData item = getItem(position);
		boolean isLogIn = false;
		if(!isLeftMenu){
			if(position == 2){
				if(LoginActivity.loginData == null){
					isLogIn = true;
				}
			}
		}
		if(isLogIn){
			ch.itemContent.setText(R.string.user_login_title_str);
		}else {
			ch.itemContent.setText(item.getName());
		}
		
		ch.ivIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		ch.ivIcon.setmFadeInBitmap(true);
		int resId = item.getResId();
		// A resId of 0 means no local drawable, so the icon is loaded from its URL at the size of
		// view_re_size_four_rr.
		if(resId!=0){
			ch.ivIcon.setBackgroundResource(position==selectItem?item.getSelectResId():resId);
		}else {
			ch.ivIcon.setImage(item.getIcon_url(), (int)mContext.getResources().getDimension(R.dimen.view_re_size_four_rr), AsyncLoadImageView.ASY_NORMAL_IMAGE_TYPE);
		}
		return convertView;
	}
    
  
}
