/*
 * Hosts a map screen with three modes chosen from the launching intent's extras: showing the
 * user's own position, searching for places near it, and planning a walking, driving or transit
 * route between two typed or spoken addresses. A location fix arrives as a handler message, moves
 * the map and asks for a reverse geocode. The address callback then reads the mode flags
 * bShowNearSearch, bShowRouteSearch and bShowMyLocation to start whatever search is pending. Every
 * search answer comes back through the one MKSearchListener, which draws overlays, fills a time
 * and distance banner, or opens an address picker when a start or end is ambiguous. Place searches
 * step from a radius search to a map-bounds search to a city search, with searchMerchant_index
 * recording the step in flight, and UI updates, delayed panel hides and voice results all pass
 * through one Handler.
 */
package com.landalio.voice_assistant.routemap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRouteAddrResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.animation.ComposerButtonAnimation;
import com.landalio.voice_assistant.animation.ComposerLayout;
import com.landalio.voice_assistant.animation.InOutImageButton;
import com.landalio.voice_assistant.utils.LocationUtils;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.PopWindowUtiles;
import com.landalio.voice_assistant.utils.TopContentUtils;
import com.almefen.kdxf.VoiceProces;
import com.almefen.kdxf.VoiceToTextOption;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener: every button registered with this goes through onClick,
 * which first collapses the composer fan and then dispatches on the view id.
 */
