/*
 * Runs the assistant's main conversation screen. Typed or spoken text is first matched locally by
 * KeyWordsAnalysis. A recognised command code either acts at once (call, SMS, route map, music,
 * settings screens) or falls back to posting the text to the server, whose XML answer manangeData
 * then dispatches. Every utterance and reply becomes a SparseArray row in the static dataList;
 * drawCanvas appends rows, optionally reads them aloud, and ServerAdapter renders them. Worker
 * threads, network callbacks, the speech recogniser and dialogs all report back through one
 * Handler, so most UI changes happen in handleMessage.
 */
package com.landalio.voice_assistant.keywords_analyse;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.iflytek.speech.SynthesizerPlayer;
import com.slidingmenu.lib.SlidingMenu;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.daily_application.BeautifulActivity;
import com.landalio.voice_assistant.daily_application.CommenWapShowActivity;
import com.landalio.voice_assistant.daily_application.DailyApplicationActivity;
import com.landalio.voice_assistant.daily_application.DecostWapShowActivity;
import com.landalio.voice_assistant.daily_application.FortuneTellingActivity;
import com.landalio.voice_assistant.daily_application.PhoneWapShowActivity;
import com.landalio.voice_assistant.data.LoginData;
import com.landalio.voice_assistant.data.MusicData;
import com.landalio.voice_assistant.data.TootListData;
import com.landalio.voice_assistant.data.VoiceQuestionData;
import com.landalio.voice_assistant.data.handler.AudioHandler;
import com.landalio.voice_assistant.data.handler.AudioHandler.AudioData;
import com.landalio.voice_assistant.data.handler.RoutelineHandler;
import com.landalio.voice_assistant.data.handler.RoutelineHandler.RoutelineData;
import com.landalio.voice_assistant.data.handler.SmsSendHandler;
import com.landalio.voice_assistant.data.handler.SmsSendHandler.SmsData;
import com.landalio.voice_assistant.data.handler.ValidToolListHandler;
import com.landalio.voice_assistant.data.handler.VoiceQuestionHandler;
import com.landalio.voice_assistant.database.UooDataBaseHelper;
import com.landalio.voice_assistant.in.ActivityInterface;
import com.landalio.voice_assistant.in.MyActivity;
import com.landalio.voice_assistant.left_menu.OfficalBlogActivity;
import com.landalio.voice_assistant.main.AboutFunActivity;
import com.landalio.voice_assistant.main.Foreach;
import com.landalio.voice_assistant.main.HelpActivity;
import com.landalio.voice_assistant.main.SplashProcess;
import com.landalio.voice_assistant.routemap.RouteMapActivity;
import com.landalio.voice_assistant.share.ShareToActivity;
import com.landalio.voice_assistant.slipmenu.BaseActivity;
import com.landalio.voice_assistant.slipmenu.SampleListFragmentLeft;
import com.landalio.voice_assistant.slipmenu.SampleListFragmentRight;
import com.landalio.voice_assistant.user.ChangePasswordActivity;
import com.landalio.voice_assistant.user.LoginActivity;
import com.landalio.voice_assistant.user.SynServiceActivity;
import com.landalio.voice_assistant.utils.AES_DE;
import com.landalio.voice_assistant.utils.Base64;
import com.landalio.voice_assistant.utils.Constant;
import com.landalio.voice_assistant.utils.DataTransfer;
import com.landalio.voice_assistant.utils.DataTransferListener;
import com.landalio.voice_assistant.utils.KeyWordsAnalysis;
import com.landalio.voice_assistant.utils.KeyWordsAnalysis.WordsBean;
import com.landalio.voice_assistant.utils.MapUtils;
import com.landalio.voice_assistant.utils.MusicService;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.PopWindowUtiles;
import com.landalio.voice_assistant.utils.ScaleDialog;
import com.landalio.voice_assistant.utils.StringUtil;
import com.landalio.voice_assistant.utils.ToolsUtil;
import com.landalio.voice_assistant.utils.TopContentUtils;
import com.landalio.voice_assistant.utils.XmlParseUtil;
import com.landalio.voice_assistant.views.LinearLayoutForListView;
import com.landalio.voice_assistant.wmqtt.PushService;
import com.almefen.kdxf.TextToVoiceOption;
import com.almefen.kdxf.VoiceProces;
import com.almefen.kdxf.VoiceToTextOption;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Suppresses the unchecked warnings raised where handleMessage casts Message.obj to
 * ArrayList<AudioData>.
 */
