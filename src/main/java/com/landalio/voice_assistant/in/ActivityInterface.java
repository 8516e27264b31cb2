/*
 * Shared constants and a setup contract for activities. The string keys name Intent extras, the
 * int codes are Handler message kinds, and implementers supply initView and initData.
 */
package com.landalio.voice_assistant.in;

public interface ActivityInterface {
	/**
	 * Intent extra keys. MoreWebViewActivity reads the page address it opens from the CONTENT
	 * extra.
	 */
	public static final String POSITION="position";
	public static final String PATH="paths";
	public static final String TYPE="type";
	public static final String ID="id";
	public static final String TITLE="title";
	public static final String KEY="key";
	public static final String CONTENT="content";
	public static final String NAME="name";
	
	public static final  int MSG_NOCHANGE=-1;//数据没有发生改变
	/**
	 * Message codes are distinct values from -1 to 23, so one Handler switch can tell them apart.
	 * MoreWebViewActivity handles SUCCESS, the three share codes and SHARE_EMAIL.
	 */
	public static final int MSG_SUCCESS=1;
	public static final int MSG_FAIL=2;
	public static final int MSG_NONET=3;
	public static final int MSG_NULLDATA=4;
	public static final int MSG_NOMORE=5;
	public static final int MSG_SURE = 6;
	public static final int MSG_CANCEL=7;
	public static final int MSG_FINDPASSWORD=8;
	public static final int MSG_SETPASSWORDQUESTION=9;
	public static final int MSG_SCORLL_TO_Y=10;
	public static final int MSG_CHANGEPASSWORD=11;
	public static final int MSG_SETALERTBALANCE=12;
	public static final int MSG_INPUTCHANGE=13;
	public static final int MSG_EXIT = 14;
	public static final int MSG_DISMISS = 15;
	public static final int MSG_SHARE_SINA=16;
	public static final int MSG_SHARE_TENCENT=17;
	public static final int MSG_SHARE_MIRCO=18;
	public static final int MSG_END=19;
	public static final int MSG_GETADRESS=20;
	public static final int MSG_GETLOACATION=21;
	public static final int MSG_SHOWRIGHTMENU=22;
	public static final int MSG_SHARE_EMAIL=23;



	public void initView();//findViewById中需要使用的 view
	public void initData();//需要显示的数据
}