public class RouteMapActivity extends Activity implements View.OnClickListener {
    private InputMethodManager imm;
    private String currentAddressStr;
    private Criteria criteria = new Criteria();
    /**
     * Handler message codes. handleMessage switches on these values, so each must stay distinct
     * within the group; the three SEARCH_MERCHANT_* codes also serve as the values stored in
     * searchMerchant_index.
     */
    private static final int HIDDEN_SEARCH_MERCHANT_MSG = 1;
    private static final int HIDDEN_SEARCH_STARTANDEND_MSG = 2;
    private static final int GET_MYLOCATION_INFO_MSG = 3;
    private static final int CANCEL_STARANDEND_ANIMATION_MSG = 4;
    private static final int CANCEL_SEARCHMERCHANT_ANIMATION_MSG = 5;
    private static final int S_USE_CURRENTLOCTION_MSG = 6;
    private static final int S_SEARCH_MERCHANTLOCATION_MSG = 7;
    private static final int E_USE_CURRENTLOCTION_MSG = 8;
    private static final int E_SEARCH_MERCHANTLOCATION_MSG = 9;
    private static final int SHOW_MYLOCATION_INFO_MSG = 16;
    private static final int GOTO_MERCHANT_DETAIL_MSG = 10;
    private static final int START_SOUND_MSG = 11;
    private static final int END_SOUND_MSG = 12;
    private static final int SEARCH_MERCHANT_SOUND_MSG = 13;
    private static final int GET_LOCATION_MSG = 14;
    private static final int GET_ROUTE_INFO_MSG = 15;
    private static final int SEARCH_MERCHANT_CITY = 17;
    private static final int SEARCH_MERCHANT_BOUNDS = 18;
    private static final int SEARCH_MERCHANT_NEAR = 19;
    private FrameLayout mainFrameLayout;
    private GeoPoint myLocation;
    /**
     * Gate for location fixes: GET_LOCATION_MSG acts only while this is true and clears it itself,
     * so one fix is taken per enableMyLocation call. onPause also clears it.
     */
    private boolean bGetMyLocation = true;// 获取我的位置
    private LocationManager locationManager;
    private Animation mHiddenAction;
    private Animation mShowAction;
    /**
     * Used both as the slide animation length and as the delay of the handler messages that clear
     * or hide a panel, so the delayed step lands as the slide ends. It is in milliseconds, as
     * setDuration and sendEmptyMessageDelayed take.
     */
    private final int ANIMANTION_DURATION = 500;
    /**
     * Near-search mode flag. While true, the address callback hands the geocoded address to
     * GET_MYLOCATION_INFO_MSG, which starts the place search and then clears this flag; it takes
     * priority over bShowRouteSearch there.
     */
    private boolean bShowNearSearch;
    private View topSearchMerchantView;
    private ImageButton searchImageButton;
    private AutoCompleteTextView topSearchMerchantAutoCompleteTextView;
    private TextView warningTextView;
    /**
     * Route mode flag. While true and bShowNearSearch is false, the address callback posts
     * GET_ROUTE_INFO_MSG, which runs a walking search and clears this flag, so the route is
     * searched once per geocoded fix.
     */
    private boolean bShowRouteSearch = false;
    private View topSearchStartAndEndView;
    private AutoCompleteTextView routeStartAutoCompleteTextView;
    private AutoCompleteTextView routeEndAutoCompleteTextView;
    private Bitmap myLocationMarker;
    /**
     * Candidate addresses from the latest ambiguous route result, filled by
     * getMyStartAndEndLocationInfo and wrapped in a RouteMapBean for each address picker launch,
     * including the second one started from onActivityResult.
     */
    private ArrayList<RouteMapAddressBean> addressList = new ArrayList<RouteMapAddressBean>();
    /**
     * City passed to every route search. It starts with a fixed default and is replaced by the
     * city part of each successful reverse geocode in onGetAddrResult.
     */
    private String cityStr = "北京";
    /**
     * endStr and startStr hold only the last voice results; typed text does not update them, and
     * the voice handler cases search a route once both are set.
     */
    private String endStr;
    private String startStr;
    private MapView mMapView;
    MyLocationOverlay myLocationOverlay = null;
    /**
     * Reused for every accepted fix: GET_LOCATION_MSG creates it once and then overwrites its
     * fields before handing it to myLocationOverlay.
     */
    LocationData locData = null;
    /**
     * Shared by all place, route and reverse geocode requests; every answer arrives on
     * mMapSerachListener, which init binds in onCreate.
     */
    private MKSearch mSearch;// 搜索模块
    /**
     * Text of the current address, set only when GET_MYLOCATION_INFO_MSG runs during a near
     * search. The use-current-location handler cases copy it into the start or end box, or warn
     * when it is still empty.
     */
    private String myLocationStr;
    private LocationUtils locationUtils = null;
    /**
     * Which place search step is in flight: SEARCH_MERCHANT_NEAR, _BOUNDS or _CITY. Each handler
     * case sets it before starting its search, so the error branch of onGetPoiResult can choose
     * the next step.
     */
    private int searchMerchant_index;
    private ComposerLayout composerLayout;
    private ImageButton searchRouteStartImageButton = null;
    private ImageButton searchRouteEndImageButton = null;
    /**
     * Shows the start box's delete button only while the box has text. The button is looked up
     * after this watcher is attached in onCreate, so the null check skips any change made before
     * then.
     */
    private TextWatcher textWatcher = new TextWatcher() {// 起点监听监听

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (searchRouteStartImageButton != null) {
                searchRouteStartImageButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

        }
    };
    /**
     * Same rule for the end box: its delete button is visible only while the box holds text.
     */
    private TextWatcher routeEndTextWatcher = new TextWatcher() {// 终点监听

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (searchRouteEndImageButton != null) {
                searchRouteEndImageButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        }
    };
    /**
     * The keyboard action key in the end box searches a walking route from both boxes and hides
     * the keyboard. Returning false leaves the event unconsumed, so the default editor action
     * still runs.
     */
    private TextView.OnEditorActionListener routeEndEditorActionListener = new TextView.OnEditorActionListener() {// 搜索终点监听

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            searchWalkRoute();
            hiddenKeyBoard();
            return false;
        }
    };
    /**
     * Redraws the start-and-end panel on each touch of the end box and returns false so the text
     * view still handles the touch itself for focus, cursor and keyboard.
     */
    private View.OnTouchListener routeEndTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            topSearchStartAndEndView.invalidate();
            return false;
        }
    };
    /**
     * Identical to the end box listener: the action key in either box starts a walking search that
     * reads both boxes.
     */
    private TextView.OnEditorActionListener routeStartEditorActionListener = new TextView.OnEditorActionListener() {// 搜索起点监听

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            searchWalkRoute();
            hiddenKeyBoard();
            return false;
        }
    };
    private View.OnTouchListener routeStartTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            topSearchStartAndEndView.invalidate();
            return false;
        }
    };

    /**
     * Builds the screen and picks the starting mode from the intent. Order matters: initWidget
     * must run before the panel visibility calls below and before setUpViews, because they use the
     * views it looks up, and mSearch must be bound to its listener before onResume starts location
     * and so any search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        currentAddressStr = getString(R.string.current_address_str);
        // Opens the system location settings when the GPS provider is off; startActivity returns
        // at once, so the map keeps loading underneath.
        openGPSSettings();
        setContentView(R.layout.activity_route);
        myLocationMarker = ((BitmapDrawable) getResources().getDrawable(R.drawable.search_location_pressed))
                .getBitmap();
        MyApp app = (MyApp) getApplication();
        // The map manager lives on the application object and is created only when it is missing;
        // onPause stops it and enableMyLocation starts it again.
        if (app.mBMapMan == null) {
            app.mBMapMan = new BMapManager(getApplication());
            app.mBMapMan.init(app.mStrKey, new MyApp.MyGeneralListener());
        }
        mMapView = (MapView) findViewById(R.id.route_mapView);
        initMapView();
        // 定位图层初始化
        myLocationOverlay = new MyLocationOverlay(mMapView);
        // 添加定位图层
        mMapView.getOverlays().add(myLocationOverlay);
        mainFrameLayout = (FrameLayout) findViewById(R.id.main_frameLayout);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        initAction();
        initWidget();
        composerLayout = (ComposerLayout) findViewById(R.id.route_composer);
        composerLayout.setVisibility(View.GONE);
        // One MKSearch for the whole activity; results for every request type return through
        // mMapSerachListener.
        mSearch = new MKSearch();
        mSearch.init(app.mBMapMan, mMapSerachListener);
        setUpViews();

        // 获取上一个活动传过来的参数

        Intent intent = getIntent();
        // The extras choose the mode: nearWords selects near search, end selects route mode, and
        // start is optional.
        String tempStart = intent.getStringExtra("start");
        String tempEnd = intent.getStringExtra("end");
        // Kept in a field because the near search runs later, once the first fix has been
        // geocoded; GET_MYLOCATION_INFO_MSG reads it then.
        tempNearWords = intent.getStringExtra("nearWords");
        // 起点输入框
        routeStartAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.search_start_autoCompleteTextView);
        routeStartAutoCompleteTextView.setHintTextColor(getResources().getColor(R.color.text_hint_color));
        routeStartAutoCompleteTextView.addTextChangedListener(textWatcher);
        routeStartAutoCompleteTextView.setOnEditorActionListener(routeStartEditorActionListener);
        routeStartAutoCompleteTextView.setOnTouchListener(routeStartTouchListener);
        searchRouteEndImageButton = (ImageButton) findViewById(R.id.search_end_delete_imageButton);
        searchRouteEndImageButton.setVisibility(View.GONE);
        searchRouteEndImageButton.setOnClickListener(this);
        searchRouteStartImageButton = (ImageButton) findViewById(R.id.search_start_delete_imageButton);
        searchRouteStartImageButton.setVisibility(View.GONE);
        searchRouteStartImageButton.setOnClickListener(this);
        // 终点输入框
        routeEndAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.search_end_autoCompleteTextView);
        routeEndAutoCompleteTextView.setHintTextColor(getResources().getColor(R.color.text_hint_color));
        routeEndAutoCompleteTextView.setOnTouchListener(routeEndTouchListener);
        routeEndAutoCompleteTextView.addTextChangedListener(routeEndTextWatcher);
        routeEndAutoCompleteTextView.setOnEditorActionListener(routeEndEditorActionListener);
        // Both flags still hold false at this point, so both top panels and the right search
        // button start hidden; the mode branches below fill the text boxes and set flags but leave
        // these panels as they are.
        topSearchMerchantView.setVisibility(bShowNearSearch ? View.VISIBLE : View.GONE);
        topSearchStartAndEndView.setVisibility(bShowRouteSearch ? View.VISIBLE : View.GONE);
        searchImageButton = TopContentUtils.setTopRightImageButtonOnClickListener(this, this,
                R.drawable.route_top_search);
        searchImageButton.setVisibility(bShowRouteSearch ? View.VISIBLE : View.GONE);
        // 显示结果
        if (!TextUtils.isEmpty(tempNearWords)) {
            bShowNearSearch = true;
        }
        if (!TextUtils.isEmpty(tempEnd)) {
            bShowRouteSearch = true;
        }
        // Near mode: the words wait in the place box until the first fix has been geocoded, when
        // the address callback starts the search with them.
        if (bShowNearSearch) {
            topSearchMerchantAutoCompleteTextView.setText(tempNearWords);
            bGetMyLocation = true;
            bShowRouteSearch = false;
            bShowMyLocation = false;
        } else if (bShowRouteSearch) {
            // Route mode: with no start extra the box gets the current-address placeholder, which
            // getStNode turns into the myLocation point rather than a place name.
            if (!TextUtils.isEmpty(tempStart)) {
                routeStartAutoCompleteTextView.setText(tempStart);
            } else {
                routeStartAutoCompleteTextView.setText(currentAddressStr);
            }
            routeEndAutoCompleteTextView.setText(tempEnd);
            composerLayout.setVisibility(View.VISIBLE);
            // bGetMyLocation true lets the first fix through; its geocode then runs the walking
            // search through GET_ROUTE_INFO_MSG.
            bGetMyLocation = true;
            bShowNearSearch = false;
            bShowMyLocation = false;
        } else {
            // Plain location mode: every search panel, the banner and the composer are hidden, and
            // the geocoded address is later routed to SHOW_MYLOCATION_INFO_MSG.
            bShowRouteSearch = false;
            bShowNearSearch = false;
            bShowMyLocation = true;

            if (myLocation != null) {
                mMapView.getController().animateTo(myLocation);
            }
            if (warningTextView.getVisibility() != View.GONE) {
                warningTextView.setVisibility(View.GONE);
            }
            if (searchImageButton.getVisibility() != View.GONE) {
                searchImageButton.setVisibility(View.GONE);
            }
            if (composerLayout.getVisibility() != View.GONE) {
                composerLayout.setVisibility(View.GONE);
            }
            if (topSearchStartAndEndView.getVisibility() != View.GONE) {
                topSearchStartAndEndView.setVisibility(View.GONE);
            }
            if (topSearchMerchantView.getVisibility() != View.GONE) {
                topSearchMerchantView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets zoom 14 and centres the map on the position the application object holds as decimal
     * strings. Double.parseDouble throws on null or non-numeric text, so MyApp must hold both
     * values before this screen opens.
     */
    private void initMapView() {
        mMapView.setLongClickable(true);
        // 设置地图是否响应点击事件.
        mMapView.getController().setZoom(14);
        mMapView.getController().enableClick(true);
        mMapView.setBuiltInZoomControls(true);
        if (myLocation != null) {
            mMapView.getController().setCenter(myLocation);
        } else {
            MyApp app = ((MyApp) this.getApplication());
            String laMsg = app.getmLatitude();
            String loMsg = app.getmLongitude();
            double la;
            double lo;
            la = Double.parseDouble(laMsg);
            lo = Double.parseDouble(loMsg);
            // Map points use integer microdegrees: a latitude of 39.5 becomes 39500000.
            GeoPoint point = new GeoPoint((int) (la * 1e6), (int) (lo * 1e6));
            mMapView.getController().setCenter(point);
        }

    }

    /**
     * Builds the two slide animations used by the top panels and the route banner. Show moves a
     * view from one own-height above its place down into it; hide moves it from its place up by
     * one own-height.
     */
    private void initAction() {

        // 动画(渐隐渐现)
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(ANIMANTION_DURATION);
        mShowAction.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing on end drops the finished animation from the views; getTime also starts
                // this animation on warningTextView, so the banner is cleared here too.
                warningTextView.clearAnimation();// 取消动画
                topSearchStartAndEndView.clearAnimation();
            }
        });
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(ANIMANTION_DURATION);
        // Hiding only slides a panel away; the view is set to GONE by the HIDDEN_* handler message
        // posted with the same delay, since a TranslateAnimation without fill-after would
        // otherwise let the view reappear in place.
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topSearchMerchantView.clearAnimation();// 取消动画
                topSearchStartAndEndView.clearAnimation();
            }
        });

    }

    /**
     * Looks up the title bar, both top panels, the banner and the buttons, and registers this
     * activity as their click listener. It must run before setUpViews and before onCreate touches
     * topSearchMerchantView or warningTextView.
     */
    private void initWidget() {
        TextView titleTextView = (TextView) findViewById(R.id.topTitleName);
        titleTextView.setText(R.string.searchRoute_title_str);
        TopContentUtils.setTopLeftButtonOnClickListener(this, this, 0, 0);
        // Final so the anonymous watcher below can capture it and show it only while the place box
        // has text.
        final ImageButton deleteImageButton = (ImageButton) findViewById(R.id.search_merchant_delete_imageButton);
        deleteImageButton.setVisibility(View.GONE);
        deleteImageButton.setOnClickListener(this);
        topSearchMerchantView = findViewById(R.id.search_merchant_top);
        topSearchMerchantAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.search_merchant_autoCompleteTextView);
        topSearchMerchantAutoCompleteTextView.setHintTextColor(getResources().getColor(R.color.text_hint_color));
        topSearchStartAndEndView = findViewById(R.id.search_startAndEnd_top);
        warningTextView = (TextView) findViewById(R.id.search_startAndEnd_warning_title_textView);
        // Redraws the place panel on touch and returns false so the box still takes focus and
        // opens the keyboard.
        topSearchMerchantAutoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                topSearchMerchantView.invalidate();

                return false;
            }
        });
        // 搜索商家
        topSearchMerchantAutoCompleteTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                deleteImageButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        // The action key in the place box posts SEARCH_MERCHANT_NEAR with the typed text, so every
        // typed search starts from the radius step.
        topSearchMerchantAutoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                String tempMerchantName = v.getText().toString();
                Message message = handler.obtainMessage();
                message.what = SEARCH_MERCHANT_NEAR;
                message.obj = tempMerchantName;
                handler.sendMessage(message);
                hiddenKeyBoard();
                return false;
            }
        });
        // Three text links switch between location, place search and route mode; onClick handles
        // them by id.
        TextView currentLocationTextView = (TextView) findViewById(R.id.currentLocation_textView);
        currentLocationTextView.setOnClickListener(this);
        TextView searchMerchantTextView = (TextView) findViewById(R.id.searchMerchant_textView);
        searchMerchantTextView.setOnClickListener(this);
        TextView searchRouteTextView = (TextView) findViewById(R.id.searchRoute_textView);
        searchRouteTextView.setOnClickListener(this);

        // The three composer buttons start drive, transit and walking searches from the two boxes;
        // onClick dispatches on their ids.
        final InOutImageButton composerDriveInOutImageButton = (InOutImageButton) findViewById(R.id.route_composer_drive_button);
        composerDriveInOutImageButton.setOnClickListener(this);
        final InOutImageButton composerTaxiInOutImageButton = (InOutImageButton) findViewById(R.id.route_composer_takeBus_button);
        composerTaxiInOutImageButton.setOnClickListener(this);
        final InOutImageButton composerWalkInOutImageButton = (InOutImageButton) findViewById(R.id.route_composer_walk_button);
        composerWalkInOutImageButton.setOnClickListener(this);

        // Voice buttons: each starts voice input whose text returns to the handler as
        // START_SOUND_MSG, END_SOUND_MSG or SEARCH_MERCHANT_SOUND_MSG.
        final ImageButton searchStartmageButton = (ImageButton) findViewById(R.id.search_start_sound_imageButton);
        searchStartmageButton.setOnClickListener(this);
        final ImageButton searchEndImageButton = (ImageButton) findViewById(R.id.search_end_sound_imageButton);
        searchEndImageButton.setOnClickListener(this);
        final ImageButton searchMerchantImageButton = (ImageButton) findViewById(R.id.search_merchant_sound_imageButton);
        searchMerchantImageButton.setOnClickListener(this);
    }

    /**
     * Hides the soft keyboard using the focused view's window token; with nothing focused it does
     * nothing.
     */
    private void hiddenKeyBoard() {
        final View v = getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Fills the banner with mode, travel time and distance, estimated from the route length in
     * metres at fixed speeds of 4 km/h walking, 40 km/h driving and 12 km/h transit, then slides
     * the banner in and hides the start-and-end panel. For walks it also appends a taxi fare.
     */
    private void getTime(int distance, int type, float extraTime) {// 先做一个简单的算法
        float speedValue = 0;
        String demoStr = getString(R.string.walk_str);
        String taxiStr = null;
        switch (type) {
            case WALK_TYPE:
                demoStr = getString(R.string.walk_str);
                taxiStr = getString(R.string.taxi_str);
                speedValue = 4;
                break;
            case DRIVING_TYPE:
                demoStr = getString(R.string.drive_str);
                speedValue = 40;
                break;
            case TRANSITION_TYPE:
                demoStr = getString(R.string.transition_str);
                speedValue = 12;
                break;
        }
        StringBuffer strBuffer = new StringBuffer();
        StringBuffer routeWarningStr = new StringBuffer();
        float f = distance;
        try {
            // Distance in kilometres as text, for example 6000 m gives "6.0"; the same text is
            // parsed back for the time and the fare.
            String totalDistance = String.valueOf(f / 1000);
            float time;
            if (type == TRANSITION_TYPE) {
                // Transit adds extraTime hours on top of riding time; the caller passes about
                // 0.133 h per line, so 6.0 km over 3 lines gives 0.5 h plus about 0.4 h.
                time = Float.parseFloat(totalDistance) / speedValue + extraTime;
            } else {
                time = Float.parseFloat(totalDistance) / speedValue;
            }
            boolean bHours = false;
            // From one hour up the text is whole hours plus any leftover minutes: 6.0 km walking
            // is 1.5 h, iTime 90, shown as 1 hour 30 minutes; exactly 120 minutes shows as 2 hours
            // with no minute part.
            if (time >= 1) {
                bHours = true;
            }
            if (bHours) {
                int iTime = (int) (60 * time);
                strBuffer.append((iTime / 60));
                strBuffer.append(getString(R.string.time_hour_str));
                if ((iTime % 60) != 0) {
                    strBuffer.append((iTime % 60));
                    strBuffer.append(getString(R.string.time_minute_str));
                }

            } else {
                // Under an hour the time is truncated to whole minutes, with 0 raised to 1: 50 m
                // driving is 0.00125 h, or 0.075 minutes, shown as 1 minute.
                String totalTime = String.valueOf(Integer.parseInt(String.valueOf((int) (60 * time))));
                if (totalTime.equals("0")) {
                    totalTime = "1";
                }
                strBuffer.append(totalTime);
                strBuffer.append(getString(R.string.time_minute_str));
            }
            // route_warning_str receives three arguments in order: mode name, time text and
            // kilometre text.
            routeWarningStr.append(String.format(getString(R.string.route_warning_str), demoStr,
                    strBuffer.toString(), totalDistance));
            if (type == WALK_TYPE) {
                float distanceValue = Float.valueOf(totalDistance);
                // Taxi fare for walks: 10 flat up to 3 km, then 3 per started kilometre beyond
                // that. For 4.2 km, ceil(1.2) = 2 gives 10 + 6 = 16; for 6.0 km it is 10 + 9 = 19.
                int totalMoney = 10;
                if (distanceValue > 3) {
                    totalMoney += (int) (Math.ceil(distanceValue - 3) * 3);
                }
                routeWarningStr.append(String.format(taxiStr, String.valueOf(totalMoney)));
            }
        } catch (Exception e) {
            routeWarningStr.append(String.format(getString(R.string.route_warning_str), "0", "0", "0")).append(
                    String.format(taxiStr, "10"));
        }
        // The banner takes the place of the start-and-end panel: the panel is hidden at once and
        // the banner slides down with mShowAction.
        topSearchStartAndEndView.setVisibility(View.GONE);
        warningTextView.setText(routeWarningStr);
        warningTextView.startAnimation(mShowAction);
        if (warningTextView.getVisibility() != View.VISIBLE) {
            warningTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Searches the words inside a box the size of the visible map but centred on myLocation rather
     * than on the map centre; a latitude span of 20000 microdegrees puts the box from 10000 below
     * to 10000 above the fix. With no fix, or a request that cannot be sent (-1), it posts
     * SEARCH_MERCHANT_CITY instead; empty words only show a hint toast.
     */
    private void searchMerchantBounds(String merchantName) {
        if (!TextUtils.isEmpty(merchantName)) {

            if (myLocation != null) {
                int latitudeSpan = mMapView.getLatitudeSpan();
                int longitudeSpan = mMapView.getLongitudeSpan();
                GeoPoint ptLB = new GeoPoint(myLocation.getLatitudeE6() - latitudeSpan / 2,
                        myLocation.getLongitudeE6() - longitudeSpan / 2);
                GeoPoint ptRT = new GeoPoint(myLocation.getLatitudeE6() + latitudeSpan / 2,
                        myLocation.getLongitudeE6() + longitudeSpan / 2);
                if (mSearch.poiSearchInbounds(merchantName, ptLB, ptRT) == -1) {
                    // 范围搜索无法发起时改为在当前城市搜索
                    Message message = handler.obtainMessage();
                    message.what = SEARCH_MERCHANT_CITY;
                    message.obj = merchantName;
                    handler.sendMessage(message);
                }
            } else {
                Message message = handler.obtainMessage();
                message.what = SEARCH_MERCHANT_CITY;
                message.obj = merchantName;
                handler.sendMessage(message);
            }
        } else {
            Toast.makeText(this, R.string.searchMerchant_hint_str, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Last step of the place search: asks for matches in the application's current city. With no
     * city known nothing is sent, and a refused request (-1) shows the failure toast.
     */
    private void searchMerchantCity(String merchantName) {
        if (!TextUtils.isEmpty(merchantName)) {
            MyApp app = (MyApp) getApplication();
            String tCity = app.getCityStr();
            if (!TextUtils.isEmpty(tCity)) {
                if (mSearch.poiSearchInCity(tCity, merchantName) == -1) {
                    Toast.makeText(this, R.string.searchMerchant_failed_warning_str, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Radius step: matches within 5000 metres of myLocation. A refused request (-1) goes straight
     * to the city search, and with empty words or no fix nothing is sent.
     */
    private void searchMerchantNearBy(String merchantName) {
        if (!TextUtils.isEmpty(merchantName) && myLocation != null) {
            if (mSearch.poiSearchNearBy(merchantName, myLocation, 5 * 1000) == -1) {
                Message message = handler.obtainMessage();
                message.what = SEARCH_MERCHANT_CITY;
                message.obj = merchantName;
                handler.sendMessage(message);
            }

        }
    }

    /**
     * Refills addressList with the candidates of an address result: start candidates tagged 0, end
     * candidates tagged 1. For route results it returns true when the end list is present (the start
     * list is absent when only the end is unclear). For
     * any other object it returns true with the list empty. The list is reused by the second
     * picker launched from onActivityResult.
     */
    private boolean getMyStartAndEndLocationInfo(Object obj) {
        // Cleared on every call, so the list reflects only the result passed in.
        addressList.clear();
        // The three branches differ only in the result type; each copies name, address, type and
        // microdegree coordinates of every candidate into a bean.
        if (obj instanceof MKWalkingRouteResult) {
            ArrayList<MKPoiInfo> startPoiList = ((MKWalkingRouteResult) obj).getAddrResult().mStartPoiList;

            if (startPoiList != null) {
                for (MKPoiInfo mkPoiInfo : startPoiList) {
                    RouteMapAddressBean routeMapAddressBean = new RouteMapAddressBean();
                    routeMapAddressBean.setAddress(mkPoiInfo.address);
                    routeMapAddressBean.setName(mkPoiInfo.name);
                    routeMapAddressBean.setType(mkPoiInfo.ePoiType);
                    routeMapAddressBean.setLat(mkPoiInfo.pt.getLatitudeE6());
                    routeMapAddressBean.setLon(mkPoiInfo.pt.getLongitudeE6());
                    routeMapAddressBean.setStartOrEnd(0);
                    addressList.add(routeMapAddressBean);
                }
            }
            ArrayList<MKPoiInfo> endPoiList = ((MKWalkingRouteResult) obj).getAddrResult().mEndPoiList;
            if (endPoiList != null) {
                for (MKPoiInfo mkPoiInfo : endPoiList) {
                    RouteMapAddressBean routeMapAddressBean = new RouteMapAddressBean();
                    routeMapAddressBean.setAddress(mkPoiInfo.address);
                    routeMapAddressBean.setName(mkPoiInfo.name);
                    routeMapAddressBean.setType(mkPoiInfo.ePoiType);
                    routeMapAddressBean.setLat(mkPoiInfo.pt.getLatitudeE6());
                    routeMapAddressBean.setLon(mkPoiInfo.pt.getLongitudeE6());
                    routeMapAddressBean.setStartOrEnd(1);
                    addressList.add(routeMapAddressBean);
                }
                // The method returns only after the end list is copied, so a result whose end list
                // is null yields false with any start candidates left in addressList.
                return true;
            }
            return false;
        } else if (obj instanceof MKTransitRouteResult) {
            ArrayList<MKPoiInfo> startPoiList = ((MKTransitRouteResult) obj).getAddrResult().mStartPoiList;
            if (startPoiList != null) {
                for (MKPoiInfo mkPoiInfo : startPoiList) {
                    RouteMapAddressBean routeMapAddressBean = new RouteMapAddressBean();
                    routeMapAddressBean.setAddress(mkPoiInfo.address);
                    routeMapAddressBean.setName(mkPoiInfo.name);
                    routeMapAddressBean.setType(mkPoiInfo.ePoiType);
                    routeMapAddressBean.setLat(mkPoiInfo.pt.getLatitudeE6());
                    routeMapAddressBean.setLon(mkPoiInfo.pt.getLongitudeE6());
                    routeMapAddressBean.setStartOrEnd(0);
                    addressList.add(routeMapAddressBean);
                }
            }
            ArrayList<MKPoiInfo> endPoiList = ((MKTransitRouteResult) obj).getAddrResult().mEndPoiList;
            if (endPoiList != null) {
                for (MKPoiInfo mkPoiInfo : endPoiList) {
                    RouteMapAddressBean routeMapAddressBean = new RouteMapAddressBean();
                    routeMapAddressBean.setAddress(mkPoiInfo.address);
                    routeMapAddressBean.setName(mkPoiInfo.name);
                    routeMapAddressBean.setType(mkPoiInfo.ePoiType);
                    routeMapAddressBean.setLat(mkPoiInfo.pt.getLatitudeE6());
                    routeMapAddressBean.setLon(mkPoiInfo.pt.getLongitudeE6());
                    routeMapAddressBean.setStartOrEnd(1);
                    addressList.add(routeMapAddressBean);
                }
                return true;
            }
            return false;
        } else if (obj instanceof MKDrivingRouteResult) {
            ArrayList<MKPoiInfo> startPoiList = ((MKDrivingRouteResult) obj).getAddrResult().mStartPoiList;
            if (startPoiList != null) {
                for (MKPoiInfo mkPoiInfo : startPoiList) {
                    RouteMapAddressBean routeMapAddressBean = new RouteMapAddressBean();
                    routeMapAddressBean.setAddress(mkPoiInfo.address);
                    routeMapAddressBean.setName(mkPoiInfo.name);
                    routeMapAddressBean.setType(mkPoiInfo.ePoiType);
                    routeMapAddressBean.setLat(mkPoiInfo.pt.getLatitudeE6());
                    routeMapAddressBean.setLon(mkPoiInfo.pt.getLongitudeE6());
                    routeMapAddressBean.setStartOrEnd(0);
                    addressList.add(routeMapAddressBean);
                }
            }
            ArrayList<MKPoiInfo> endPoiList = ((MKDrivingRouteResult) obj).getAddrResult().mEndPoiList;
            if (endPoiList != null) {
                for (MKPoiInfo mkPoiInfo : endPoiList) {
                    RouteMapAddressBean routeMapAddressBean = new RouteMapAddressBean();
                    routeMapAddressBean.setAddress(mkPoiInfo.address);
                    routeMapAddressBean.setName(mkPoiInfo.name);
                    routeMapAddressBean.setType(mkPoiInfo.ePoiType);
                    routeMapAddressBean.setLat(mkPoiInfo.pt.getLatitudeE6());
                    routeMapAddressBean.setLon(mkPoiInfo.pt.getLongitudeE6());
                    routeMapAddressBean.setStartOrEnd(1);
                    addressList.add(routeMapAddressBean);
                }
                return true;
            }
            return false;
        }

        return true;
    }

    /**
     * Asks for the address of the last fix; the answer arrives in onGetAddrResult. Without a fix
     * no request is made, so the search the mode is waiting for does not start.
     */
    private void getMyLocationInfo() {
        if (myLocation != null) {
            mSearch.reverseGeocode(myLocation);
        }
    }

    private void openGPSSettings() {
        LocationManager alm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; other location sources being on does not skip the
        // settings screen.
        if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            return;
        }
        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(myIntent);
    }

    /**
     * Loads the rotate animations for the composer toggle icon and looks up the composer views; it
     * uses findViewById, so it must run after setContentView.
     */
    private void setUpViews() {
        rotateStoryAddButtonIn = AnimationUtils.loadAnimation(this, R.anim.rotate_story_add_button_in);
        rotateStoryAddButtonOut = AnimationUtils.loadAnimation(this, R.anim.rotate_story_add_button_out);

        composerButtonsWrapper = (ViewGroup) findViewById(R.id.route_composer_buttons_wrapper);
        composerButtonsShowHideButton = findViewById(R.id.route_composer_buttons_show_hide_button);
        composerButtonsShowHideButtonIcon = findViewById(R.id.route_composer_buttons_show_hide_button_icon);

        registerComposerButtonListeners();
    }

    /**
     * The show/hide button toggles the fan. Every child of the wrapper is cast to
     * InOutImageButton, so the wrapper may hold only such buttons, and their clicks go to onClick.
     */
    private void registerComposerButtonListeners() {
        composerButtonsShowHideButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleComposerButtons(false);
            }
        });

        int childCount = composerButtonsWrapper.getChildCount();
        for (int i = 0; i < childCount; i++) {
            InOutImageButton inoutImageButton = (InOutImageButton) composerButtonsWrapper.getChildAt(i);
            inoutImageButton.setOnClickListener(this);
        }
    }

    /**
     * With bHidden false it flips the fan open or closed; with bHidden true it only closes an open
     * fan and leaves a closed one alone. areButtonsShowing is changed only here.
     */
    private void toggleComposerButtons(boolean bHidden) {
        if (bHidden == false) {
            if (areButtonsShowing) {
                ComposerButtonAnimation.startAnimations(composerButtonsWrapper, 1);
                composerButtonsShowHideButtonIcon.startAnimation(rotateStoryAddButtonOut);
            } else {
                ComposerButtonAnimation.startAnimations(composerButtonsWrapper, 0);
                composerButtonsShowHideButtonIcon.startAnimation(rotateStoryAddButtonIn);
            }
            areButtonsShowing = !areButtonsShowing;
        } else {
            if (areButtonsShowing) {
                ComposerButtonAnimation.startAnimations(composerButtonsWrapper, 1);
                composerButtonsShowHideButtonIcon.startAnimation(rotateStoryAddButtonOut);
                areButtonsShowing = false;
            }
        }

    }

    /**
     * Creates the LocationUtils once and asks it for a position; the result comes back to the
     * handler as GET_LOCATION_MSG with a BDLocation in obj.
     */
    private void getLocation() {
        if (locationUtils == null) {
            locationUtils = new LocationUtils(this, handler, GET_LOCATION_MSG);
        }
        locationUtils.getMyLocation();
    }

    /**
     * Created with the no-argument constructor during field initialisation on the main thread, so
     * every message posted to it, including voice, location and pop window results, runs on the UI
     * thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HIDDEN_SEARCH_MERCHANT_MSG:
                    topSearchMerchantView.setVisibility(View.GONE);
                    break;
                case HIDDEN_SEARCH_STARTANDEND_MSG:
                    topSearchStartAndEndView.setVisibility(View.GONE);
                    break;
                case CANCEL_STARANDEND_ANIMATION_MSG:
                    topSearchStartAndEndView.clearAnimation();
                    break;
                case CANCEL_SEARCHMERCHANT_ANIMATION_MSG:
                    topSearchMerchantView.clearAnimation();
                    break;
                // Runs once the fix's address is known in near mode: stores it, starts the radius
                // search with the saved words, and clears the flag so later geocodes do not search
                // again.
                case GET_MYLOCATION_INFO_MSG:
                    myLocationStr = msg.obj.toString();
                    Message merchantSearchMessage = handler.obtainMessage();
                    merchantSearchMessage.what = SEARCH_MERCHANT_NEAR;
                    merchantSearchMessage.obj = tempNearWords;
                    handler.sendMessage(merchantSearchMessage);
                    bShowNearSearch = false;
                    break;
                // Nothing is done with the address in plain location mode.
                case SHOW_MYLOCATION_INFO_MSG:

                    break;
                case S_USE_CURRENTLOCTION_MSG:
                    // Copies the current address into the start box, or warns when none is stored
                    // yet; the cursor goes to the end of the text, or 0 when empty.
                    if (!TextUtils.isEmpty(myLocationStr)) {
                        routeStartAutoCompleteTextView.setText(myLocationStr);
                    } else {
                        Toast.makeText(RouteMapActivity.this, R.string.searchRoute_myLocation_none_warning_str,
                                Toast.LENGTH_SHORT).show();
                    }
                    routeStartAutoCompleteTextView.setSelection(TextUtils.isEmpty(myLocationStr) ? 0 : myLocationStr
                            .length());
                    break;
                case S_SEARCH_MERCHANTLOCATION_MSG:
                    break;
                case E_USE_CURRENTLOCTION_MSG:
                    // Same as the start case, for the end box.
                    if (!TextUtils.isEmpty(myLocationStr)) {
                        routeEndAutoCompleteTextView.setText(myLocationStr);
                    } else {
                        Toast.makeText(RouteMapActivity.this, R.string.searchRoute_myLocation_none_warning_str,
                                Toast.LENGTH_SHORT).show();
                    }
                    routeEndAutoCompleteTextView.setSelection(TextUtils.isEmpty(myLocationStr) ? 0 : myLocationStr
                            .length());
                    break;
                case E_SEARCH_MERCHANTLOCATION_MSG:
                    break;
                // msg.obj must be the SearchMerchantDetailBean handed to the pop window in
                // MyPoiSearchOverlay.onTap; the details screen answers under
                // DISPLAY_MERCHANT_DETAILS_REQUEST_CODE.
                case GOTO_MERCHANT_DETAIL_MSG:
                    Intent merchantDetailIntent = new Intent(RouteMapActivity.this, SearchMerchantDetailActivity.class);
                    merchantDetailIntent.putExtra("dataSrc", (SearchMerchantDetailBean) msg.obj);
                    startActivityForResult(merchantDetailIntent, DISPLAY_MERCHANT_DETAILS_REQUEST_CODE);
                    break;
                // Voice result for the start box. Empty results are ignored, and a route is
                // searched only once voice has filled both startStr and endStr.
                case START_SOUND_MSG:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        startStr = (String) msg.obj;
                        routeStartAutoCompleteTextView.setText(startStr);
                        routeStartAutoCompleteTextView.setSelection(startStr.length());
                        if (!TextUtils.isEmpty(startStr) && !TextUtils.isEmpty(endStr)) {
                            searchWalkRoute();
                        }
                    }
                    break;
                case END_SOUND_MSG:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        endStr = (String) msg.obj;
                        routeEndAutoCompleteTextView.setText(endStr);
                        routeEndAutoCompleteTextView.setSelection(endStr.length());
                        if (!TextUtils.isEmpty(startStr) && !TextUtils.isEmpty(endStr)) {
                            searchWalkRoute();
                        }
                    }
                    break;
                // Voice result for the place box: it is shown in the box and restarts the place
                // search from the radius step.
                case SEARCH_MERCHANT_SOUND_MSG:
                    String tempMerchantStr;
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        tempMerchantStr = (String) msg.obj;
                        topSearchMerchantAutoCompleteTextView.setText(tempMerchantStr);
                        topSearchMerchantAutoCompleteTextView.setSelection(tempMerchantStr.length());
                        Message message = handler.obtainMessage();
                        message.what = SEARCH_MERCHANT_NEAR;
                        message.obj = tempMerchantStr;
                        handler.sendMessage(message);
                    }
                    break;
                case GET_LOCATION_MSG:// 获取本地位置
                    // Only the first fix after enableMyLocation is used: disableMyLocation clears
                    // bGetMyLocation, so later fixes are ignored until onResume or the
                    // current-location link enables it again.
                    BDLocation location = (BDLocation) msg.obj;
                    if (location != null && bGetMyLocation) {
                        disableMyLocation();
                        // Walking and transit results clear every overlay, so the location overlay
                        // is added again on each accepted fix.
                        mMapView.getOverlays().add(myLocationOverlay);
                        myLocationOverlay.enableCompass();
                        if (locData == null) {
                            locData = new LocationData();
                        }

                        locData.latitude = location.getLatitude();
                        locData.longitude = location.getLongitude();
                        locData.accuracy = location.getRadius();
                        locData.direction = location.getDerect();
                        myLocationOverlay.setData(locData);
                        // Degrees become integer microdegrees, e.g. 39.5 gives 39500000.
                        myLocation = new GeoPoint((int) (location.getLatitude() * 1e6),
                                (int) (location.getLongitude() * 1e6));
                        mMapView.getController().animateTo(myLocation);
                        mMapView.refresh();
                        // Chains to the reverse geocode, whose callback starts whatever search the
                        // mode flags ask for.
                        getMyLocationInfo();
                    }
                    break;
                case GET_ROUTE_INFO_MSG:// 获取路线信息
                    // Runs the walking search from both boxes once the fix is known, then clears
                    // the flag so later geocodes do not repeat it.
                    searchWalkRoute();
                    bShowRouteSearch = false;
                    break;
                case SEARCH_MERCHANT_CITY:// 当前城市搜索商家信息
                    // Each step records itself in searchMerchant_index before searching, so a
                    // failure reported to onGetPoiResult moves on to the right next step.
                    searchMerchant_index = SEARCH_MERCHANT_CITY;
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        tempMerchantStr = (String) msg.obj;
                        searchMerchantCity(tempMerchantStr);
                    }
                    break;
                case SEARCH_MERCHANT_BOUNDS:// 当前地图范围内搜索商家
                    searchMerchant_index = SEARCH_MERCHANT_BOUNDS;
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        tempMerchantStr = (String) msg.obj;
                        searchMerchantBounds(tempMerchantStr);
                    }
                    break;
                // The radius search around myLocation is the first step of the chain NEAR ->
                // BOUNDS -> CITY.
                case SEARCH_MERCHANT_NEAR:// 当前位置附近搜索商家
                    searchMerchant_index = SEARCH_MERCHANT_NEAR;
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        tempMerchantStr = (String) msg.obj;
                        // Saves the words so the bounds and city retries after an error use the
                        // same text.
                        tempNearWords = tempMerchantStr;
                        searchMerchantNearBy(tempMerchantStr);
                    }
                    break;
            }
        }

        ;
    };
    /**
     * True while the composer fan is open; toggleComposerButtons is its only writer.
     */
    private boolean areButtonsShowing;
    private Animation rotateStoryAddButtonIn;
    private Animation rotateStoryAddButtonOut;
    private ViewGroup composerButtonsWrapper;
    private View composerButtonsShowHideButton;
    private View composerButtonsShowHideButtonIcon;
    /**
     * Request codes for the two address pickers and the details screen; onActivityResult tells the
     * answers apart by these.
     */
    private static final int START_ADDRESS_LIST_REQUES_CODE = 100;
    private static final int END_ADDRESS_LIST_REQUEST_CODE = 101;
    private static final int DISPLAY_MERCHANT_DETAILS_REQUEST_CODE = 102;
    /**
     * Travel modes that choose getTime's speed, banner text and whether a fare is added.
     */
    private static final int WALK_TYPE = 1;
    private static final int DRIVING_TYPE = 2;
    private static final int TRANSITION_TYPE = 3;
    /**
     * Search modes sent to RouteAddressActivity as searchType and read back in onActivityResult;
     * searchRoute maps them to the three searches.
     */
    private static final int WALK_SEARCH_TYPE = 1;
    private static final int DIRVE_SEARCH_TYPE = 2;
    private static final int TRANSITION_SEARCH_TYPE = 3;

    /**
     * Stops taking fixes and pauses the compass, the shared map manager and the map view; onResume
     * and enableMyLocation undo each step.
     */
    @Override
    protected void onPause() {
        bGetMyLocation = false;
        MyApp app = (MyApp) this.getApplication();
        myLocationOverlay.disableCompass();
        app.mBMapMan.stop();
        mMapView.onPause();
        super.onPause();
    }

    /**
     * Reopens the gate for one fix, requests it, and restarts the compass and map manager. Called
     * from onResume and from the current-location link.
     */
    private void enableMyLocation() {
        bGetMyLocation = true;
        MyApp app = (MyApp) this.getApplication();
        getLocation();
        myLocationOverlay.enableCompass();
        app.mBMapMan.start();
    }

    /**
     * Closes the fix gate only; the compass and map manager keep running.
     */
    private void disableMyLocation() {
        bGetMyLocation = false;
    }

    @Override
    protected void onDestroy() {
        mMapView.destroy();
        super.onDestroy();
    }

    /**
     * The map view resumes first and location starts afterwards, so each return to the screen
     * requests a fresh fix, and any mode flag still set runs its search again.
     */
    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
        enableMyLocation();
    }

    // 起点节点
    private MKPlanNode getStNode() {
        // Builds the start node from the start box: empty text shows a toast and returns null.
        // When the text equals the current-address placeholder the node carries the myLocation
        // point instead of a name, and that point is null until the first fix arrives.
        MKPlanNode stNode;

        if (TextUtils.isEmpty(routeStartAutoCompleteTextView.getText().toString())) {
            Toast.makeText(this, R.string.route_start_warning_str, Toast.LENGTH_SHORT).show();
            stNode = null;
        } else {
            stNode = new MKPlanNode();
            if (!currentAddressStr.equals(routeStartAutoCompleteTextView.getText().toString())) {
                stNode.name = routeStartAutoCompleteTextView.getText().toString();
            } else {
                stNode.pt = myLocation;
            }
        }
        return stNode;
    }

    // 终点节点
    private MKPlanNode getNtNode() {
        // The end node is always a name taken from the end box; empty text shows a toast and
        // returns null.
        MKPlanNode enNode;

        if (TextUtils.isEmpty(routeEndAutoCompleteTextView.getText().toString())) {
            Toast.makeText(RouteMapActivity.this, R.string.route_end_warning_str, Toast.LENGTH_SHORT).show();
            enNode = null;
        } else {
            enNode = new MKPlanNode();
            enNode.name = routeEndAutoCompleteTextView.getText().toString();
        }
        return enNode;
    }

    /**
     * Searches a walking route within cityStr. The end box is checked only when the start node is
     * valid, so an empty start shows only the start warning. A non-zero return from walkingSearch
     * shows the failure toast.
     */
    private void searchWalkRoute() {
        MKPlanNode defaultWalkStNode = getStNode();
        if (defaultWalkStNode != null) {
            MKPlanNode defaultWalkNtNode = getNtNode();
            if (defaultWalkNtNode != null) {
                int flag = mSearch.walkingSearch(cityStr, defaultWalkStNode, cityStr, defaultWalkNtNode);
                if (flag != 0) {
                    Toast.makeText(this, R.string.searchRoute_failed_warning_str, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    private void searchDriveRoute() {
        MKPlanNode driveStNode = getStNode();
        if (driveStNode != null) {
            MKPlanNode driveNtNode = getNtNode();
            if (driveNtNode != null) {
                // The driving policy is set on the shared mSearch right before each drive request.
                mSearch.setDrivingPolicy(1);
                int flag = mSearch.drivingSearch(cityStr, driveStNode, cityStr, driveNtNode);
                if (flag != 0) {
                    Toast.makeText(this, R.string.searchRoute_failed_warning_str, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    private void searchBusRoute() {
        MKPlanNode busStNode = getStNode();
        if (busStNode != null) {
            MKPlanNode busNtNode = getNtNode();
            if (busNtNode != null) {
                // A transit search takes the city once, for both ends.
                mSearch.setTransitPolicy(4);
                int flag = mSearch.transitSearch(cityStr, busStNode, busNtNode);
                if (flag != 0) {
                    Toast.makeText(this, R.string.searchRoute_failed_warning_str, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * All asynchronous answers from mSearch land here: routes, places and reverse geocodes. The
     * three route callbacks share one pattern: ambiguous addresses open RouteAddressActivity,
     * otherwise the first plan is drawn and described in the banner.
     */
    private MKSearchListener mMapSerachListener = new MKSearchListener() {

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
            if (error == 0 && (res != null)) {
                MKRouteAddrResult mkRouteAddrResult = res.getAddrResult();// 地址信息
                if (mkRouteAddrResult != null) {
                    // An ambiguous start opens the start picker under
                    // START_ADDRESS_LIST_REQUES_CODE, and onActivityResult then opens the end
                    // picker; with only the end ambiguous the end picker opens directly. Either
                    // way a picker opens only when the end list is present, because the helper
                    // returns false otherwise.
                    if (mkRouteAddrResult.mStartPoiList != null) {
                        boolean flag = getMyStartAndEndLocationInfo(res);
                        if (flag) {
                            Intent intent = new Intent(RouteMapActivity.this, RouteAddressActivity.class);
                            intent.putExtra("bStart", true);
                            intent.putExtra("searchType", DIRVE_SEARCH_TYPE);
                            RouteMapBean routeMapBean = new RouteMapBean();
                            routeMapBean.setDataList(addressList);
                            intent.putExtra("dataSrc", routeMapBean);
                            startActivityForResult(intent, START_ADDRESS_LIST_REQUES_CODE);
                        }
                    } else if (mkRouteAddrResult.mEndPoiList != null) {
                        boolean flag = getMyStartAndEndLocationInfo(res);
                        if (flag) {
                            Intent intent = new Intent(RouteMapActivity.this, RouteAddressActivity.class);
                            intent.putExtra("bStart", false);
                            intent.putExtra("searchType", DIRVE_SEARCH_TYPE);
                            RouteMapBean routeMapBean = new RouteMapBean();
                            routeMapBean.setDataList(addressList);
                            intent.putExtra("dataSrc", routeMapBean);
                            startActivityForResult(intent, END_ADDRESS_LIST_REQUEST_CODE);
                        }
                    }
                }
                if (res.getPlan(0) == null) {
                    return;// an unclear start or end brings candidates and no plan
                }
                // Unlike walking and transit, driving adds its route overlay without clearing the
                // overlays already on the map.
                RouteOverlay routeOverlay = new RouteOverlay(RouteMapActivity.this, mMapView);
                routeOverlay.setData(res.getPlan(0).getRoute(0));
                getTime(res.getPlan(0).getDistance(), DRIVING_TYPE, 0);
                mMapView.getOverlays().add(routeOverlay);
                mMapView.invalidate();
                mMapView.refresh();
                // Zooms to fit the route's extent, then centres on the start point.
                mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
                mMapView.getController().animateTo(res.getStart().pt);
            } else {
                Toast.makeText(RouteMapActivity.this, R.string.searchRoute_failed_warning_str, Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onGetPoiResult(MKPoiResult res, int type, int error) {
            if (error == 0 && (res != null)) {// 正确返回出结果
                // Matches found: they are drawn as a tappable overlay and the map moves to the
                // first one. With no matches here and none in other cities nothing is shown.
                if (res.getCurrentNumPois() > 0) {
                    MyPoiSearchOverlay poiOverlay = new MyPoiSearchOverlay(RouteMapActivity.this, mMapView);

                    poiOverlay.setData(res.getAllPoi());

                    List<Overlay> overlays = mMapView.getOverlays();
                    int size = overlays.size();
                    System.out.println("size==" + size);
                    mMapView.getOverlays().add(poiOverlay);
                    mMapView.invalidate();
                    mMapView.refresh();
                    mMapView.getController().animateTo(res.getPoi(0).pt);
                } else if (res.getCityListNum() > 0) {
                    String strInfo = "在";
                    for (int i = 0; i < res.getCityListNum(); i++) {
                        strInfo += res.getCityListInfo(i).city;
                        strInfo += ",";
                    }
                    strInfo += "找到结果";
                    Toast.makeText(RouteMapActivity.this, strInfo, Toast.LENGTH_LONG).show();
                }
            } else {
                // Error fallback: a failed NEAR step retries as BOUNDS, a failed BOUNDS step retries
                // as CITY, and a failed CITY step ends with a toast. Each retry carries
                // tempNearWords, the words that started the chain.
                switch (searchMerchant_index) {
                    case SEARCH_MERCHANT_CITY:
                        Toast.makeText(RouteMapActivity.this, R.string.searchMerchant_failed_warning_str,
                                Toast.LENGTH_LONG).show();
                        break;
                    case SEARCH_MERCHANT_BOUNDS:
                        Message citySearchMessage = handler.obtainMessage();
                        citySearchMessage.what = SEARCH_MERCHANT_CITY;
                        citySearchMessage.obj = tempNearWords;
                        handler.sendMessage(citySearchMessage);
                        break;
                    case SEARCH_MERCHANT_NEAR:
                        Message message = handler.obtainMessage();
                        message.what = SEARCH_MERCHANT_BOUNDS;
                        message.obj = tempNearWords;
                        handler.sendMessage(message);
                        break;
                }
            }
        }

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
            // Same flow as driving, with the pickers tagged TRANSITION_SEARCH_TYPE so the search
            // after both pickers is a transit one.
            if (error == 0 && (res != null)) {
                MKRouteAddrResult mkRouteAddrResult = res.getAddrResult();// 地址信息
                if (mkRouteAddrResult != null) {
                    if (mkRouteAddrResult.mStartPoiList != null) {
                        boolean flag = getMyStartAndEndLocationInfo(res);
                        if (flag) {
                            Intent intent = new Intent(RouteMapActivity.this, RouteAddressActivity.class);
                            intent.putExtra("bStart", true);
                            intent.putExtra("searchType", TRANSITION_SEARCH_TYPE);
                            RouteMapBean routeMapBean = new RouteMapBean();
                            routeMapBean.setDataList(addressList);
                            intent.putExtra("dataSrc", routeMapBean);
                            startActivityForResult(intent, START_ADDRESS_LIST_REQUES_CODE);
                        }
                    } else if (mkRouteAddrResult.mEndPoiList != null) {
                        boolean flag = getMyStartAndEndLocationInfo(res);
                        if (flag) {
                            Intent intent = new Intent(RouteMapActivity.this, RouteAddressActivity.class);
                            intent.putExtra("bStart", false);
                            intent.putExtra("searchType", TRANSITION_SEARCH_TYPE);
                            RouteMapBean routeMapBean = new RouteMapBean();
                            routeMapBean.setDataList(addressList);
                            intent.putExtra("dataSrc", routeMapBean);
                            startActivityForResult(intent, END_ADDRESS_LIST_REQUEST_CODE);
                        }
                    }
                }
                if (res.getPlan(0) == null) {
                    return;// an unclear start or end brings candidates and no plan
                }
                TransitOverlay routeOverlay = new TransitOverlay(RouteMapActivity.this, mMapView);
                routeOverlay.setData(res.getPlan(0));
                int numLines = res.getPlan(0).getNumLines();
                // Extra waiting time: 0.2 * 2 / 3 is about 0.133 h per line, so a 3-line plan adds
                // about 0.4 h to the riding time.
                getTime(res.getPlan(0).getDistance(), TRANSITION_TYPE, (float) 0.2 * 2 / 3 * numLines);
                // Clears every overlay, the location overlay included, before drawing; the next
                // accepted fix adds the location overlay back.
                mMapView.getOverlays().clear();
                mMapView.getOverlays().add(routeOverlay);
                mMapView.invalidate();
                mMapView.refresh();
                mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
                mMapView.getController().animateTo(res.getStart().pt);
            } else {
                Toast.makeText(RouteMapActivity.this, R.string.searchRoute_failed_warning_str, Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
            // Same flow again, tagged WALK_SEARCH_TYPE; this banner also carries the taxi fare.
            if (error == 0 && (res != null)) {// 正确返回出结果
                MKRouteAddrResult mkRouteAddrResult = res.getAddrResult();// 地址信息
                if (mkRouteAddrResult != null) {
                    if (mkRouteAddrResult.mStartPoiList != null) {
                        boolean flag = getMyStartAndEndLocationInfo(res);
                        if (flag) {
                            Intent intent = new Intent(RouteMapActivity.this, RouteAddressActivity.class);
                            intent.putExtra("bStart", true);
                            intent.putExtra("searchType", WALK_SEARCH_TYPE);
                            RouteMapBean routeMapBean = new RouteMapBean();
                            routeMapBean.setDataList(addressList);
                            intent.putExtra("dataSrc", routeMapBean);
                            startActivityForResult(intent, START_ADDRESS_LIST_REQUES_CODE);
                        }
                    } else if (mkRouteAddrResult.mEndPoiList != null) {
                        boolean flag = getMyStartAndEndLocationInfo(res);
                        if (flag) {
                            Intent intent = new Intent(RouteMapActivity.this, RouteAddressActivity.class);
                            intent.putExtra("bStart", false);
                            intent.putExtra("searchType", WALK_SEARCH_TYPE);
                            RouteMapBean routeMapBean = new RouteMapBean();
                            routeMapBean.setDataList(addressList);
                            intent.putExtra("dataSrc", routeMapBean);
                            startActivityForResult(intent, END_ADDRESS_LIST_REQUEST_CODE);
                        }
                    }
                }
                if (res.getPlan(0) == null) {
                    return;// an unclear start or end brings candidates and no plan
                }
                RouteOverlay routeOverlay = new RouteOverlay(RouteMapActivity.this, mMapView);
                getTime(res.getPlan(0).getDistance(), WALK_TYPE, 0);
                routeOverlay.setData(res.getPlan(0).getRoute(0));
                mMapView.getOverlays().clear();
                mMapView.getOverlays().add(routeOverlay);
                mMapView.invalidate();
                mMapView.refresh();
                mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
                mMapView.getController().animateTo(res.getStart().pt);
            } else {
                Toast.makeText(RouteMapActivity.this, R.string.searchRoute_failed_warning_str, Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onGetAddrResult(MKAddrInfo mkAddrInfo, int error) {
            // Joins the non-empty parts from province down to street number with no separators, so
            // city, district and street give one unbroken string. The city also replaces cityStr
            // for later route searches, and the address then goes to the first mode flag that is
            // set.
            if (error == 0 && (mkAddrInfo != null)) {
                StringBuffer sBuffer = new StringBuffer();
                if (!TextUtils.isEmpty(mkAddrInfo.addressComponents.province)) {
                    sBuffer.append(mkAddrInfo.addressComponents.province);
                }
                if (!TextUtils.isEmpty(mkAddrInfo.addressComponents.city)) {
                    sBuffer.append(mkAddrInfo.addressComponents.city);
                    cityStr = mkAddrInfo.addressComponents.city;
                }
                if (!TextUtils.isEmpty(mkAddrInfo.addressComponents.district)) {
                    sBuffer.append(mkAddrInfo.addressComponents.district);
                }
                if (!TextUtils.isEmpty(mkAddrInfo.addressComponents.street)) {
                    sBuffer.append(mkAddrInfo.addressComponents.street);
                }
                if (!TextUtils.isEmpty(mkAddrInfo.addressComponents.streetNumber)) {
                    sBuffer.append(mkAddrInfo.addressComponents.streetNumber);
                }
                // Near search wins over route search if both flags are set; with no flag set the
                // address is dropped.
                if (bShowNearSearch) {
                    Message message = handler.obtainMessage();
                    message.what = GET_MYLOCATION_INFO_MSG;
                    message.obj = sBuffer.toString();
                    handler.sendMessage(message);
                } else if (bShowRouteSearch) {
                    Message message = handler.obtainMessage();
                    message.what = GET_ROUTE_INFO_MSG;
                    message.obj = sBuffer.toString();
                    handler.sendMessage(message);
                } else if (bShowMyLocation) {
                    Message message = handler.obtainMessage();
                    message.what = SHOW_MYLOCATION_INFO_MSG;
                    message.obj = sBuffer.toString();
                    handler.sendMessage(message);
                }
            }
        }

        // Bus line, suggestion and place detail answers are not acted on.
        @Override
        public void onGetBusDetailResult(MKBusLineResult busLineResult, int error) {
        }

        @Override
        public void onGetSuggestionResult(MKSuggestionResult suggestionResult, int error) {

        }

        @Override
        public void onGetPoiDetailSearchResult(int type, int error) {
        }
    };

    /**
     * Every click first closes the composer fan, then acts by view id.
     */
    @Override
    public void onClick(View v) {
        toggleComposerButtons(true);
        switch (v.getId()) {
            // 定位当前位置

            case R.id.currentLocation_textView:
                // Restarts location so the next fix is accepted, drops both search modes and hides
                // every panel and the banner; the map moves to the last known fix if there is one.
                enableMyLocation();
                bShowRouteSearch = false;
                bShowNearSearch = false;
                if (warningTextView.getVisibility() != View.GONE) {
                    warningTextView.setVisibility(View.GONE);
                }
                if (searchImageButton.getVisibility() != View.GONE) {
                    searchImageButton.setVisibility(View.GONE);
                }
                if (composerLayout.getVisibility() != View.GONE) {
                    composerLayout.setVisibility(View.GONE);
                }
                if (topSearchStartAndEndView.getVisibility() != View.GONE) {
                    topSearchStartAndEndView.setVisibility(View.GONE);
                }
                if (topSearchMerchantView.getVisibility() != View.GONE) {
                    topSearchMerchantView.setVisibility(View.GONE);
                }

                if (myLocation != null) {
                    mMapView.getController().animateTo(myLocation);
                }
                break;

            case R.id.searchMerchant_textView:
                // Switches to near-search mode and toggles the place panel: a hidden panel slides
                // down and its animation is cleared after ANIMANTION_DURATION, a visible one
                // slides up and is set GONE after the same delay.
                bShowNearSearch = true;
                bShowRouteSearch = false;
                if (warningTextView.getVisibility() != View.GONE) {
                    warningTextView.setVisibility(View.GONE);
                }
                if (searchImageButton.getVisibility() != View.VISIBLE) {
                    searchImageButton.setVisibility(View.VISIBLE);
                }
                if (topSearchStartAndEndView.getVisibility() != View.GONE) {
                    topSearchStartAndEndView.setVisibility(View.GONE);
                }
                if (topSearchMerchantView.getVisibility() != View.VISIBLE) {
                    topSearchMerchantView.setVisibility(View.VISIBLE);
                    topSearchMerchantView.startAnimation(mShowAction);
                    handler.sendEmptyMessageDelayed(CANCEL_SEARCHMERCHANT_ANIMATION_MSG, ANIMANTION_DURATION);
                } else {
                    topSearchMerchantView.startAnimation(mHiddenAction);
                    handler.sendEmptyMessageDelayed(HIDDEN_SEARCH_MERCHANT_MSG, ANIMANTION_DURATION);
                }
                if (composerLayout.getVisibility() != View.GONE) {
                    composerLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.searchRoute_textView:
                // Switches to route mode the same way, toggling the start-and-end panel and
                // showing the composer buttons.
                bShowRouteSearch = true;
                bShowNearSearch = false;
                if (warningTextView.getVisibility() != View.GONE) {
                    warningTextView.setVisibility(View.GONE);
                }
                if (searchImageButton.getVisibility() != View.VISIBLE) {
                    searchImageButton.setVisibility(View.VISIBLE);
                }
                if (topSearchMerchantView.getVisibility() != View.GONE) {
                    topSearchMerchantView.setVisibility(View.GONE);
                }
                if (topSearchStartAndEndView.getVisibility() != View.VISIBLE) {
                    topSearchStartAndEndView.setVisibility(View.VISIBLE);
                    topSearchStartAndEndView.startAnimation(mShowAction);
                    handler.sendEmptyMessageDelayed(CANCEL_STARANDEND_ANIMATION_MSG, ANIMANTION_DURATION);
                } else {
                    topSearchStartAndEndView.startAnimation(mHiddenAction);
                    handler.sendEmptyMessageDelayed(HIDDEN_SEARCH_STARTANDEND_MSG, ANIMANTION_DURATION);

                }
                if (composerLayout.getVisibility() != View.VISIBLE) {
                    // clearAnimation cancels any animation still set on the composer before it is
                    // shown.
                    composerLayout.clearAnimation();
                    composerLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.route_composer_drive_button:
                searchDriveRoute();
                break;
            case R.id.route_composer_takeBus_button:
                searchBusRoute();
                break;
            case R.id.route_composer_walk_button:
                searchWalkRoute();
                break;

            case R.id.topBackButton:
                finish();
                break;
            case R.id.topRightImageButton:
                // The top-right search button searches places in near mode and a walking route
                // otherwise, then hides the keyboard.
                if (bShowNearSearch) {
                    String tempMerchantName = topSearchMerchantAutoCompleteTextView.getText().toString();
                    Message message = handler.obtainMessage();
                    message.what = SEARCH_MERCHANT_NEAR;
                    message.obj = tempMerchantName;
                    handler.sendMessage(message);
                } else {
                    searchWalkRoute();
                }
                hiddenKeyBoard();
                break;
            case R.id.search_merchant_delete_imageButton:
                // Clearing the text also hides the delete button through the box's watcher; the
                // other two delete buttons work the same way.
                topSearchMerchantAutoCompleteTextView.setText(null);
                break;
            case R.id.search_merchant_sound_imageButton:
                VoiceToTextOption merchantSoundOption = new VoiceToTextOption("vsearch");
                VoiceProces.ListenToMe(this, merchantSoundOption, handler, SEARCH_MERCHANT_SOUND_MSG);
                break;
            case R.id.search_start_delete_imageButton:
                routeStartAutoCompleteTextView.setText(null);
                break;
            case R.id.search_start_sound_imageButton:
                VoiceToTextOption startSoundOption = new VoiceToTextOption("vsearch");
                VoiceProces.ListenToMe(this, startSoundOption, handler, START_SOUND_MSG);
                break;
            case R.id.search_end_delete_imageButton:
                routeEndAutoCompleteTextView.setText(null);
                break;
            case R.id.search_end_sound_imageButton:
                VoiceToTextOption endSoundOption = new VoiceToTextOption("vsearch");
                VoiceProces.ListenToMe(this, endSoundOption, handler, END_SOUND_MSG);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the two address pickers and the place details screen. Results other than
        // RESULT_OK are ignored, so cancelling a picker leaves the boxes and map unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case START_ADDRESS_LIST_REQUES_CODE:
                if (resultCode == RESULT_OK) {
                    routeStartAutoCompleteTextView.setText(data.getStringExtra("start"));
                    routeStartAutoCompleteTextView.setSelection(TextUtils.isEmpty(data.getStringExtra("start")) ? 0
                            : data.getStringExtra("start").length());
                    // After the start is picked, the end picker opens with the same addressList
                    // and the searchType the picker returned, defaulting to walking.
                    Intent intent = new Intent(RouteMapActivity.this, RouteAddressActivity.class);
                    intent.putExtra("bStart", false);
                    intent.putExtra("searchType", data.getIntExtra("searchType", WALK_SEARCH_TYPE));
                    RouteMapBean routeMapBean = new RouteMapBean();
                    routeMapBean.setDataList(addressList);
                    intent.putExtra("dataSrc", routeMapBean);
                    startActivityForResult(intent, END_ADDRESS_LIST_REQUEST_CODE);
                }
                break;
            case END_ADDRESS_LIST_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    routeEndAutoCompleteTextView.setText(data.getStringExtra("end"));
                    routeEndAutoCompleteTextView.setSelection(TextUtils.isEmpty(data.getStringExtra("end")) ? 0
                            : data.getStringExtra("end").length());
                    // Both ends are now chosen, so the route is searched with the mode that
                    // started the picker chain.
                    searchRoute(data.getIntExtra("searchType", WALK_SEARCH_TYPE));
                }
                break;
            case DISPLAY_MERCHANT_DETAILS_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The details screen says which end the place becomes, defaulting to start. A
                    // walking route is searched once both boxes hold text, and the route panel and
                    // composer are shown.
                    boolean bStart = data.getBooleanExtra("bStart", true);
                    if (bStart) {
                        routeStartAutoCompleteTextView.setText(data.getStringExtra("start"));
                        routeStartAutoCompleteTextView.setSelection(TextUtils.isEmpty(data.getStringExtra("start")) ? 0
                                : data.getStringExtra("start").length());
                    } else {
                        routeEndAutoCompleteTextView.setText(data.getStringExtra("end"));
                        routeEndAutoCompleteTextView.setSelection(TextUtils.isEmpty(data.getStringExtra("end")) ? 0
                                : data.getStringExtra("end").length());
                    }
                    if (!TextUtils.isEmpty(routeEndAutoCompleteTextView.getText().toString())
                            && !TextUtils.isEmpty(routeStartAutoCompleteTextView.getText().toString())) {
                        searchWalkRoute();
                    }
                    if (searchImageButton.getVisibility() != View.VISIBLE) {
                        searchImageButton.setVisibility(View.VISIBLE);
                    }
                    if (topSearchMerchantView.getVisibility() != View.GONE) {
                        topSearchMerchantView.setVisibility(View.GONE);
                    }
                    if (topSearchStartAndEndView.getVisibility() != View.VISIBLE) {
                        topSearchStartAndEndView.setVisibility(View.VISIBLE);
                        topSearchStartAndEndView.startAnimation(mShowAction);
                        handler.sendEmptyMessageDelayed(CANCEL_STARANDEND_ANIMATION_MSG, ANIMANTION_DURATION);
                    }
                    if (composerLayout.getVisibility() != View.VISIBLE) {
                        composerLayout.clearAnimation();
                        composerLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Maps a *_SEARCH_TYPE code back to its search; any other value does nothing.
     */
    private void searchRoute(int searchType) {
        switch (searchType) {
            case WALK_SEARCH_TYPE:
                searchWalkRoute();
                break;
            case DIRVE_SEARCH_TYPE:
                searchDriveRoute();
                break;
            case TRANSITION_SEARCH_TYPE:
                searchBusRoute();
                break;
        }
    }

    /**
     * Place overlay that keeps its own reference to the list it draws, so a tap can look up the
     * tapped item.
     */
    private class MyPoiSearchOverlay extends PoiOverlay {

        private ArrayList<MKPoiInfo> poiList;

        public MyPoiSearchOverlay(Activity activiy, MapView mapView) {
            super(activiy, mapView);
        }

        @Override
        public void setData(ArrayList<MKPoiInfo> poiInfos) {
            // Stored before the superclass receives the list; onTap indexes into it.
            poiList = poiInfos;
            super.setData(poiInfos);
        }

        @Override
        protected boolean onTap(int index) {
            // Out-of-range taps do nothing but are still reported as handled by returning true.
            if (index < poiList.size()) {
                MKPoiInfo mkPoiInfo = poiList.get(index);
                Projection projection = mMapView.getProjection();
                // Converts the place to screen pixels so the pop window opens at the marker.
                Point point = projection.toPixels(mkPoiInfo.pt, null);
                // A single string for the pop window: the name, printed as "null" by
                // String.valueOf when missing, then the address after a newline.
                String[] data = new String[] { new StringBuffer(String.valueOf(mkPoiInfo.name)).append("\n")
                        .append(mkPoiInfo.address).toString() };
                mMapView.getController().animateTo(mkPoiInfo.pt);
                SearchMerchantDetailBean searchMerchantDetailBean = new SearchMerchantDetailBean();
                // The details bean gets the city joined directly to the address, with no
                // separator.
                searchMerchantDetailBean.setAddress(new StringBuffer().append(mkPoiInfo.city)
                        .append(mkPoiInfo.address).toString());
                searchMerchantDetailBean.setName(mkPoiInfo.name);
                searchMerchantDetailBean.setPhone(mkPoiInfo.phoneNum);
                PopWindowUtiles.showWindow(RouteMapActivity.this, mainFrameLayout, data, point.x, point.y, 200, 140,
                        handler, GOTO_MERCHANT_DETAIL_MSG, searchMerchantDetailBean);
            }
            return true;
        }
    }

    /**
     * Also overwritten by each radius search, so it holds the words of the latest place search,
     * not only those from the intent.
     */
    private String tempNearWords;// 保存从首页传过来的nearwords
    /**
     * Plain location mode flag, set in onCreate when neither extra applies and read only by
     * onGetAddrResult.
     */
    private boolean bShowMyLocation;

}