@SuppressWarnings("unchecked")
public class KeyWordsAnalyseActivity extends BaseActivity implements
		ActivityInterface, OnClickListener, DataTransferListener {

	/**
	 * Handler message codes; each value selects one branch of handleMessage. Some are also handed
	 * to ScaleDialog as button result codes (EXIT_APP_OK, EXIT_APP_CANCEL, LOGOUT_MSG,
	 * CHANGEPASSWORD_CONFIRM_MSG, CONFIRM_CLEARCACHE_MSG), so a dialog's buttons post them back to
	 * this same handler.
	 */
	private static final int LOGOUT_MSG = 1;
	private static final int SEARCH_SOUND_MSG = 2;
	private static final int MAKE_CALL_MSG = 3;
	private static final int SEND_SMS_MSG = 4;
	private static final int CLEAR_POPWIN_MSG = 5;
	private static final int GETDATA_SUCCESS_MSG = 6;
	private static final int GETDATA_FAILED_MSG = 7;
	private static final int GET_LOCATION_MSG = 8;
	private static final int GET_ADDRESSINFO_MSG = 9;
	private static final int GETDATA_FROM_SERVER_MSG = 10;
	private static final int PLAY_AUDIO_MSG = 11;
	private static final int PLAY_VIDEO_MSG = 12;
	private static final int EXIT_APP_OK = 13;
	private static final int EXIT_APP_CANCEL = 14;
	private static final int EXIT_SYSTEM_MSG = 15;
	private static final int MANAGE_PROCCESS_DATA_MSG = 16;
	private static final int SHOW_WEBVIEW_MSG = 17;
	private static final int DISMISS_CLIPBOARD_MSG = 18;
	private static final int SHOW_RSLIDINGMENU_MSG = 19;
	private static final int SHOW_WEBVIEW_ANIMATION_MSG = 20;
	private static final int SCROLL_BOTTOM_MSG = 21;
	private static final int LOGOUT_SUCCESS_MSG = 22;
	private static final int LOGOUT_FAILED_MSG = 23;
	private static final int CHANGEPASSWORD_CONFIRM_MSG = 24;
	private static final int CONFIRM_CLEARCACHE_MSG = 25;
	private static final int GET_DAILYINFO_SUCCESS_MSG = 26;
	private static final int SIGNIN_FAILED_MSG = 27;
	private static final int GETDATA_NETWORK_FAILED_MSG = 28;
	private static final int GETDATA_DATA_ANALYZE_FAILED_MSG = 29;
	private static final int GETDATA_DATA_RETURN_FAILED_MSG = 30;
	private static final int SEND_ROUTELINE_MSG = 31;
	/**
	 * Name of the private preferences file and the key inside it that hold the silence toggle;
	 * initVocieData reads the flag and onPause writes it back.
	 */
	private static final String XML_NAME_STR = "sound";
	private static final String XML_SILENCE_STR = "silence";
	/**
	 * Conversation rows shared with ServerAdapter. The list is static, so it outlives this
	 * activity instance; initData uses bDrawOnce to decide whether to clear it and greet or only
	 * re-render it. Each row is keyed by indices of dataArray_iIntegers: 0 text, 1 stopped flag, 2
	 * user-entry flag, 3 shows play controls, 4 media source (Uri or AudioData), 5 the bound row
	 * View, 6 HTML flag, 8 optional title.
	 */
	private static ArrayList<SparseArray<Object>> dataList = new ArrayList<SparseArray<Object>>();
	private Animation enterAnimation;
	private static final int DURATION_TIME = 600;
	/**
	 * Static toggle flipped on every initData. The first creation clears the rows and posts the
	 * greeting, the next creation only rebuilds the list from the existing rows, and the cycle
	 * then repeats.
	 */
	private static boolean bDrawOnce;
	private LinearLayout soundMainLinLayout;
	private LinearLayout handWritingMainLinearLayout;
	private EditText handWritingEditText;
	/**
	 * When true, playSound skips text-to-speech entirely; the value is restored from preferences
	 * at start-up.
	 */
	private boolean bSilence;
	private ImageButton silenceImageButton;
	private SharedPreferences.Editor editor;
	private LinearLayoutForListView serverListView;
	private ScrollView serverScrollView;
	private Button sendButton;
	/**
	 * Set by mCompletionListener when a track finishes. While it is false, a start request for the
	 * source already loaded resumes that source instead of reloading it.
	 */
	private boolean bComplete;
	private MusicService musicService;
	/**
	 * Filled on the first open_app answer by getAllApps and then reused for every later app
	 * lookup.
	 */
	private List<PackageInfo> listPackageInfos;

	private SlidingMenu slidingMenu;
	private SampleListFragmentLeft leftSampleListFragment;
	private SampleListFragmentRight sampleListFragmentRight;
	private KeyWordsAnalysis keyWordsAnalysis;
	/**
	 * Boxed keys for the row slots. Index i always holds the value i, so dataArray_iIntegers[4] is
	 * simply key 4 of a row SparseArray.
	 */
	private Integer[] dataArray_iIntegers = new Integer[] { 0, 1, 2, 3, 4, 5,
			6, 7, 8 };
	private boolean bRMenuShow;
	private SynthesizerPlayer mSynthesizerPlayer = null;
	/**
	 * tempAction records which server request is outstanding so onResult can route the reply. Only
	 * one request is tracked at a time, so a request issued before the previous reply arrives
	 * overwrites it.
	 */
	private final int ACTION_GETSERVER_KEYWORDS = 1;
	private final int ACTION_GETDAILYINFO = 2;
	private int tempAction;
	/**
	 * Daily tool list fetched from the server by queryApplicationSever. While it is empty, tool
	 * commands trigger that fetch; once it is filled, openDailyTools uses it directly.
	 */
	private List<TootListData> toolList = new ArrayList<TootListData>();
	private String processedStr;
	/**
	 * Name of the tool most recently asked for, matched against toolList entries by exact equality
	 * in openDailyTools.
	 */
	private String tempDailyName;
	/**
	 * musicContentStr is a format string taking singer, song name and a state word; startStr and
	 * stopStr are the state words swapped inside row text whenever playback toggles.
	 */
	private String musicContentStr, startStr, stopStr;
	/**
	 * Last typed or spoken text; submitData sends it when the local analysis hands a request to
	 * the server.
	 */
	private String saidOrInputStr;
	/**
	 * Phone contacts loaded on the first call or SMS command, on a worker thread, and reused
	 * afterwards.
	 */
	private List<ContactUser> contactUsersList;
	private class ContactUser {
		private String userName;
		private String phoneNum;
	}
	
	/**
	 * Reads the name and number of every phone entry from the contacts provider and skips rows
	 * without a number, so a contact with several numbers yields several entries. Any exception,
	 * including a null cursor, is printed, and whatever was collected so far is returned. Callers
	 * therefore always get a non-null, possibly empty, list.
	 */
	private List<ContactUser> getPhoneContacts(){
        ContentResolver contentResolver = getContentResolver();
        List<ContactUser> pcuList = new ArrayList<ContactUser>();
        ContactUser pc = null;
        Cursor pCusor = null;
        String[] pCols = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };

        try {
            pCusor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pCols,
                    null, null, null);
            if (pCusor.getCount() > 0) {
                while (pCusor.moveToNext()) {
                    String phoneNum =
                    		pCusor.getString(pCusor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // An entry without a number is useless for a call or SMS, so it never enters
                    // the list.
                    if (TextUtils.isEmpty(phoneNum)) {
                        continue;
                    }
                    pc = new ContactUser();
                    String userName = pCusor
                            .getString(pCusor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    pc.phoneNum = phoneNum;
                    pc.userName = userName;
                    pcuList.add(pc);
                }
            }
        } catch (Exception e) {
        	 System.out.println("e------------->" + e.getLocalizedMessage());
        } finally {
            // The cursor is closed in finally so it is released even when reading fails midway.
            if (pCusor != null) {
            	pCusor.close();
            }
        }
        return pcuList;
    }

	/**
	 * initView must run before initData, because initData looks up views in the content view that
	 * initView sets.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyApp) getApplication()).addAppInstance(this);
		new Foreach(this);
		initView();
		initData();
	}

	/**
	 * Restores a remembered login from the local USER table; initData runs it on a background
	 * thread because it reads the database. Only when exactly one row exists and its BAUTO column
	 * is 1 does it build LoginActivity.loginData. The stored UID is decrypted first; if decryption
	 * fails, the login object is still created with a null uid. Any other exception is swallowed,
	 * leaving loginData unchanged.
	 */
	public void initLoginData() {
		UooDataBaseHelper dbHelper = new UooDataBaseHelper(this);
		Cursor cursor = null;
		try {
			cursor = dbHelper.queryAll("USER");
			if ((cursor != null) && (cursor.getCount() == 1)) {
				int bAuto = cursor.getInt(cursor.getColumnIndex("BAUTO"));
				if (bAuto == 1) {
					String tMainAlias = cursor.getString(cursor
							.getColumnIndex("UID"));
					String tempUid = null;
					try {
						tempUid = AES_DE.decrypt("AES_KEY_PLACEHOLDER", tMainAlias);
					} catch (Exception e) {

					}
					int bSystemUser = cursor.getInt(cursor
							.getColumnIndex("ISSYSTEMUSER"));
					LoginActivity.loginData = new LoginData();
					LoginActivity.loginData.setUid(tempUid);
					// ISSYSTEMUSER is stored as an integer; 0 maps to false and any other value to
					// true.
					LoginActivity.loginData.setbSystemUser(bSystemUser == 0 ? false
							: true);
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	private String mDeviceID;
	private boolean mIsSendDeviceId = false;

	/**
	 * Saves the device's ANDROID_ID under deviceID in the DemoPushService preferences, starts
	 * PushService and reports the id to the server. onResume calls this whenever that file's
	 * isStarted flag is false.
	 */
	private void initMYTT() {
		mDeviceID = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		System.out.println("mDeviceID===" + mDeviceID);
		SharedPreferences sp = getSharedPreferences("DemoPushService",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("deviceID", mDeviceID);
		editor.commit();
		PushService.actionStart(getApplicationContext());
		sendDeviceId();
	}

	/**
	 * Runs only with connectivity. mIsSendDeviceId marks the next onResult as this registration's
	 * reply, so that reply is printed and not parsed as a keyword answer.
	 */
	private void sendDeviceId() {
		if (MyActivity.hasInternet(this)) {
			mIsSendDeviceId = true;
			MyApp myApp = (MyApp) getApplicationContext();
			tempAction = 2;
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
			sBuffer.append("<mespush_registdevice>\n<sessionid>");
			sBuffer.append(myApp.getmSessionId(this));
			sBuffer.append("</sessionid>\n<devicetoken>" + mDeviceID
					+ "</devicetoken></mespush_registdevice>");
			DataTransfer
					.sendDataAsyncByFinalHttp(
							sBuffer.toString(),
							"http://203.0.113.10/travelservice/index.php/data_interface/exchange",
							this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.keywordsAnalyse_handwriting_imageButton:
			handleSoundLayoutVisiable(View.GONE);
			break;
		// Starts voice input. A cue sound plays, music is paused and any speech is cancelled so
		// nothing is playing while the user talks. The recogniser delivers the recognised text as
		// SEARCH_SOUND_MSG, which feeds startAnalyseKeyWords.
		case R.id.keywordsAnalyse_pushSound_textView:
			MusicService.playSoundMagic(this, R.raw.sound_magic, null, false);
			if (musicService != null) {
				musicService.pause();
			}
			// 停止合成语音
			if (mSynthesizerPlayer != null) {
				mSynthesizerPlayer.cancel();
				mSynthesizerPlayer = null;
			}
			VoiceToTextOption endSoundOption = new VoiceToTextOption("vsearch");
			VoiceProces.ListenToMe(KeyWordsAnalyseActivity.this,
					endSoundOption, handler, SEARCH_SOUND_MSG);

			break;
		case R.id.keywordsAnalyse_voiceSilence_imageButton:
			// 停止合成语音
			if (!bSilence && (mSynthesizerPlayer != null)) {
				mSynthesizerPlayer.cancel();
				mSynthesizerPlayer = null;
			}
			bSilence = !bSilence ? true : false;
			silenceImageButton
					.setBackgroundResource(bSilence ? R.drawable.voice_broadcast_close
							: R.drawable.voice_broadcast_open);
			break;
		case R.id.keywordsAnalyse_sound_imageButton:
			handleSoundLayoutVisiable(View.VISIBLE);
			break;
		case R.id.keywordsAnalyse_send_button:
			// 停止合成语音
			if (mSynthesizerPlayer != null) {
				mSynthesizerPlayer.cancel();
				mSynthesizerPlayer = null;
			}
			// Send is disabled here until some completion path re-enables it, which blocks a
			// second submission while this one is processed. Empty text only shows a warning and
			// leaves the button enabled.
			if (!TextUtils.isEmpty(handWritingEditText.getText().toString())) {
				sendButton.setClickable(false);
				startAnalyseKeyWords(handWritingEditText.getText().toString());
				((MyApp) getApplication()).hiddenKeyBoard(this);
			} else {
				Toast.makeText(this, R.string.keywordsAnalyse_warning_str,
						Toast.LENGTH_SHORT).show();
			}
			break;
		// The top left and right buttons open the left menu and the secondary (right) menu of the
		// sliding menu.
		case R.id.topBackImageButton:
			slidingMenu.showMenu(true);
			break;
		case R.id.topRightImageButton:
			slidingMenu.showSecondaryMenu(true);
			break;
		}
	}

	/**
	 * Acts on a successful server answer according to its action_type. The answer is
	 * Base64-decoded when content_type is BASE64, and structured answers (sms, play_audio,
	 * play_video, routeline) are parsed as XML with the matching SAX handler. A parse returning
	 * null reports GETDATA_DATA_ANALYZE_FAILED_MSG, parsed-but-empty data reports
	 * GETDATA_DATA_RETURN_FAILED_MSG, and an unknown action reports GETDATA_FAILED_MSG. Actions
	 * that leave this screen post MANAGE_PROCCESS_DATA_MSG so the conversation records them as
	 * handled.
	 */
	private void manangeData(final VoiceQuestionData voiceQuestionData) {
		String actionType = voiceQuestionData.getAction_type();
		String contentType = voiceQuestionData.getContent_type();
		final boolean bBase64 = "BASE64".equals(contentType);
		if ("query".equals(actionType)) {
			boolean bHtml = "HTML".equals(contentType);
			String tTitle = voiceQuestionData.getPrompt();
			// Query answers become a reply row. HTML answers are also Base64-decoded and flagged,
			// so ServerAdapter renders them in a WebView, and the prompt is stored as the row
			// title shown above it.
			drawCanvas((bBase64 || bHtml) ? new String(Base64
					.decode(voiceQuestionData.getAnswer())) : voiceQuestionData
					.getAnswer(),
					false, false, bHtml,
					tTitle);
		} else if ("call".equals(actionType)) {
			// The call goes through the handler so it runs on the UI thread, where MAKE_CALL_MSG
			// also records the processed row and re-enables send.
			Message msg = handler.obtainMessage();
			msg.what = MAKE_CALL_MSG;
			msg.obj = bBase64 ? new String(Base64.decode(voiceQuestionData
					.getAnswer())) : voiceQuestionData.getAnswer();
			handler.sendMessage(msg);
		} else if ("sms".equals(actionType)) {
			DefaultHandler defaultHandler = new SmsSendHandler();
			defaultHandler = XmlParseUtil.parseXml(
					"BASE64".equals(voiceQuestionData
							.getContent_type()) ? new String(Base64
							.decode(voiceQuestionData.getAnswer()))
							: voiceQuestionData.getAnswer(), defaultHandler);
			if (null != defaultHandler) {
				SmsData smsData = ((SmsSendHandler) defaultHandler)
						.getSmsData();
				// An SMS answer without a recipient counts as a bad return, not a parse failure.
				if (!TextUtils.isEmpty(smsData.user)) {
					Message msg = handler.obtainMessage();
					msg.obj = smsData;
					msg.what = SEND_SMS_MSG;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(GETDATA_DATA_RETURN_FAILED_MSG);
				}
			} else {
				handler.sendEmptyMessage(GETDATA_DATA_ANALYZE_FAILED_MSG);
			}
		} else if ("map".equals(actionType)
				&& !TextUtils.isEmpty(voiceQuestionData.getAnswer())) {
			// Reached only with a non-empty answer; an empty map answer falls through to the final
			// else and reports GETDATA_FAILED_MSG. The answer becomes the nearby-search term for
			// RouteMapActivity.
			Intent searchIntent = new Intent(KeyWordsAnalyseActivity.this,
					RouteMapActivity.class);
			searchIntent
					.putExtra(
							"nearWords",
							bBase64 ? new String(Base64
									.decode(voiceQuestionData.getAnswer()))
									: voiceQuestionData.getAnswer());
			handler.sendEmptyMessage(MANAGE_PROCCESS_DATA_MSG);
			startActivity(searchIntent);
		} else if ("play_audio".equals(actionType)) {
			DefaultHandler defaultHandler = new AudioHandler();
			defaultHandler = XmlParseUtil.parseXml(
					"BASE64".equals(voiceQuestionData
							.getContent_type()) ? new String(Base64
							.decode(voiceQuestionData.getAnswer()))
							: voiceQuestionData.getAnswer(), defaultHandler);
			if (null != defaultHandler) {
				ArrayList<AudioData> audioDatas = ((AudioHandler) defaultHandler)
						.getAudioDataList();
				if (audioDatas.size() > 0) {
					Message msg = handler.obtainMessage();
					msg.obj = audioDatas;
					msg.what = PLAY_AUDIO_MSG;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(GETDATA_DATA_RETURN_FAILED_MSG);
				}
			} else {
				handler.sendEmptyMessage(GETDATA_DATA_ANALYZE_FAILED_MSG);
			}
		} else if ("play_video".equals(actionType)) {
			// Video answers reuse AudioHandler. Only the first entry's url is played, by
			// PLAY_VIDEO_MSG.
			DefaultHandler defaultHandler = new AudioHandler();
			defaultHandler = XmlParseUtil.parseXml(
					"BASE64".equals(voiceQuestionData
							.getContent_type()) ? new String(Base64
							.decode(voiceQuestionData.getAnswer()))
							: voiceQuestionData.getAnswer(), defaultHandler);
			if (null != defaultHandler) {
				ArrayList<AudioData> audioDatas = ((AudioHandler) defaultHandler)
						.getAudioDataList();
				if (audioDatas.size() > 0) {
					Message msg = handler.obtainMessage();
					msg.obj = audioDatas;
					msg.what = PLAY_VIDEO_MSG;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(GETDATA_DATA_RETURN_FAILED_MSG);
				}
			} else {
				handler.sendEmptyMessage(GETDATA_DATA_ANALYZE_FAILED_MSG);
			}
		} else if ("open_app".equals(actionType)) {
			// Looks for an installed app whose label contains the spoken name. The package list
			// and the label lookups run on a worker thread, and the launch is posted back with
			// runOnUiThread. The first package that also has a launch intent wins. If nothing
			// matches, nothing is launched, yet the processed row is still posted below.
			new Thread(new Runnable() {
				@Override
				public void run() {
					PopWindowUtiles.startPro(KeyWordsAnalyseActivity.this,
							R.id.keywordsAnalyse_main_relativeLayout);
					if (listPackageInfos == null) {
						listPackageInfos = getAllApps();
					}

					String appName = bBase64 ? new String(Base64
							.decode(voiceQuestionData.getAnswer()))
							: voiceQuestionData.getAnswer();
					final PackageManager packageManager = getPackageManager();
					for (final PackageInfo packageInfo : listPackageInfos) {
						// The match is a case-sensitive substring test: an answer of "Cal" matches
						// the label "Calculator" but not "calendar".
						if (appName != null
								&& packageManager.getApplicationLabel(
										packageInfo.applicationInfo).toString()
										.contains(appName)
								&& packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null) {
							KeyWordsAnalyseActivity.this
									.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Intent intent = packageManager
													.getLaunchIntentForPackage(packageInfo.packageName);
											KeyWordsAnalyseActivity.this
													.startActivity(intent);
										}
									});
							// Stops after the first launch so that several matching apps do not
							// all open.
							break;
						}
					}
					PopWindowUtiles.stopPro(0);
				}
			}).start();
			handler.sendEmptyMessage(MANAGE_PROCCESS_DATA_MSG);
		} else if ("open_web".equals(actionType)) {
			opneWebView(bBase64 ? new String(Base64.decode(voiceQuestionData
					.getAnswer())) : voiceQuestionData.getAnswer());
			handler.sendEmptyMessage(MANAGE_PROCCESS_DATA_MSG);
		} else if ("show_location".equals(actionType)) {
			// Shows the user's own position: RouteMapActivity is told to locate the device rather
			// than search for a term.
			Intent searchIntent = new Intent(KeyWordsAnalyseActivity.this,
					RouteMapActivity.class);
			searchIntent.putExtra("bGetMyLocation", true);
			handler.sendEmptyMessage(MANAGE_PROCCESS_DATA_MSG);
			startActivity(searchIntent);

		} else if ("routeline".equals(actionType)) {
			// This decoded copy is only printed; the parse below decodes again according to
			// content_type.
			String routelineAnswer = new String(Base64.decode(voiceQuestionData.getAnswer()));
			System.out.println("aa =====" + routelineAnswer);
			DefaultHandler defaultHandler = new RoutelineHandler();
			defaultHandler = XmlParseUtil.parseXml(
					"BASE64".equals(voiceQuestionData
							.getContent_type()) ? new String(Base64
							.decode(voiceQuestionData.getAnswer()))
							: voiceQuestionData.getAnswer(), defaultHandler);
			if (null != defaultHandler) {
				RoutelineData routelineData = ((RoutelineHandler) defaultHandler)
						.getRoutelineData();
				// A route without a start counts as a bad return. A start of "client" is later
				// replaced by the current-address label in oPenRoutelineMap.
				if (!TextUtils.isEmpty(routelineData.start)) {
					Message msg = handler.obtainMessage();
					msg.obj = routelineData;
					msg.what = SEND_ROUTELINE_MSG;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(GETDATA_DATA_RETURN_FAILED_MSG);
				}
			} else {
				handler.sendEmptyMessage(GETDATA_DATA_ANALYZE_FAILED_MSG);
			}
		} else {
			handler.sendEmptyMessage(GETDATA_FAILED_MSG);
		}

	}

	/**
	 * Copies every installed package, queried with no extra flags, into a new list. It is called
	 * from the open_app worker and the result is cached in listPackageInfos.
	 */
	public List<PackageInfo> getAllApps() {
		List<PackageInfo> apps = new ArrayList<PackageInfo>();

		List<PackageInfo> paklist = getPackageManager()
				.getInstalledPackages(0);
		int size = paklist.size();
		for (int i = 0; i < size; i++) {
			PackageInfo pak = paklist.get(i);
			apps.add(pak);
		}

		return apps;
	}

	/**
	 * Hands the url to whichever app handles ACTION_VIEW for it, outside this application.
	 */
	private void openWeb(String webUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
		startActivity(intent);
	}

	/**
	 * Opens the url inside MoreWebViewActivity, passed under the content extra.
	 */
	private void opneWebView(String webUrl) {
		Intent t = new Intent(this, MoreWebViewActivity.class);
		t.putExtra("content", webUrl);
		startActivity(t);
	}

	/**
	 * Entry point for every utterance. It records the text for a possible server fallback and
	 * shows it as a user row (aType true, so it is not spoken). KeyWordsAnalysis then gives a
	 * local command code. Each code branch either completes locally, clearing the input and
	 * re-enabling send, or posts GETDATA_FROM_SERVER_MSG so submitData sends saidOrInputStr to the
	 * server. A null result or an unknown code also goes to the server.
	 */
	private void startAnalyseKeyWords(String keyWordsContent) {
		saidOrInputStr = keyWordsContent;
		drawCanvas(keyWordsContent, true, false, false);
		if (keyWordsAnalysis == null) {
			keyWordsAnalysis = new KeyWordsAnalysis();
		}
		final WordsBean wordsBean = keyWordsAnalysis.getKeyWords(this,
				keyWordsContent.getBytes());
		if (wordsBean != null) {{
				// Code 1 is a call request. It runs on a worker thread because its first use
				// queries the contacts provider. arg1 is either a number, dialled directly, or a
				// name matched exactly against contact names. A name with no match, or a missing
				// arg1, falls back to the server.
				if (wordsBean.code == 1) {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							if (contactUsersList == null) {
								contactUsersList = getPhoneContacts();
							}
							if (!TextUtils.isEmpty(wordsBean.arg1)) {
								// "12345" passes isDigitsOnly and is dialled as is. A leading "+"
								// or a space makes isDigitsOnly false, so such a number is treated
								// as a name and goes to the server unless a contact has exactly
								// that name.
								if (!TextUtils.isDigitsOnly(wordsBean.arg1)) {
	                                for (ContactUser pc : contactUsersList) {
	                                    if (wordsBean.arg1.equals(pc.userName)) {
	                                        Message msg = handler.obtainMessage();
	                                        msg.what = MAKE_CALL_MSG;
	                                        msg.obj = pc.phoneNum;
	                                        handler.sendMessage(msg);
	                                        // Returning on the first match means that when
	                                        // contacts share a name, the first entry the provider
	                                        // returned is used.
	                                        return;
	                                    }
	                                }
	                                handler.sendEmptyMessage(GETDATA_FROM_SERVER_MSG);
	                            } else {
	                                Message msg = handler.obtainMessage();
	                                msg.what = MAKE_CALL_MSG;
	                                msg.obj = wordsBean.arg1;
	                                handler.sendMessage(msg);
	                            }
							} else {
								handler.sendEmptyMessage(GETDATA_FROM_SERVER_MSG);
							}
						}
					}).start();
				}else if (wordsBean.code == 2) {
					// Code 2 is an SMS request, resolved exactly like code 1. The handler receives
					// only the number as a String, so the message body starts empty.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							if (contactUsersList == null) {
								contactUsersList = getPhoneContacts();
							}
							if (!TextUtils.isEmpty(wordsBean.arg1)) {
								if (!TextUtils.isDigitsOnly(wordsBean.arg1)) {
	                                for (ContactUser pc : contactUsersList) {
	                                    if (wordsBean.arg1.equals(pc.userName)) {
	                                        Message msg = handler.obtainMessage();
	                                        msg.what = SEND_SMS_MSG;
	                                        msg.obj = pc.phoneNum;
	                                        handler.sendMessage(msg);
	                                        return;
	                                    }
	                                }
	                                handler.sendEmptyMessage(GETDATA_FROM_SERVER_MSG);
	                            } else {
	                                Message msg = handler.obtainMessage();
	                                msg.what = SEND_SMS_MSG;
	                                msg.obj = wordsBean.arg1;
	                                handler.sendMessage(msg);
	                            }
							} else {
								handler.sendEmptyMessage(GETDATA_FROM_SERVER_MSG);
							}
						}
					}).start();
				}else if (wordsBean.code == 7 || wordsBean.code == 6
						|| wordsBean.code == 8) {
					// Route codes 6, 7 and 8. With neither endpoint given, the server decides;
					// otherwise searchDis opens the route map with arg1 as start and arg2 as end,
					// and a missing start means the current address.
					if (TextUtils.isEmpty(wordsBean.arg1)
							&& TextUtils.isEmpty(wordsBean.arg2)) {
						handler.sendEmptyMessage(GETDATA_FROM_SERVER_MSG);
					} else {
						searchDis(wordsBean);
						handWritingEditText.setText(null);
						sendButton.setClickable(true);
					}
				}else if (wordsBean.code == 9) {
					// Code 9 is a music request. Video requests are left to the server; otherwise
					// a local track is played by name, or at random when arg1 is empty.
					if (wordsBean.bVedio) {
						handler.sendEmptyMessage(GETDATA_FROM_SERVER_MSG);
					} else {
						playMusic(false, null, wordsBean.arg1);
						handWritingEditText.setText(null);
						sendButton.setClickable(true);
					}
				}else if (wordsBean.code == 4 || wordsBean.code == 3
						|| wordsBean.code == 5) {
					// Nearby-search codes 3, 4 and 5. arg2 is the search term and falls back to
					// arg1 only when arg2 is null, not when it is empty. For example, arg1 "hotel"
					// with arg2 null searches "hotel". A term that is still empty goes to the
					// server.
					handWritingEditText.setText(null);
					sendButton.setClickable(true);
					if (wordsBean.arg2 == null) {
						wordsBean.arg2 = wordsBean.arg1;
					}
					if (TextUtils.isEmpty(wordsBean.arg2)) {
						handler.sendEmptyMessage(GETDATA_FROM_SERVER_MSG);
					} else {
						Intent searchIntent = new Intent(KeyWordsAnalyseActivity.this,
								RouteMapActivity.class);
						searchIntent.putExtra("nearWords", wordsBean.arg2);
						handler.sendEmptyMessage(MANAGE_PROCCESS_DATA_MSG);
						startActivity(searchIntent);
					}
				}else if (wordsBean.code == 10) {
					// Code 10 opens the daily application screen with a fixed display name and the
					// daily_tool type.
					handWritingEditText.setText(null);
					sendButton.setClickable(true);
					Intent dailyTootlsIntent = new Intent(this, DailyApplicationActivity.class);
					dailyTootlsIntent.putExtra("name", "日常工具");
					dailyTootlsIntent.putExtra("type", "daily_tool");
					startActivity(dailyTootlsIntent);
				}else if (wordsBean.code == 11) {
					drawCanvas(getString(R.string.keywordsAnalyse_officalBlog_pro_str), false, false, false);
					handWritingEditText.setText(null);
					sendButton.setClickable(true);
					Intent officalBlogIntent = new Intent(this, OfficalBlogActivity.class);
					startActivity(officalBlogIntent);
				}else if (wordsBean.code == 12) {
					handWritingEditText.setText(null);
					sendButton.setClickable(true);
					Intent useHelpIntent = new Intent(this, HelpActivity.class);
					startActivity(useHelpIntent);
				}else if (wordsBean.code == 13) {
					// Code 13 asks before exiting. The dialog posts EXIT_APP_OK, which ends the
					// process after 500 ms, or EXIT_APP_CANCEL, which only re-enables send.
					ScaleDialog scale_dialog_exit = new ScaleDialog(this,
							handler, EXIT_APP_OK, EXIT_APP_CANCEL, -1,
							getString(R.string.warning_title),
							getString(R.string.exit_app_msg),
							R.string.confirm_name, R.string.cancel_name, 0);
					scale_dialog_exit.show();
				}else if (wordsBean.code == 14) {
					// Code 14 logs out. It only asks for confirmation when someone is logged in;
					// otherwise it shows a not-logged-in toast and resets the input.
					if (LoginActivity.loginData != null) {
						ScaleDialog logoutScaleDialog = new ScaleDialog(this,
								handler, LOGOUT_MSG, EXIT_APP_CANCEL, -1,
								getString(R.string.warning_title),
								getString(R.string.more_logout_warning_str),
								R.string.confirm_name, R.string.cancel_name, 0);
						logoutScaleDialog.show();
					} else {
						Toast.makeText(this,
								R.string.more_logout_notlog_str,
								Toast.LENGTH_LONG).show();
						handWritingEditText.setText(null);
						sendButton.setClickable(true);
					}
				}else if (wordsBean.code == 15) {
					// Code 15 opens password change when logged in. Otherwise a dialog offers
					// login, and CHANGEPASSWORD_CONFIRM_MSG opens LoginActivity.
					if (LoginActivity.loginData != null) {
						drawCanvas(
								getString(R.string.keywordsAnalyse_changePassword_pro_str),
								false, false, false);
						handWritingEditText.setText(null);
						sendButton.setClickable(true);
						Intent changePassIntent = new Intent(this, ChangePasswordActivity.class);
						startActivity(changePassIntent);
					} else {
						ScaleDialog changePasswordScaleDialog = new ScaleDialog(
								this, handler, EXIT_APP_CANCEL,
								CHANGEPASSWORD_CONFIRM_MSG, -1,
								getString(R.string.warning_title),
								getString(R.string.more_changePassword_warning_str),
								R.string.cancel_name,
								R.string.user_login_title_str, 0);
						changePasswordScaleDialog.getScale_dialog_message()
								.setGravity(Gravity.CENTER);
						changePasswordScaleDialog.show();
					}
				}else if (wordsBean.code == 16) {
					drawCanvas(
							getString(R.string.keywordsAnalyse_bindAcount_pro_str),
							false, false, false);
					handWritingEditText.setText(null);
					sendButton.setClickable(true);
					Intent bindingAcountIntent = new Intent(this, SynServiceActivity.class);
					startActivity(bindingAcountIntent);
				}else if (wordsBean.code == 17) {
					drawCanvas(
							getString(R.string.keywordsAnalyse_version_pro_str),
							false, false, false);
					handWritingEditText.setText(null);
					sendButton.setClickable(true);
					Intent versionInfoIntent = new Intent(this, AboutFunActivity.class);
					startActivity(versionInfoIntent);
				}else if (wordsBean.code == 18) {
					// Code 18 confirms before clearing the cache; CONFIRM_CLEARCACHE_MSG does the
					// clearing through SampleListFragmentRight.
					ScaleDialog confirmScaleDialog = new ScaleDialog(this,
							handler, EXIT_APP_CANCEL, CONFIRM_CLEARCACHE_MSG,
							-1, getString(R.string.warning_title),
							getString(R.string.more_clear_cache_warning_str),
							R.string.cancel_name, R.string.confirm_name, -1);
					confirmScaleDialog.getScale_dialog_message().setGravity(
							Gravity.CENTER);
					confirmScaleDialog.show();
				}else if (wordsBean.code == 19) {
					drawCanvas(
							getString(R.string.keywordsAnalyse_shareToFriend_pro_str),
							false, false, false);
					handWritingEditText.setText(null);
					sendButton.setClickable(true);
					Intent shareToFriendIntent = new Intent(this, ShareToActivity.class);
					startActivity(shareToFriendIntent);
				}else if (wordsBean.code == 20) {
					drawCanvas(
							getString(R.string.keywordsAnalyse_usefulNum_pro_str),
							false, false, false);
					handWritingEditText.setText(null);
					sendButton.setClickable(true);
					// Code 20 opens the useful-numbers page in PhoneWapShowActivity under its
					// LEFT_MENU_PHONE action, with the page address in the content extra.
					Intent usefulNumIntent = new Intent(this, PhoneWapShowActivity.class);
					usefulNumIntent.putExtra("name", "常用电话");
					usefulNumIntent
							.putExtra(
									"content",
									"http://203.0.113.10/travelservice/index.php/audiohelper/phonelist/index");
					usefulNumIntent.setAction(PhoneWapShowActivity.LEFT_MENU_PHONE);
					startActivity(usefulNumIntent);
				}else if (wordsBean.code == 21) {
					drawCanvas(
							getString(R.string.keywordsAnalyse_allMsg_pro_str),
							false, false, false);
					handWritingEditText.setText(null);
					sendButton.setClickable(true);
					Intent allMsgIntent = new Intent(this,
							CommenWapShowActivity.class);
					allMsgIntent.putExtra("name", "短信大全");
					allMsgIntent
							.putExtra(
									"content",
									"http://203.0.113.10/travelservice/index.php/audiohelper/smslist/index");
					allMsgIntent
							.setAction("com.landalio.voice_assistant.leftmenu.message");
					startActivity(allMsgIntent);
				}else if (wordsBean.code == 22) {
					drawCanvas(
							getString(R.string.keywordsAnalyse_allDiscount_pro_str),
							false, false, false);
					handWritingEditText.setText(null);
					sendButton.setClickable(true);
					Intent allDiscountIntent = new Intent(this,
							DecostWapShowActivity.class);
					allDiscountIntent.putExtra("name", "优惠大全");
					allDiscountIntent
							.setAction(DecostWapShowActivity.LEFT_MENU_DECOST);
					allDiscountIntent.putExtra("content", Constant.DECOST_URL);
					startActivity(allDiscountIntent);
				}else if (wordsBean.code == KeyWordsAnalysis.FORTUNE_TELLING_DRAW_CODE) {
					drawCanvas(
							getString(R.string.keywordsAnalyse_fortune_telling_draw_pro_str),
							false, false, false);
					tempDailyName = "算命抽签";
					if (toolList.size() == 0) {
						queryApplicationSever();
					} else {
						openDailyTools();
					}
				}else if (wordsBean.code == KeyWordsAnalysis.METTLE_CODE) {
					drawCanvas(
							getString(R.string.keywordsAnalyse_mettle_pro_str),
							false, false, false);
					tempDailyName = "美图";
					// The picture tool opens BeautifulActivity directly, without consulting
					// toolList.
					Intent t = new Intent(this, BeautifulActivity.class);
					t.putExtra("name", "美图");
					startActivity(t);
					sendButton.setClickable(true);
				}else if (wordsBean.code == KeyWordsAnalysis.ALL_JOKE_CODE) {
					drawCanvas(
							getString(R.string.keywordsAnalyse_joke_pro_str),
							false, false, false);
					tempDailyName = "笑话大全";
					if (toolList.size() == 0) {
						queryApplicationSever();
					} else {
						openDailyTools();
					}
				}else if (wordsBean.code == KeyWordsAnalysis.CONSTELLATION_LUCK_CODE) {
					drawCanvas(
							getString(R.string.keywordsAnalyse_constellation_luck_pro_str),
							false, false, false);
					tempDailyName = "星座运势";
					if (toolList.size() == 0) {
						queryApplicationSever();
					} else {
						openDailyTools();
					}
				}else if (wordsBean.code == KeyWordsAnalysis.FOLK_PRESCRIPTION_CODE) {
					drawCanvas(
							getString(R.string.keywordsAnalyse_folk_prescription_pro_str),
							false, false, false);
					tempDailyName = "民间偏方";
					if (toolList.size() == 0) {
						queryApplicationSever();
					} else {
						openDailyTools();
					}
				}else if (wordsBean.code == KeyWordsAnalysis.MENU_CODE) {
					drawCanvas(
							getString(R.string.keywordsAnalyse_menu_pro_str),
							false, false, false);
					tempDailyName = "菜谱";
					if (toolList.size() == 0) {
						queryApplicationSever();
					} else {
						openDailyTools();
					}
				}else if (wordsBean.code == KeyWordsAnalysis.CHOU_ONEIROMANCY_CODE) {
					drawCanvas(
							getString(R.string.keywordsAnalyse_chou_oneiromancy_pro_str),
							false, false, false);
					tempDailyName = "周公解梦";
					if (toolList.size() == 0) {
						queryApplicationSever();
					} else {
						openDailyTools();
					}
				}else if (wordsBean.code == KeyWordsAnalysis.STOCK_QUERY_CODE) {
					drawCanvas(
							getString(R.string.keywordsAnalyse_stock_query_pro_str),
							false, false, false);
					tempDailyName = "股票查询";
					if (toolList.size() == 0) {
						queryApplicationSever();
					} else {
						openDailyTools();
					}
				} else {
					// Any other local code is left to the server.
					handler.sendEmptyMessage(GETDATA_FROM_SERVER_MSG);
				}}
		} else {
			// No local match at all, so the server interprets the text.
			handler.sendEmptyMessage(GETDATA_FROM_SERVER_MSG);
		}
	}
	
	/**
	 * Requests the list of available tools and sets tempAction so onResult routes the reply to
	 * manageDataDailyInfo. A progress popup covers the screen until onResult posts
	 * CLEAR_POPWIN_MSG. Without connectivity, a no-network dialog is shown instead.
	 */
	private void queryApplicationSever(){
		if(MyActivity.hasInternet(this)){
			PopWindowUtiles
					.startPro(this,
							R.id.keywordsAnalyse_main_relativeLayout);
			MyApp myApp = (MyApp) getApplicationContext();
			tempAction = ACTION_GETDAILYINFO;
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
			sBuffer.append("<valid_tools>\n<sessionid>");
			sBuffer.append(myApp.getmSessionId(this));
			sBuffer.append("</sessionid>\n</valid_tools>");
			DataTransfer.sendDataAsync(sBuffer.toString(),
					"http://203.0.113.10/travelservice/index.php/data_interface/exchange", this);
		}else{
			ScaleDialog scaleDialogNoNet = new ScaleDialog(this);
			scaleDialogNoNet.show();
		}
	}
	
	/**
	 * Finds the toolList entry whose name equals tempDailyName and picks a screen by comparing
	 * that name with positions 0, 1, 2 and 9 of the tools_array resource. Positions 0 and 2 open
	 * CommenWapShowActivity with web_url, 1 opens FortuneTellingActivity, and 9 opens
	 * BeautifulActivity. Any other tool opens CommenWapShowActivity with imageurl for client tools
	 * or web_url for server tools. When no entry matches, nothing opens, but send is re-enabled
	 * either way.
	 */
	private void openDailyTools(){
		Intent t = null;
		String[] nameArray = getResources().getStringArray(R.array.tools_array);
		for (TootListData data : toolList) {
				String tempName = data.getName();
				if(tempName.equals(tempDailyName)){
					if (nameArray[0].equals(tempName)
					|| nameArray[2].equals(tempName)) {
						t = new Intent(this, CommenWapShowActivity.class);
						t.putExtra("name", tempName);
						t.putExtra("type", data.getType());
						t.putExtra("content", data.getWeb_url());
						t.setAction("com.landalio.voice_assistant.daily_application.weather");
					} else if (nameArray[1].equals(tempName)) {
						t = new Intent(this, FortuneTellingActivity.class);
						t.putExtra("name", tempName);
						t.putExtra("type", data.getType());
					} else if (nameArray[9].equals(tempName)) {
						t = new Intent(this, BeautifulActivity.class);
						t.putExtra("name", tempName);
					} else {
						t = new Intent(this, CommenWapShowActivity.class);
						t.putExtra("name", tempName);
						t.putExtra("type", data.getType());
						if ("client".equals(data.getType())) {
							t.putExtra("content", data.getImageurl());
						} else if ("server".equals(data.getType())) {
							t.putExtra("content", data.getWeb_url());
						}

					}
					if(t != null){
						startActivity(t);
						handWritingEditText.setText(null);
					}
					break;
				}
		}
		sendButton.setClickable(true);
	}

	/**
	 * Deletes the stored USER rows and clears the in-memory login on a worker thread, then reports
	 * success through the handler and closes the progress popup.
	 */
	private void logout() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UooDataBaseHelper dBaseHelper = new UooDataBaseHelper(
						getApplicationContext());
				dBaseHelper.delAll("USER");
				LoginActivity.loginData = null;
				handler.sendEmptyMessage(LOGOUT_SUCCESS_MSG);
				PopWindowUtiles.stopPro(0);
			}
		}).start();
	}

	private void searchDis(WordsBean wordsBean) {
		if (wordsBean != null) {
			oPenRoutelineMap(wordsBean.arg1, wordsBean.arg2);
		}
	}

	// 启动路径地图
	private void oPenRoutelineMap(String start, String end) {
		// A missing start, or the server's literal "client", means "from here", so the
		// current-address label is passed instead. For example, start null with end "station"
		// sends the label and "station". The end is passed unchanged, even when null. A processed
		// row is recorded after launching.
		Intent routeMapIntent = new Intent(KeyWordsAnalyseActivity.this,
				RouteMapActivity.class);
		String currentAddressStr = getString(R.string.current_address_str);
		if (!TextUtils.isEmpty(start) && !start.equals("client")) {
			routeMapIntent.putExtra("start", start);
		} else {
			routeMapIntent.putExtra("start", currentAddressStr);
		}
		routeMapIntent.putExtra("end", end);
		startActivity(routeMapIntent);
		handler.sendEmptyMessage(MANAGE_PROCCESS_DATA_MSG);
	}

	/**
	 * Starts the source stored in row slot 4: a Uri starts local playback and an AudioData starts
	 * network playback. A row with neither only records a processed row, and a null row reports
	 * failure.
	 */
	private void startMediaPlayer(SparseArray<Object> map) {
		if (map != null) {
			Object obj = map.get(dataArray_iIntegers[4]);
			if (obj instanceof Uri) {
				startLocalMusic(obj);
			} else if (obj instanceof AudioData) {
				startNetMusic(obj);
			} else {
				handler.sendEmptyMessage(MANAGE_PROCCESS_DATA_MSG);
			}
		} else {
			handler.sendEmptyMessage(GETDATA_FAILED_MSG);
		}
	}

	/**
	 * Resumes when the same Uri object is already loaded and has not completed. The comparison is
	 * by reference, so an equal but distinct Uri instance is stopped and reloaded.
	 */
	private void startLocalMusic(Object obj) {
		if ((obj == musicService.getAudioUri()) && (!bComplete)) {
			musicService.start();
		} else {
			musicService.stop();
			musicService.setVideoURI((Uri) obj);
			musicService.start();
		}
	}

	/**
	 * If the row's url equals ToolsUtil.aUrl and playback has not completed, the player resumes.
	 * Otherwise the old service is stopped and replaced with a fresh MusicService, which
	 * ToolsUtil.playMusic loads with the url. The completion listener is re-attached to the new
	 * service.
	 */
	private void startNetMusic(Object obj) {
		AudioData audioData = (AudioData) obj;
		if ((audioData.url.equals(ToolsUtil.aUrl)) && (!bComplete)) {
			musicService.start();
		} else {
			musicService.stop();
			musicService = null;
			musicService = new MusicService(this);
			bComplete = false;
			musicService.setOnCompletionListener(mCompletionListener);
			ToolsUtil.playMusic(audioData.url, this, musicService);
		}
	}

	/**
	 * Plays a local track chosen by name, or at random when songName is empty. With bPlayNext
	 * false a new reply row is added; with true the given row is updated in place, which needs
	 * slot 5 already bound by getView. If no track data is found, the request goes to the server;
	 * if the data has no Uri, failure is reported. In both cases the next network track is tried
	 * instead when netMusicList is non-empty.
	 */
	private void playMusic(boolean bPlayNext,
			final SparseArray<Object> map, String songName) {
		MusicData data;
		if(TextUtils.isEmpty(songName)){
			data = ToolsUtil.getRandomMusicUri(this);
		}else{
			data = ToolsUtil.getMusicUriFromName(this, songName);
		}
		if (data != null) {
			Uri uri = data.getUri();
			if (uri != null) {
				// The first local track creates the service and its completion listener; later
				// tracks reuse the service by swapping its URI.
				if (musicService == null) {
					musicService = new MusicService(this);
					bComplete = false;
					musicService.setOnCompletionListener(mCompletionListener);
					ToolsUtil.playMusicForUri(uri, this, musicService);
				} else {
					musicService.stop();
					musicService.setVideoURI(uri);
					musicService.start();
				}
				// Null singer or song parts become empty strings, and startStr fills the third
				// placeholder. Later stops swap startStr for stopStr in this same text.
				String tempStr = String.format(musicContentStr,
						data.getSinger() == null ? "" : data.getSinger(),
						data.getName() == null ? "" : data.getName(), startStr);
				if (!bPlayNext) {
					if (TextUtils.isEmpty(tempStr)) {
						tempStr = processedStr;
					}
					drawCanvas(tempStr, false, uri, false);
				} else {
					// Rewrites the row as a playing music row pointing at the new Uri, then
					// updates its bound view directly, because the list is not rebuilt here.
					map.put(dataArray_iIntegers[0], tempStr);
					map.put(dataArray_iIntegers[1], false);
					map.put(dataArray_iIntegers[2], false);
					map.put(dataArray_iIntegers[3], true);
					map.put(dataArray_iIntegers[4], uri);
					sendButton.setClickable(true);
					View parentView = (View) map.get(dataArray_iIntegers[5]);
					ServerAdapter.ViewHolder vHolder = (ServerAdapter.ViewHolder) parentView.getTag();
					vHolder.playStopAndStartImageButton
							.setBackgroundResource(R.drawable.play_stop_button);
					vHolder.searchContent.setText(tempStr);
				}
				handWritingEditText.setText(null);
			} else {
				if ((netMusicList == null) || (netMusicList.size() == 0)) {
					handler.sendEmptyMessage(GETDATA_FAILED_MSG);
					return;
				} else {
					playNextNetMusic(bPlayNext, map);
				}
			}
		} else {
			if ((netMusicList == null) || (netMusicList.size() == 0)) {
				handler.sendEmptyMessage(GETDATA_FROM_SERVER_MSG);
				return;
			} else {
				playNextNetMusic(bPlayNext, map);
			}
		}
	}

	/**
	 * Network playlist from the last play_audio answer. Index 0 is treated as the current track,
	 * and playNextNetMusic drops it before choosing the next one.
	 */
	private List<AudioData> netMusicList;

	/**
	 * Removes the head of netMusicList and starts the first remaining entry whose url differs from
	 * ToolsUtil.aUrl, on a freshly created MusicService. For example, with [a, b, c] and a
	 * playing, a is removed and b starts; the next press removes b and plays c. With bPlayNext,
	 * every other row is marked stopped and the given row is updated in place; otherwise a new row
	 * is added. The toast appears only when the list was already empty.
	 */
	private void playNextNetMusic(boolean bPlayNext,
			final SparseArray<Object> data) {
		sendButton.setClickable(true);
		if (netMusicList.size() > 0) {
			netMusicList.remove(netMusicList.get(0));
			for (AudioData audioData : netMusicList) {
				if (!audioData.url.equals(ToolsUtil.aUrl)) {
					if (musicService != null) {
						musicService.stop();
						musicService = null;
					}
					musicService = new MusicService(this);
					bComplete = false;
					musicService.setOnCompletionListener(mCompletionListener);
					ToolsUtil.playMusic(audioData.url, this, musicService);
					String tempStr = String.format(musicContentStr,
							audioData.artist == null ? "" : audioData.artist,
							audioData.name == null ? "" : audioData.name,
							startStr);
					if (bPlayNext) {
						for (SparseArray<Object> dataMap : dataList) {
							// Rows are compared by identity, so only the row being advanced keeps
							// its playing state.
							if (data == dataMap) {
							} else {
								// stop
								String str = (String) dataMap
										.get(dataArray_iIntegers[0]);
								str = str.replace(startStr, stopStr);
								dataMap.put(dataArray_iIntegers[0], str);
								dataMap.put(dataArray_iIntegers[1], true);
							}
						}
						data.put(dataArray_iIntegers[0], tempStr);
						data.put(dataArray_iIntegers[1], false);
						data.put(dataArray_iIntegers[2], false);
						data.put(dataArray_iIntegers[3], true);
						data.put(dataArray_iIntegers[4], audioData);
						View parentView = (View) data
								.get(dataArray_iIntegers[5]);
						ServerAdapter.ViewHolder vHolder = (ServerAdapter.ViewHolder) parentView.getTag();
						vHolder.playStopAndStartImageButton
								.setBackgroundResource(R.drawable.play_stop_button);
						vHolder.searchContent.setText(tempStr);
					} else {
						drawCanvas(tempStr, false, audioData, false);
					}
					// Returns after starting one track; if the loop finds no eligible entry,
					// nothing plays and no message is shown.
					return;
				}
			}
		} else {
			Toast.makeText(this, R.string.keywordsAnalyse_noMusic_str,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Pauses playback and marks the first playing music row as stopped, swapping its state word
	 * and button image. It stops after that one row, and it reaches the row's view through slot 5,
	 * so the row must already have been drawn.
	 */
	private void stopMusic() {
		for (SparseArray<Object> data : dataList) {
			// Every row gets slots 1 and 3 from drawCanvas, so these Boolean unboxings do not meet
			// null.
			boolean bMusic = (Boolean) data.get(dataArray_iIntegers[3]);
			if (bMusic) {
				// stop music
				boolean bStop = (Boolean) data.get(dataArray_iIntegers[1]);
				if (!bStop) {
					data.put(dataArray_iIntegers[1], true);
					String str = (String) data.get(dataArray_iIntegers[0]);
					str = str.replace(startStr, stopStr);
					data.put(dataArray_iIntegers[0], str);
					View subView = (View) data.get(dataArray_iIntegers[5]);
					ServerAdapter.ViewHolder viewHolder = (ServerAdapter.ViewHolder) subView.getTag();
					viewHolder.playStopAndStartImageButton
							.setBackgroundResource(R.drawable.play_start_button);
					if (musicService != null) {
						musicService.pause();
					}
					break;
				}
			}
		}
	}

	/**
	 * Adds a playing music row. Every row still marked playing is first switched to stopped, with
	 * its state word swapped. Then a new row with stopped false, play controls and the media
	 * source in slot 4 is appended. Reply rows are read aloud, and the list is rebuilt and
	 * scrolled to the bottom.
	 */
	private void drawCanvas(String aContent, boolean aType, Object url,
			boolean bHtml) {
		for (SparseArray<Object> data : dataList) {
			// mark playing items as stopped
			boolean bStop = (Boolean) data.get(dataArray_iIntegers[1]);
			if (!bStop) {
				String str = (String) data.get(dataArray_iIntegers[0]);
				str = str.replace(startStr, stopStr);
				data.put(dataArray_iIntegers[1], true);
				data.put(dataArray_iIntegers[0], str);
			}
		}
		SparseArray<Object> map = new SparseArray<Object>();
		map.put(dataArray_iIntegers[0], aContent);
		map.put(dataArray_iIntegers[1], false);
		map.put(dataArray_iIntegers[2], aType);
		map.put(dataArray_iIntegers[3], true);
		map.put(dataArray_iIntegers[4], url);
		map.put(dataArray_iIntegers[6], bHtml);
		dataList.add(map);
		if (!aType) {
			playSound(aContent);
		}
		updateServiceList();
	}

	/**
	 * Same as the five-argument form without a title.
	 */
	private void drawCanvas(String aContent, boolean aType, boolean bMusic,
			boolean bHtml) {
		drawCanvas(aContent, aType, bMusic, bHtml, null);
	}

	/**
	 * Adds a text row that starts stopped. bMusic decides whether play controls appear, even
	 * though no source is stored in slot 4. aType true marks the user's own text, which is shown
	 * in the alternate layout and not spoken.
	 */
	private void drawCanvas(String aContent, boolean aType, boolean bMusic,
			boolean bHtml, String title) {
		SparseArray<Object> map = new SparseArray<Object>();
		map.put(dataArray_iIntegers[0], aContent);
		map.put(dataArray_iIntegers[1], true);
		map.put(dataArray_iIntegers[2], aType);
		map.put(dataArray_iIntegers[3], bMusic);
		map.put(dataArray_iIntegers[6], bHtml);
		if (title != null) {
			map.put(dataArray_iIntegers[8], title);
		}
		dataList.add(map);
		if (!aType) {
			playSound(aContent);
		}

		updateServiceList();
	}

	/**
	 * Speaks aContent unless silenced, cancelling any earlier utterance first so only one plays.
	 * The synthesis volume scales the current music-stream volume to 0-100. For example, level 7
	 * of a maximum 15 gives (int)(7/15*100) = 46; float operands avoid integer division to 0.
	 */
	private void playSound(String aContent) {
		if (!bSilence) {
			if (mSynthesizerPlayer != null) {
				mSynthesizerPlayer.cancel();
				mSynthesizerPlayer = null;
			}
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			TextToVoiceOption tOption = new TextToVoiceOption(aContent);
			float maxV = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float currentV = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			tOption.mVolume = (int) (currentV / maxV * 100);
			mSynthesizerPlayer = VoiceProces.ReadOut(this, tOption, handler);
		}
	}

	/**
	 * Switches between the voice panel and the keyboard panel, sliding in whichever becomes
	 * visible.
	 */
	private void handleSoundLayoutVisiable(int flag) {
		if (flag == View.VISIBLE) {
			soundMainLinLayout.setVisibility(flag);
			soundMainLinLayout.startAnimation(enterAnimation);
			handWritingMainLinearLayout.setVisibility(View.GONE);
		} else {
			soundMainLinLayout.setVisibility(flag);
			handWritingMainLinearLayout.setVisibility(View.VISIBLE);
			handWritingMainLinearLayout.startAnimation(enterAnimation);
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_keywords_analyse);
		initSlidingMenu();
	}

	/**
	 * Configures the base activity's SlidingMenu for both sides and fills the left and right
	 * frames with the sample list fragments, each of which receives this activity.
	 */
	public void initSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = getSlidingMenu();
		}
		// 该方法设置滑动的样式（位于左，右，左右）
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		// 设置滑动右视图
		slidingMenu.setSecondaryMenu(R.layout.menu_frame_two);
		// 设置右侧边视图的阴影图片
		slidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);

		leftSampleListFragment = new SampleListFragmentLeft(this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, leftSampleListFragment).commit();
		sampleListFragmentRight = new SampleListFragmentRight(this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame_two, sampleListFragmentRight).commit();
	}

	/**
	 * Wires the screen. The format and state strings must be loaded before any drawCanvas call,
	 * since row text and the play/stop swapping use them.
	 */
	@Override
	public void initData() {
		// 初始化一些基本的数据
		musicContentStr = getString(R.string.keywordsAnalyse_musicContent_str);
		startStr = getString(R.string.keywordsAnalyse_start_str);
		stopStr = getString(R.string.keywordsAnalyse_stop_str);

		((TextView) findViewById(R.id.topTitleName))
				.setText(R.string.keywordsAnalyse_title_str);
		TopContentUtils.setTopLeftImageButtonOnClickListener(this, this,
				R.drawable.top_right_button, R.drawable.menu_list);
		TopContentUtils.setTopRightImageButtonOnClickListener(this, this, 0);

		soundMainLinLayout = (LinearLayout) findViewById(R.id.keywordsAnalyse_one_linearLayout);
		((ImageButton) findViewById(R.id.keywordsAnalyse_handwriting_imageButton))
				.setOnClickListener(this);
		silenceImageButton = (ImageButton) findViewById(R.id.keywordsAnalyse_voiceSilence_imageButton);
		// Must follow the silenceImageButton lookup, since it sets that button's background from
		// the stored flag.
		initVocieData();
		silenceImageButton.setOnClickListener(this);
		((TextView) findViewById(R.id.keywordsAnalyse_pushSound_textView))
				.setOnClickListener(this);
		handWritingMainLinearLayout = (LinearLayout) findViewById(R.id.keywordsAnalyse_two_linearLayout);
		handWritingMainLinearLayout.setVisibility(View.GONE);
		((ImageButton) findViewById(R.id.keywordsAnalyse_sound_imageButton))
				.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.keywordsAnalyse_send_button);
		sendButton.setOnClickListener(this);
		handWritingEditText = (EditText) findViewById(R.id.keywordsAnalyse_sound_editText);
		handWritingEditText.setHintTextColor(getResources().getColor(
				R.color.text_hint_color));
		// Any editor action submits non-empty text; returning false leaves the action for the
		// default handling as well.
		handWritingEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						String tempKeyWords = v.getText().toString();
						((MyApp) getApplication())
								.hiddenKeyBoard(KeyWordsAnalyseActivity.this);
						if (!TextUtils.isEmpty(tempKeyWords)) {
							startAnalyseKeyWords(tempKeyWords);
						}

						return false;
					}
				});

		// Slides a panel up from one panel-height below to its final place over DURATION_TIME (600
		// ms), decelerating. The end listener clears the animation from both panels.
		enterAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0, // fromXDelta
				TranslateAnimation.RELATIVE_TO_SELF, 0, // toXDelta
				TranslateAnimation.RELATIVE_TO_SELF, 1, // fromYDelta
				TranslateAnimation.RELATIVE_TO_SELF, 0); // toYDelta
		enterAnimation.setDuration(DURATION_TIME);
		enterAnimation.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.decelerate_interpolator));
		enterAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				soundMainLinLayout.clearAnimation();
				handWritingMainLinearLayout.clearAnimation();
			}
		});

		serverScrollView = (ScrollView) findViewById(R.id.keywordsAnalyse_scrollView);
		serverListView = (LinearLayoutForListView) findViewById(R.id.keywordsAnalyse_listView);
		// First pass: clear the leftover rows and greet. Next pass: rebuild the list from the rows
		// kept in the static dataList.
		if (!bDrawOnce) {
			bDrawOnce = true;
			if (dataList.size() > 0) {
				dataList.clear();
			}
			drawCanvas(getString(R.string.keywordsAnalyse_serverMsg_str), false,
					false, false);
		} else {
			bDrawOnce = false;
			updateServiceList();
		}
		processedStr = getString(R.string.processed);
		// Login restoration reads the database, so it runs off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				initLoginData();
			}
		}).start();
	}

	/**
	 * Reads the silence flag and keeps the editor so onPause can write the flag back.
	 */
	private void initVocieData() {
		SharedPreferences settings = getSharedPreferences(XML_NAME_STR, Context.MODE_PRIVATE);
		editor = settings.edit();
		bSilence = settings.getBoolean(XML_SILENCE_STR, false);
		silenceImageButton
				.setBackgroundResource(bSilence ? R.drawable.voice_broadcast_close
						: R.drawable.voice_broadcast_open);
	}

	/**
	 * Renders conversation rows for LinearLayoutForListView and owns the per-row play, next and
	 * copy interactions. getView stores each row's view in slot 5, so other code can reach its
	 * ViewHolder through the view's tag. HTML rows load into a hidden WebView, are measured
	 * through a pre-draw listener, and are revealed by SHOW_WEBVIEW_MSG.
	 */
	private class ServerAdapter extends BaseAdapter {
		/**
		 * Result of the latest play/stop toggle; updateServiceList resets it to false after a
		 * rebuild.
		 */
		private boolean bStop;
		private static final String ENCODING_STR = "UTF-8";
		private static final String MIMETYPE_STR = "text/html";
		private Context mContext;
		private ArrayList<SparseArray<Object>> list;
		private LayoutInflater inflater;
		private WebView tempWebView;
		private ViewHolder fViewHolder;

		public ServerAdapter(Context context,
				ArrayList<SparseArray<Object>> list) {
			mContext = context;
			this.list = list;
			inflater = (LayoutInflater) mContext
					.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			private ImageView serverImageView;
			private TextView searchContentOne;
			private RelativeLayout searchContentOneLayout;
			private RelativeLayout searchContentLayout;
			private TextView searchContent;
			private ImageButton playStopAndStartImageButton, playNextImageButton;
			private LinearLayout playMainLayout;
			private WebView serverWebView;
		}

		/**
		 * Toggles one music row. Other music rows still playing are marked stopped and their views
		 * updated first, so at most one row shows the playing state. Stopping pauses when this
		 * row's source is the one loaded in musicService and stops otherwise. Starting resumes the
		 * loaded source or loads this row's source through startMediaPlayer.
		 */
		private void startOrStopMusic(SparseArray<Object> data,
				ImageButton startOrStopImageButton) {
			// String.valueOf followed by Boolean.valueOf turns a missing slot ("null") into false,
			// so such a row counts as playing and toggles to stopped.
			this.bStop = !Boolean.valueOf(String.valueOf(data
					.get(dataArray_iIntegers[1])));
			for (SparseArray<Object> dataSrc : list) {
				boolean bMusic = Boolean.valueOf(String.valueOf(dataSrc
						.get(dataArray_iIntegers[3])));
				if (bMusic) {
					if (data != dataSrc) {
						boolean bStop = Boolean.valueOf(String
								.valueOf(dataSrc.get(dataArray_iIntegers[1])));
						if (!bStop) {
							// stop
							String str = (String) dataSrc
									.get(dataArray_iIntegers[0]);
							if (!TextUtils.isEmpty(str)) {
								str = str.replace(startStr, stopStr);
							}
							dataSrc.put(dataArray_iIntegers[0], str);
							dataSrc.put(dataArray_iIntegers[1], true);
							View convertView = (View) dataSrc
									.get(dataArray_iIntegers[5]);
							ViewHolder viewHolder = (ViewHolder) convertView
									.getTag();
							viewHolder.searchContent.setText(str);
							viewHolder.playStopAndStartImageButton
									.setBackgroundResource(R.drawable.play_start_button);
						}
					}
				}
			}

			// For example, when stopping, text containing startStr has it replaced by stopStr;
			// when starting, the reverse swap is made.
			data.put(dataArray_iIntegers[1], bStop);
			String tempStr = (String) data.get(dataArray_iIntegers[0]);
			if (!TextUtils.isEmpty(tempStr)) {
				tempStr = bStop ? tempStr.replace(startStr, stopStr) : tempStr
						.replace(stopStr, startStr);
			}
			if (!TextUtils.isEmpty(tempStr)) {
				data.put(dataArray_iIntegers[0], tempStr);
			}
			startOrStopImageButton
					.setBackgroundResource(bStop ? R.drawable.play_start_button
							: R.drawable.play_stop_button);
			View parentView = (View) data.get(dataArray_iIntegers[5]);
			ViewHolder vHolder = (ViewHolder) parentView.getTag();
			vHolder.searchContent.setText(tempStr);
			Object obj = data.get(dataArray_iIntegers[4]);
			if (bStop) {
				if (obj instanceof Uri) {
					if (musicService.getAudioUri() == obj) {
						musicService.pause();
					} else {
						musicService.stop();
					}
				} else if (obj instanceof AudioData) {
					if (Uri.parse(((AudioData) obj).url).equals(musicService.getAudioUri())) {
						musicService.pause();
					} else {
						musicService.stop();
					}
				}
			} else {
				// With no player inside musicService, the row's source is loaded anew.
				if (musicService.mMediaPlayer == null) {
					startMediaPlayer(data);
				} else {
					if (obj instanceof Uri) {
						if (musicService.getAudioUri() == obj) {
							musicService.start();
						} else {
							startMediaPlayer(data);
						}
					} else if (obj instanceof AudioData) {
						if (Uri.parse(((AudioData) obj).url).equals(musicService.getAudioUri())) {
							musicService.start();
						} else {
							startMediaPlayer(data);
						}
					}
				}
			}
		}

		/**
		 * Uri rows pick another local track, which is random because no name is given; AudioData
		 * rows advance the network list.
		 */
		private void playNextMusic(SparseArray<Object> data) {
			Object dataObj = data.get(dataArray_iIntegers[4]);
			if (dataObj instanceof Uri) {
				playMusic(true, data, null);
			} else if (dataObj instanceof AudioData) {
				playNextNetMusic(true, data);
			}
		}

		/**
		 * Reuses convertView's ViewHolder and records the view in slot 5. It then shows the user
		 * layout (slot 2 true) or the reply layout, where a reply is plain text or, with slot 6
		 * true, an HTML WebView. Rows with slot 3 true get play and next buttons tagged with the
		 * row position, which the click listener uses to index dataList.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.listitem_sound_search, parent, false);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SparseArray<Object> dataSparseArray = list.get(position);
			View contentView = (View) dataSparseArray
					.get(dataArray_iIntegers[5]);
			// Slot 5 is rebound whenever the row is drawn into a different view, so later lookups
			// reach the current ViewHolder.
			if (contentView != convertView) {
				dataSparseArray.put(dataArray_iIntegers[5], convertView);
			}

			if ((Boolean) list.get(position).get(dataArray_iIntegers[2])) {
				holder.searchContentOneLayout = (RelativeLayout) convertView
						.findViewById(R.id.listitem_soundSearch_content_one_relativeLayout);
				holder.searchContentOneLayout.setVisibility(View.VISIBLE);
				holder.searchContentOne = (TextView) convertView
						.findViewById(R.id.listitem_soundSearch_content_one_textView);
				// The long-press reveals the copy overlay for the user's own text.
				holder.searchContentOne
						.setOnLongClickListener(onLongClickListener);
				holder.searchContentOne.setText((CharSequence) list
						.get(position).get(dataArray_iIntegers[0]));

			} else {
				holder.serverImageView = (ImageView) convertView
						.findViewById(R.id.listitem_soundSearch_server_imageView);
				holder.searchContent = (TextView) convertView
						.findViewById(R.id.listitem_soundSearch_content_textView);

				holder.serverImageView.setVisibility(View.VISIBLE);
				holder.searchContentLayout = (RelativeLayout) convertView
						.findViewById(R.id.listitem_soundSearch_content_relativeLayout);
				holder.searchContentLayout.setVisibility(View.VISIBLE);
				if (!(Boolean) list.get(position).get(dataArray_iIntegers[6])) {
					holder.searchContent.setText(((String) 
							list.get(position).get(dataArray_iIntegers[0]))
							.trim());
				} else {
					// The WebView starts GONE while the text area and avatar are INVISIBLE, so
					// nothing appears until measurement. The content is loaded with a base URL in
					// the fake: scheme, which lets link clicks be told apart from the row's own
					// load.
					holder.serverWebView = (WebView) convertView
							.findViewById(R.id.listitem_soundSearch_content_one_webView);
					// 初始化WebView
					final String tempData = String.valueOf(
							list.get(position).get(dataArray_iIntegers[0]))
							.trim();
					Object titleObj = list.get(position).get(
							dataArray_iIntegers[8]);
					String tTitle = titleObj == null ? "" : String.valueOf(
							titleObj).trim();
					// A non-empty title is shown in the text area above the HTML content.
					if(!TextUtils.isEmpty(tTitle)){
						holder.searchContent.setText(tTitle);
					}
					holder.serverWebView.setVisibility(View.GONE);
					holder.serverWebView.setBackgroundColor(Color.TRANSPARENT);
					WebSettings webSetting = holder.serverWebView.getSettings();
					webSetting.setJavaScriptEnabled(true);
					holder.serverWebView.addJavascriptInterface(new JsInfo(),
							"jsInfo");
					webSetting
							.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
					holder.searchContentLayout.setVisibility(View.INVISIBLE);
					holder.serverImageView.setVisibility(View.INVISIBLE);
					holder.serverWebView.getSettings().setCacheMode(
							WebSettings.LOAD_NO_CACHE);
					// Marks the next onPageFinished as the initial load, so height measurement is
					// set up only once per load.
					isHomeLoading = true;
					holder.serverWebView.loadDataWithBaseURL("fake://not/needed", tempData, "text/html", "UTF-8", null);
					final ViewHolder viewHolder = holder;
					System.out.println("tempData=========================" + tempData);
					holder.serverWebView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							// A real link opens in MoreWebViewActivity, and the answer HTML is
							// reloaded so the row keeps showing it instead of the linked page.
							if (!TextUtils.isEmpty(url) && !url.startsWith("fake:")) {
								Intent t = new Intent(KeyWordsAnalyseActivity.this,
										MoreWebViewActivity.class);
								t.putExtra("content", url);
								KeyWordsAnalyseActivity.this.startActivity(t);
								viewHolder.serverWebView.loadDataWithBaseURL("fake://not/needed", tempData, "text/html", "UTF-8", null);
							}

							return false;
						}

						@Override
						public void onPageFinished(WebView view,
								String url) {
							super.onPageFinished(view, url);
							// On the first finished load, asks the page for its body height
							// through the jsInfo bridge. It remembers this WebView and holder in
							// single adapter fields, so one measurement can be pending at a time,
							// then registers the pre-draw listener.
							if(isHomeLoading){
								view.loadUrl("javascript:window.jsInfo.show(document.body.offsetHeight);");
								tempWebView = view;
								tempWebView.setVisibility(View.INVISIBLE);
								fViewHolder = viewHolder;
								isHomeLoading = false;
								tempWebView
								.getViewTreeObserver()
								.addOnPreDrawListener(
										onPreDrawListener);
							}
						}

						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							super.onPageStarted(view, url, favicon);
						}
					});
				}
			}

			// Music rows get the play/stop and next controls; the play button image follows slot
			// 1.
			if ((Boolean) list.get(position).get(dataArray_iIntegers[3])) {
				holder.playStopAndStartImageButton = (ImageButton) convertView
						.findViewById(R.id.listitem_soundSearch_content_stopAndStart_imageButton);
				holder.playNextImageButton = (ImageButton) convertView
						.findViewById(R.id.listitem_soundSearch_content_next_imageButton);
				holder.playStopAndStartImageButton
						.setOnClickListener(onClickListener);
				holder.playNextImageButton
						.setOnClickListener(onClickListener);
				holder.playMainLayout = (LinearLayout) convertView
						.findViewById(R.id.listitem_soundSearch_content_play_linearLayout);
				holder.playMainLayout.setVisibility(View.VISIBLE);
				holder.playStopAndStartImageButton
						.setBackgroundResource((Boolean) list.get(position).get(
										dataArray_iIntegers[1]) ? R.drawable.play_start_button
								: R.drawable.play_stop_button);
				// The tag holds the row position; the click listener parses it back through
				// String.valueOf.
				holder.playStopAndStartImageButton.setTag(position);
				holder.playNextImageButton.setTag(position);
			}
			return convertView;
		}

		/**
		 * A long press on a user row shows the copy overlay. The overlay's text view is tagged
		 * with the pressed TextView so the click handler knows what to copy.
		 */
		private View.OnLongClickListener onLongClickListener = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				switch (v.getId()) {
				case R.id.listitem_soundSearch_content_one_textView:
					View parentView = (View) v.getParent();
					FrameLayout childFrameLayout = (FrameLayout) parentView
							.findViewById(R.id.listitem_soundSearch_content_one_toast_frameLayout);
					childFrameLayout.setVisibility(View.VISIBLE);
					TextView childTextView = (TextView) parentView
							.findViewById(R.id.copy_toast_textView);
					childTextView.setOnClickListener(onClickListener);
					childTextView.setTag(v);
					break;
				}
				return false;
			}
		};

		/**
		 * Handles the copy overlay and the per-row play/stop and next buttons.
		 */
		private View.OnClickListener onClickListener = new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.copy_toast_textView:
					TextView textView = (TextView) v.getTag();

					// Below Honeycomb only the text clipboard exists; newer versions take a
					// ClipData.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager cmb = (ClipboardManager) KeyWordsAnalyseActivity.this
								.getSystemService(KeyWordsAnalyseActivity.this.CLIPBOARD_SERVICE);
						cmb.setText(textView.getText());
					} else {
						android.content.ClipboardManager cmb = (android.content.ClipboardManager) KeyWordsAnalyseActivity.this
								.getSystemService(KeyWordsAnalyseActivity.this.CLIPBOARD_SERVICE);
						cmb.setPrimaryClip(ClipData.newPlainText(null,
								textView.getText()));
					}

					// Fades the overlay over 1000 ms and keeps the end state.
					// DISMISS_CLIPBOARD_MSG, posted with the same 1000 ms delay, then hides it and
					// clears the animation.
					Animation alphaAnimation = AnimationUtils.loadAnimation(
							KeyWordsAnalyseActivity.this, R.anim.alpha_action);
					alphaAnimation.setInterpolator(new LinearInterpolator());
					alphaAnimation.setFillAfter(true);
					alphaAnimation.setDuration(1000);
					((FrameLayout) v.getParent())
							.startAnimation(alphaAnimation);

					Message msg = handler.obtainMessage();
					msg.what = DISMISS_CLIPBOARD_MSG;
					msg.obj = v.getParent();
					handler.sendMessageDelayed(msg, 1000);
					break;
				case R.id.listitem_soundSearch_content_stopAndStart_imageButton:
					// start or stop music
					SparseArray<Object> data = dataList
							.get(Integer.valueOf(String.valueOf(v.getTag())));
					// Creates the service lazily, because startOrStopMusic dereferences it
					// unconditionally.
					if (musicService == null) {
						musicService = new MusicService(
								KeyWordsAnalyseActivity.this);
					}
					startOrStopMusic(data, (ImageButton) v);
					break;
				case R.id.listitem_soundSearch_content_next_imageButton:
					// play next music
					SparseArray<Object> dataSrc = dataList.get(Integer
							.valueOf(String.valueOf(v.getTag())));
					playNextMusic(dataSrc);
					break;
				}
			}
		};

		/**
		 * Set before each HTML load and cleared once measurement is set up in onPageFinished.
		 */
		private boolean isHomeLoading = false;

		/**
		 * Bridge exposed to page JavaScript as jsInfo. show receives document.body.offsetHeight as
		 * a string on the WebView's JavaScript bridge thread, not the UI thread. SHOW_WEBVIEW_MSG
		 * prefers this height over getContentHeight when it is numeric.
		 */
		class JsInfo {
			@JavascriptInterface
			public void show(String data) {
				tempJsHeight = data;
				System.out.println("tempJsHeight11===" + tempJsHeight);
			}
		}

		/**
		 * Waits for the first pre-draw with a non-zero measured height. It then posts
		 * SHOW_WEBVIEW_MSG with the holder and the top of its text area in arg1, and unregisters
		 * itself. Returning false cancels each current drawing pass while it waits.
		 */
		private OnPreDrawListener onPreDrawListener = new OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				int totalHeight = tempWebView.getMeasuredHeight();
				System.out.println("totalHeight = " + totalHeight);
				System.out.println("contentH = "
						+ tempWebView.getContentHeight());
				if (totalHeight != 0) {

					if (StringUtil.checkNum(tempJsHeight)) {
						int jsHeight = Integer.parseInt(tempJsHeight);
						System.out.println("jsHeight = " + jsHeight);
					}
					Message msg = handler.obtainMessage();
					msg.what = SHOW_WEBVIEW_MSG;
					msg.obj = fViewHolder;
					msg.arg1 = fViewHolder.searchContentLayout.getTop();
					handler.sendMessage(msg);
					tempWebView.getViewTreeObserver().removeOnPreDrawListener(
							onPreDrawListener);
				}
				return false;
			}
		};

	}

	/**
	 * Last body height reported by JsInfo, as a string. It may be null or non-numeric, hence the
	 * checkNum guards before parsing.
	 */
	private String tempJsHeight;
	/**
	 * Created during construction on the UI thread, so it runs on the main looper. Worker threads,
	 * network callbacks, the recogniser and dialogs all post here to touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGOUT_MSG:
				handWritingEditText.setText(null);
				sendButton.setClickable(true);
				logout();
				break;
			case SEARCH_SOUND_MSG:
				if (!TextUtils.isEmpty((String) msg.obj)) {
					startAnalyseKeyWords((String) msg.obj);
				}
				break;
			case MAKE_CALL_MSG:
				// keyWordsAnalysis exists by now, because every path that posts this message
				// starts in startAnalyseKeyWords.
				keyWordsAnalysis.makeCall(KeyWordsAnalyseActivity.this,
						(String) msg.obj);
				handler.sendEmptyMessage(MANAGE_PROCCESS_DATA_MSG);
				sendButton.setClickable(true);
				break;
			case SEND_SMS_MSG:
				// A String payload comes from a local command: only the number, with an empty
				// body. An SmsData payload comes from a server answer, with recipient and body.
				if(msg.obj instanceof String){
					keyWordsAnalysis.sendSms(KeyWordsAnalyseActivity.this,
							(String) msg.obj, "");
				}else if(msg.obj instanceof SmsSendHandler.SmsData){
					SmsData smsData = (SmsData) msg.obj;
					keyWordsAnalysis.sendSms(KeyWordsAnalyseActivity.this,
							smsData.user, smsData.content);
				}
				
				handler.sendEmptyMessage(MANAGE_PROCCESS_DATA_MSG);
				sendButton.setClickable(true);
				break;
			case CLEAR_POPWIN_MSG:
				PopWindowUtiles.stopPro(0);
				break;
			case GETDATA_SUCCESS_MSG:
				sendButton.setClickable(true);
				// Send is re-enabled before dispatching, since some actions leave this screen.
				manangeData((VoiceQuestionData) msg.obj);
				handWritingEditText.setText(null);
				break;
			case GETDATA_FAILED_MSG:
				sendButton.setClickable(true);
				drawCanvas(
						getString(R.string.keywordsAnalyse_noData_warning_str),
						false, false, false);
				break;
			case GET_LOCATION_MSG:
				// Resolves a BDLocation into an address; MapUtils answers with
				// GET_ADDRESSINFO_MSG.
				BDLocation location = (BDLocation) msg.obj;
				if (location != null) {
					MapUtils.getAddress(location.getLatitude(),
							location.getLongitude(),
							KeyWordsAnalyseActivity.this, handler,
							GET_ADDRESSINFO_MSG);
				}
				break;
			case GET_ADDRESSINFO_MSG:
				MapUtils.setMyLocationInfo(KeyWordsAnalyseActivity.this);
				break;
			case GETDATA_FROM_SERVER_MSG:
				// 分析服务器
				submitData();
				break;
			// Replaces any current player with a fresh MusicService and starts the first network
			// track, adding a playing row for it. netMusicList keeps the whole list for the next
			// button.
			case PLAY_AUDIO_MSG:
				sendButton.setClickable(true);
				if (msg.obj instanceof ArrayList<?>) {
					netMusicList = (ArrayList<AudioData>) msg.obj;
					if (musicService != null) {
						musicService.stop();
						musicService = null;
					}

					if (netMusicList.size() > 0) {
						musicService = new MusicService(
								KeyWordsAnalyseActivity.this);
						bComplete = false;
						musicService.setOnCompletionListener(mCompletionListener);
						AudioData audioData = netMusicList.get(0);
						if (audioData != null) {
							ToolsUtil.playMusic(audioData.url,
									KeyWordsAnalyseActivity.this, musicService);
							String tempStr = String.format(
									musicContentStr,
									audioData.artist == null ? ""
											: audioData.artist,
									audioData.name == null ? ""
											: audioData.name, startStr);
							drawCanvas(tempStr, false, audioData, false);
						}else{
							handler.sendEmptyMessage(MANAGE_PROCCESS_DATA_MSG);
							sendButton.setClickable(true);
						}
					} else {
						handler.sendEmptyMessage(MANAGE_PROCCESS_DATA_MSG);
					}
				} else {
					handler.sendEmptyMessage(MANAGE_PROCCESS_DATA_MSG);
				}
				break;
			case PLAY_VIDEO_MSG:
				sendButton.setClickable(true);
				if (msg.obj instanceof ArrayList<?>) {
					ArrayList<AudioData> netVideoList = (ArrayList<AudioData>) msg.obj;
					if (netVideoList.size() > 0) {
						handler.sendEmptyMessage(MANAGE_PROCCESS_DATA_MSG);
						// Only the first video url is played; the rest of the list is ignored.
						ToolsUtil.startPlayerVidio(netVideoList.get(0).url,
								KeyWordsAnalyseActivity.this);

					} else {
						handler.sendEmptyMessage(MANAGE_PROCCESS_DATA_MSG);
						sendButton.setClickable(true);
					}
				} else {
					handler.sendEmptyMessage(MANAGE_PROCCESS_DATA_MSG);
				}

				break;
			case EXIT_APP_OK:
				// Shutdown is delayed 500 ms, then MyApp.exit runs before System.exit ends the
				// process.
				sendEmptyMessageDelayed(EXIT_SYSTEM_MSG, 500);
				break;
			case EXIT_APP_CANCEL:
				sendButton.setClickable(true);
				break;
			case EXIT_SYSTEM_MSG:
				((MyApp) getApplication()).exit();
				System.exit(0);
				break;
			case MANAGE_PROCCESS_DATA_MSG:
				handWritingEditText.setText(null);
				drawCanvas(processedStr, false, false, false);
				break;
			// Reveals a measured HTML row. The height used is the JavaScript body height when
			// numeric, otherwise getContentHeight. The scroll view grows by that height and
			// scrolls to list height + height - arg1; for example, 2000 + 300 - 40 scrolls to
			// 2260. The reveal animation follows as a separate message.
			case SHOW_WEBVIEW_MSG:
				ServerAdapter.ViewHolder vHolder = (ServerAdapter.ViewHolder) msg.obj;
				vHolder.searchContentLayout.setVisibility(View.VISIBLE);
				vHolder.serverImageView.setVisibility(View.VISIBLE);
				WebView webView = vHolder.serverWebView;
				System.out.println("lp.height = "
						+ webView.getContentHeight());
				ViewGroup.LayoutParams lp = serverScrollView.getLayoutParams();
				int jsHeight = webView.getContentHeight();
				if (StringUtil.checkNum(tempJsHeight)) {
					jsHeight = Integer.parseInt(tempJsHeight);
					System.out.println("jsHeight = " + jsHeight);
				}
				lp.height = serverScrollView.getHeight()
						+ jsHeight;
				serverScrollView.setLayoutParams(lp);
				serverScrollView.smoothScrollTo(0, serverListView.getHeight() + jsHeight
						- msg.arg1);
				Message animMsg = handler.obtainMessage();
				animMsg.what = SHOW_WEBVIEW_ANIMATION_MSG;
				animMsg.obj = vHolder;
				handler.sendMessage(animMsg);
				break;
			// Makes the WebView visible and plays r_t_animation. On API levels strictly above
			// Honeycomb it also tilts the view from 75° to 0° around the X axis over 1000 ms. The
			// drawing cache is enabled for the tilt and disabled again when the view animation
			// ends.
			case SHOW_WEBVIEW_ANIMATION_MSG:
				final ServerAdapter.ViewHolder fVHolder = (ServerAdapter.ViewHolder) msg.obj;
				final WebView fWebView = fVHolder.serverWebView;
				fWebView.setVisibility(View.VISIBLE);
				Animation animationRt = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.r_t_animation);
				animationRt.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						fWebView.clearAnimation();
						fWebView.setDrawingCacheEnabled(false);
						animation.reset();
					}
				});
				fWebView.startAnimation(animationRt);
				if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					final ObjectAnimator visToInvis = ObjectAnimator.ofFloat(fWebView,
							"rotationX", 75f, 0f);
					Interpolator decelerator = new DecelerateInterpolator();
					visToInvis.setDuration(1000);
					visToInvis.setInterpolator(decelerator);
					fWebView.setDrawingCacheEnabled(true);
					visToInvis.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							fWebView.clearAnimation();
							visToInvis.removeAllListeners();
						}
					});
					visToInvis.start();
				}
				break;
			case DISMISS_CLIPBOARD_MSG:
				FrameLayout clipFrameLayout = (FrameLayout) msg.obj;
				clipFrameLayout.clearAnimation();
				clipFrameLayout.setVisibility(View.GONE);
				break;
			case SHOW_RSLIDINGMENU_MSG:
				slidingMenu.showSecondaryMenu(false);
				break;
			case SCROLL_BOTTOM_MSG:
				// Scrolls to the newest row only when the list is taller than the viewport. For
				// example, a 1500 px list in an 800 px view scrolls to 700; a shorter list does
				// not scroll.
				int tempSY = serverListView.getHeight()
						- serverScrollView.getHeight();
				if (tempSY > 0) {
					serverScrollView.smoothScrollTo(0, tempSY);
				}
				break;
			case LOGOUT_SUCCESS_MSG:
				Toast.makeText(KeyWordsAnalyseActivity.this,
						R.string.more_logout_success_str, Toast.LENGTH_LONG)
						.show();
				break;
			case LOGOUT_FAILED_MSG:
				Toast.makeText(KeyWordsAnalyseActivity.this,
						R.string.more_logout_failed_str, Toast.LENGTH_LONG)
						.show();
				break;
			case CHANGEPASSWORD_CONFIRM_MSG:
				handWritingEditText.setText(null);
				sendButton.setClickable(true);
				Intent intent = new Intent(KeyWordsAnalyseActivity.this,
						LoginActivity.class);
				startActivity(intent);
				break;
			case CONFIRM_CLEARCACHE_MSG:
				handWritingEditText.setText(null);
				sendButton.setClickable(true);
				SampleListFragmentRight.clearCache();
				break;
			case GET_DAILYINFO_SUCCESS_MSG:
				sendButton.setClickable(true);
				openDailyTools();
				break;
			case SIGNIN_FAILED_MSG:
				// Signs in again; a failure is reported as GETDATA_FAILED_MSG.
				new SplashProcess(handler, GETDATA_FAILED_MSG)
						.signin();
				break;
			case GETDATA_NETWORK_FAILED_MSG:
				sendButton.setClickable(true);
				drawCanvas(
						getString(R.string.keywordsAnalyse_network_noData_warning_str),
						false, false, false);
				break;
			case GETDATA_DATA_ANALYZE_FAILED_MSG:
				sendButton.setClickable(true);
				drawCanvas(
						getString(R.string.keywordsAnalyse_data_analytical_noData_warning_str),
						false, false, false);
				break;
			case GETDATA_DATA_RETURN_FAILED_MSG:
				sendButton.setClickable(true);
				drawCanvas(
						getString(R.string.keywordsAnalyse_data_return_noData_warning_str),
						false, false, false);
				break;
			case SEND_ROUTELINE_MSG:
				RoutelineData routelineData = (RoutelineData) msg.obj;
				if (routelineData != null) {
					oPenRoutelineMap(routelineData.start, routelineData.end);
				}
				break;
			}
		}
	};

	/**
	 * When a track finishes, the first playing music row is marked stopped and bComplete is set,
	 * so the next start reloads instead of resuming.
	 */
	private OnCompletionListener mCompletionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			stopAllMusic();
			bComplete = true;
		}
	};

	/**
	 * The first call attaches a ServerAdapter over dataList. Later calls ask
	 * LinearLayoutForListView to rebuild its children from that same adapter and reset the
	 * adapter's bStop. Every call ends by queuing a scroll to the bottom.
	 */
	private void updateServiceList() {

		ServerAdapter serverAdapter = (ServerAdapter) serverListView
				.getAdapter();
		if (serverAdapter == null) {
			serverListView
					.setAdapter(new ServerAdapter(this, dataList));
		} else {
			serverListView.bindLinearLayout();
			serverAdapter.bStop = false;
		}
		handler.sendEmptyMessage(SCROLL_BOTTOM_MSG);
	}

	/**
	 * Closes the progress popup, cancels speech, and persists the silence flag so it survives the
	 * next creation.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		PopWindowUtiles.stopPro(0);
		if (mSynthesizerPlayer != null) {
			mSynthesizerPlayer.cancel();
			mSynthesizerPlayer = null;
		}
		editor.putBoolean(XML_SILENCE_STR, bSilence);
		editor.commit();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The right menu's state is captured here so onResume can reopen it without animation.
		bRMenuShow = slidingMenu.isSecondaryMenuShowing();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bRMenuShow) {
			handler.sendEmptyMessage(SHOW_RSLIDINGMENU_MSG);
		}
		// Push registration runs on each resume until the DemoPushService preferences report the
		// service as started.
		boolean started = getSharedPreferences("DemoPushService",
				Context.MODE_PRIVATE).getBoolean("isStarted", false);
		if (!started) {
			initMYTT();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback when the activity is destroyed.
		if (musicService != null) {
			musicService.stop();
			musicService = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// After a successful login started from the right menu, that menu is refreshed to reflect
		// the new user.
		case SampleListFragmentRight.LOGIN_ACTION:
			if (resultCode == RESULT_OK) {
				if (sampleListFragmentRight != null) {
					sampleListFragmentRight.refreshMenu();
				}
			}
			break;
		}
	}

	/**
	 * Same walk as stopMusic, but the player is stopped rather than paused. Only the first playing
	 * music row is changed.
	 */
	private void stopAllMusic() {
		for (SparseArray<Object> data : dataList) {
			boolean bMusic = (Boolean) data.get(dataArray_iIntegers[3]);
			if (bMusic) {
				// stop music
				boolean bStop = (Boolean) data.get(dataArray_iIntegers[1]);
				if (!bStop) {
					data.put(dataArray_iIntegers[1], true);
					String str = (String) data.get(dataArray_iIntegers[0]);
					str = str.replace(startStr, stopStr);
					data.put(dataArray_iIntegers[0], str);
					View subView = (View) data.get(dataArray_iIntegers[5]);
					ServerAdapter.ViewHolder viewHolder = (ServerAdapter.ViewHolder) subView.getTag();
					viewHolder.playStopAndStartImageButton
							.setBackgroundResource(R.drawable.play_start_button);
					if (musicService != null) {
						musicService.stop();
					}
					break;
				}
			}
		}
	}


	/**
	 * Sends the last utterance to the server together with the session id and the stored location.
	 * An empty utterance only warns and re-enables send. tempAction is set before sending so
	 * onResult routes the reply to manageDataKeyWords. Without connectivity a no-network dialog is
	 * shown and send is re-enabled.
	 */
	private void submitData() {
		if (TextUtils.isEmpty(saidOrInputStr)) {
			Toast.makeText(this, R.string.keywordsAnalyse_warning_str,
					Toast.LENGTH_SHORT).show();
			sendButton.setClickable(true);
			return;
		}
		if (MyActivity.hasInternet(this)) {
			PopWindowUtiles
					.startPro(this,
							R.id.keywordsAnalyse_main_relativeLayout);
			MyApp myApp = (MyApp) getApplicationContext();
			tempAction = ACTION_GETSERVER_KEYWORDS;
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
			sBuffer.append("<question_new_helper>\n<sessionid>");
			sBuffer.append(myApp.getmSessionId(this));
			sBuffer.append("</sessionid>\n<province>");
			// A suffix character is stripped from the province and city names; the county is sent
			// unchanged.
			sBuffer.append(myApp.getProvinceStr().replace("市", ""));
			sBuffer.append("</province>\n<city>");
			sBuffer.append(myApp.getCityStr().replace("市", ""));
			sBuffer.append("</city>\n<county>");
			sBuffer.append(myApp.getDistrictStr());
			sBuffer.append("</county>\n<longitude>");
			sBuffer.append(myApp.getmLongitude());
			sBuffer.append("</longitude>\n<latitude>");
			sBuffer.append(myApp.getmLatitude());
			sBuffer.append("</latitude>\n<question>");
			// escape the user's text so it cannot break the request XML
			sBuffer.append(TextUtils.htmlEncode(saidOrInputStr));
			sBuffer.append("</question>\n<last_question></last_question>\n</question_new_helper>");
			DataTransfer
					.sendDataAsyncByFinalHttp(
							sBuffer.toString(),
							"http://203.0.113.10/travelservice/index.php/data_interface/exchange",
							this);
		} else {
			ScaleDialog scaleDialogNoNet = new ScaleDialog(this);
			scaleDialogNoNet.show();
			sendButton.setClickable(true);
		}
	}

	/**
	 * Receives the reply text from DataTransfer. A pending device registration consumes exactly
	 * one reply and only prints it. Any other reply is routed by tempAction, and the progress
	 * popup is then cleared. All UI effects go through handler messages.
	 */
	@Override
	public void onResult(String result) {

		if (mIsSendDeviceId) {
			System.out.println("devices_paramString==" + result);
			mIsSendDeviceId = false;
		} else {
			if (tempAction == ACTION_GETSERVER_KEYWORDS) {
				manageDataKeyWords(result);
			} else if (tempAction == ACTION_GETDAILYINFO) {
				manageDataDailyInfo(result);
			}
			handler.sendEmptyMessage(CLEAR_POPWIN_MSG);
		}
	}

	/**
	 * The NET_UNCONNECTED reply means a network failure. A res of 1 with a non-empty list caches
	 * the list in toolList and opens the requested tool. Every other res value, including 701 and
	 * 111, and an empty list report a bad return; a failed parse reports an analysis failure.
	 */
	private void manageDataDailyInfo(String result) {
		if ("NET_UNCONNECTED".equals(result)) {
			handler.sendEmptyMessage(GETDATA_NETWORK_FAILED_MSG);
		} else {
			DefaultHandler defaultHandler = new ValidToolListHandler();
			defaultHandler = XmlParseUtil.parseXml(result, defaultHandler);
			if (null != defaultHandler) {
				ValidToolListHandler validToolListHandler = (ValidToolListHandler) defaultHandler;
				if ("1".equals(validToolListHandler.getRes())) {
					List<TootListData> tempList = validToolListHandler.getList();
					if (!tempList.isEmpty()) {
						toolList = tempList;
						handler.sendEmptyMessage(GET_DAILYINFO_SUCCESS_MSG);
					} else {
						handler.sendEmptyMessage(GETDATA_DATA_RETURN_FAILED_MSG);
					}

				} else if ("701".equals(validToolListHandler.getRes())) {
					handler.sendEmptyMessage(GETDATA_DATA_RETURN_FAILED_MSG);
				} else if ("111".equals(validToolListHandler.getRes())) {
					handler.sendEmptyMessage(GETDATA_DATA_RETURN_FAILED_MSG);
				} else {
					handler.sendEmptyMessage(GETDATA_DATA_RETURN_FAILED_MSG);
				}
			} else {
				handler.sendEmptyMessage(GETDATA_DATA_ANALYZE_FAILED_MSG);
			}
		}
	}

	/**
	 * The same reply handling for keyword questions: res 1 hands the parsed answer to manangeData
	 * through GETDATA_SUCCESS_MSG, and every other res value, including 103, reports a bad return.
	 */
	private void manageDataKeyWords(String result) {

		if ("NET_UNCONNECTED".equals(result)) {
			handler.sendEmptyMessage(GETDATA_NETWORK_FAILED_MSG);
		} else {
			DefaultHandler defaultHandler = new VoiceQuestionHandler();
			defaultHandler = XmlParseUtil.parseXml(result, defaultHandler);
			if (null != defaultHandler) {
				VoiceQuestionData voiceQuestionData = ((VoiceQuestionHandler) defaultHandler)
						.getVoiceQuestionData();
				if ("1".equals(voiceQuestionData.getRes())) {
					Message msg = handler.obtainMessage();
					msg.obj = voiceQuestionData;
					msg.what = GETDATA_SUCCESS_MSG;
					handler.sendMessage(msg);
				} else if ("103".equals(voiceQuestionData.getRes())) {
					handler.sendEmptyMessage(GETDATA_DATA_RETURN_FAILED_MSG);
				} else {
					handler.sendEmptyMessage(GETDATA_DATA_RETURN_FAILED_MSG);
				}
			} else {
				handler.sendEmptyMessage(GETDATA_DATA_ANALYZE_FAILED_MSG);
			}
		}
	}

	/**
	 * Back with both side menus closed asks for exit confirmation and consumes the key. With a
	 * menu open, or for any other key, the base handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !slidingMenu.isMenuShowing()
				&& !slidingMenu.isSecondaryMenuShowing()) {
			ScaleDialog scaleDialogNoNet = new ScaleDialog(this, handler,
					EXIT_APP_CANCEL, EXIT_APP_OK, -1,
					getString(R.string.warning_title),
					getString(R.string.exit_app_msg),
					R.string.exit_cancel_name, R.string.exit_confirm_name, 0);
			scaleDialogNoNet.show();

		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
