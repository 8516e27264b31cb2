/*
 * Drives the app's start-up screens under Robolectric against a local backend that is started
 * fresh for each test. It covers the splash sign-in with its hand-off to the guide and the main
 * screen, the sign-in failure and exit dialogs, the main screen's location report and push start,
 * the hosting MainActivity, the about and help screens, push delivery as a notification, and a
 * database upgrade. setUp starts the server and keeps its port, so a test can stop it and later
 * start another on the same port. tearDown stops whichever server is current. Activities launched
 * by the code under test are read back through nextStarted.
 */
package com.landalio.voice_assistant.main;

import static com.landalio.voice_assistant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.landalio.backend.BackendServer;
import com.landalio.voice_assistant.TestSupport;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.database.UooDataBaseHelper;
import com.landalio.voice_assistant.database.UserInfoTable;
import com.landalio.voice_assistant.guide.GuideActivity;
import com.landalio.voice_assistant.home.HomeActivity;
import com.landalio.voice_assistant.keywords_analyse.KeyWordsAnalyseActivity;
import com.landalio.voice_assistant.user.LoginActivity;
import com.landalio.voice_assistant.utils.AES_DE;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.ScaleDialog;
import com.landalio.voice_assistant.wmqtt.PushService;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Start-up: splash and sign-in, guide, main screen, and the main screen's background reports. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	/**
	 * Read once at class load, so tearDown can put back the value the run began with after a test
	 * has changed the property.
	 */
	private static final String BACKEND = System.getProperty("landalio.backend");
	/**
	 * Kept so a test that stops the server can start a new one on the same port.
	 */
	private int port;
	private BackendServer server;
	private MyApp app;
	/**
	 * Holds the what codes of the handler's messages as space-separated text, so one string
	 * comparison checks both which messages arrived and in what order.
	 */
	private final StringBuilder codes = new StringBuilder();

	@Before
	public void setUp() {
		server = TestSupport.startBackend();
		port = server.port();
		app = (MyApp) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
		System.setProperty("landalio.backend", BACKEND);
	}

	/**
	 * Polls the application shadow, because the start may be posted from another thread after the
	 * calling code returns. The one-element array lets the lambda hand the found intent out to the
	 * caller.
	 */
	private Intent nextStarted() {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf((Application) app).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void firstRunShowsGuideThenMainScreenAndSecondRunSkipsGuide() {
		// First run: with no stored session, the splash signs in and, since the guide flag is not
		// yet set, opens the guide. The asserts show three things: the server knows the session id
		// saved in config, the app's session id is that same id, and the guide flag is stored as
		// 1.
		RegMainActivity splash = Robolectric.buildActivity(RegMainActivity.class).setup().get();
		assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
		String id = app.getmLandalioConfig(app).getString("uoojisessionid");
		assertTrue(server.hasSession(id));
		assertEquals(id, app.getmSessionId(app));
		assertEquals(1, app.getSharedPreferences("main.cfg", Context.MODE_PRIVATE).getInt("GuideActivity", -1));
		assertTrue(splash.isFinishing());

		// Pressing the guide's start button leads on to the main screen, KeyWordsAnalyseActivity.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.startBtn).performClick();
		assertEquals(KeyWordsAnalyseActivity.class.getName(), nextStarted().getComponent().getClassName());

		// second run: the stored session is kept and the guide skipped
		Robolectric.buildActivity(RegMainActivity.class).setup();
		// The flag written on the first run sends this splash straight to the main screen. The
		// unchanged session id shows that no new sign-in replaced the stored one.
		assertEquals(KeyWordsAnalyseActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(id, app.getmSessionId(app));
	}

	@Test
	public void signInFailuresShowTheDialogAndBackAsksBeforeExit() {
		// Stopping the server before the splash starts makes sign-in fail. The failure dialog then
		// shows and no activity is started; confirming the dialog finishes the splash.
		server.stop();
		RegMainActivity splash = Robolectric.buildActivity(RegMainActivity.class).setup().get();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
		ScaleDialog dialog = (ScaleDialog) ShadowDialog.getLatestDialog();
		assertEquals(splash.getString(R.string.signin_failure_msg), dialog.getScale_dialog_message().getText().toString());
		assertNull(shadowOf((Application) app).getNextStartedActivity());
		dialog.findViewById(R.id.scale_dialog_two_confirm_button).performClick();
		assertTrue(waitFor(splash::isFinishing));

		// a stand-in reply other than res 1 (here its answer to an unknown request) fails the re-sign-in
		server = BackendServer.start(port);
		// Bound to the main looper, so every posted message is recorded in codes in arrival order.
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				codes.append(msg.what).append(' ');
			}
		};
		// A reply whose res is not 1 is reported as message 1099. The later signin against the
		// restarted server reports the 7 passed to the constructor, so "1099 7 " checks both
		// outcomes in order.
		new SplashProcess(handler, 7).onResult("<?xml version=\"1.0\"?><unknown><res>0</res></unknown>");
		new SplashProcess(handler, 7).signin();
		assertTrue(waitFor(() -> codes.toString().equals("1099 7 ")));
		// The new session id held by the app must be known to the restarted server.
		assertTrue(server.hasSession(app.getmSessionId(app)));

		// BACK on the splash asks before leaving
		RegMainActivity again = Robolectric.buildActivity(RegMainActivity.class).setup().get();
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ScaleDialog exit = (ScaleDialog) ShadowDialog.getLatestDialog();
		assertEquals(again.getString(R.string.exit_app_msg), exit.getScale_dialog_message().getText().toString());
	}

	@Test
	public void mainScreenReportsItsFixWhileInFrontAndStartsPush() {
		// Seeds the session id that the report is expected to carry. It also grants both location
		// permissions and gives the GPS provider an enabled state and a last-known fix.
		app.getmLandalioConfig(app).setValue("uoojisessionid", "s1");
		shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9087);
		fix.setLongitude(116.3975);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		// no task of the app in front: no report
		TestSupport.giveDeviceId();
		KeyWordsAnalyseActivity main = Robolectric.buildActivity(KeyWordsAnalyseActivity.class).setup().get();
		// The device registration shows that the main screen has finished its start-up work. Only
		// after that does a missing report show that no report was sent while the app was not in
		// front.
		waitFor(() -> !server.devices().isEmpty());
		assertNull(server.lastPoi());

		// A single running task whose top activity is the main screen puts the app in front.
		// Creating a Foreach on the main screen then leads to a report holding the session, the
		// longitude and the latitude, in that order.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(main, KeyWordsAnalyseActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		new Foreach(main);
		assertTrue(waitFor(() -> server.lastPoi() != null));
		String[] poi = server.lastPoi();
		assertEquals("s1", poi[0]);
		assertEquals(116.3975, Double.parseDouble(poi[1]), 1e-6);
		assertEquals(39.9087, Double.parseDouble(poi[2]), 1e-6);

		// the push service was started for this device
		SharedPreferences push = app.getSharedPreferences("DemoPushService", Context.MODE_PRIVATE);
		assertTrue(push.getBoolean("isStarted", false));
		assertFalse(push.getString("deviceID", "").isEmpty());
	}

	@Test
	public void mainActivityHostsHomeAndAsksBeforeExit() {
		// LocalActivityManager launches through ActivityThread, whose SDK-sandbox check Robolectric cannot answer: turn it off
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
				ReflectionHelpers.<FeatureFlags>getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// a user stored for auto-login (as LoginActivity stores one) is restored
		UserInfoTable user = new UserInfoTable();
		user.setbAuto(true);
		// The uid is stored encrypted. After MainActivity starts, LoginActivity.loginData holds
		// the plain "amy", so restoring the user decrypts it.
		user.setuId(AES_DE.encrypt("AES_KEY_PLACEHOLDER", "amy"));
		new UooDataBaseHelper(app).updateUserTable(user, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("amy", LoginActivity.loginData.getUid());
		// The container must hold exactly one child, the hosted home screen's view.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.main_container_linearLayout)).getChildCount());

		Activity home = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(home instanceof HomeActivity);
		// Robolectric's getParent() answers from its shadow, not from the parent the group launched it with
		shadowOf(home).setParent(main);
		// BACK opens the exit dialog and cancel closes it. A second of idle main-looper time lets
		// any posted work run before checking that the activity still lives; a second BACK
		// followed by confirm then finishes it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ScaleDialog ask = (ScaleDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.exit_app_msg), ask.getScale_dialog_message().getText().toString());
		ask.findViewById(R.id.scale_dialog_two_cancel_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((ScaleDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.scale_dialog_two_confirm_button).performClick();
		assertTrue(waitFor(main::isFinishing));
	}

	@Test
	public void aboutShowsVersionAndHelpShowsUsageWithBackButton() {
		AboutFunActivity about = Robolectric.buildActivity(AboutFunActivity.class).setup().get();
		// The version text is shown as name followed by the code in full-width brackets.
		assertEquals("1.0（0）", ((TextView) about.findViewById(R.id.about_version_textView)).getText().toString());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals(help.getString(R.string.help_content_str),
				((TextView) help.findViewById(R.id.help_content_textView)).getText().toString());
		// The top back button finishes the help screen.
		help.findViewById(R.id.topBackButton).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void pushToTheRegisteredDeviceShowsAsNotification() throws Exception {
		// Set before the main screen opens, so the service it starts can pick up the push address.
		// The finally block destroys the service and clears the property, so later tests see
		// neither.
		System.setProperty("landalio.push", server.pushUrl());
		TestSupport.openMainScreen();
		// The intent the main screen used to start the service is reused, so the service runs with
		// the same extras.
		ServiceController<PushService> service = Robolectric.buildService(PushService.class,
				shadowOf((Application) app).getNextStartedService());
		try {
			// create, then one start command with flags 0 and start id 1.
			service.create().startCommand(0, 1);
			// the main screen registered its device token; once the service subscribes, a message to it arrives
			String token = server.devices().get(0);
			// server.push gives the number of deliveries. Polling until it reaches 1 covers the
			// time the service takes to subscribe.
			assertTrue(waitFor(() -> server.push(token, "新消息") == 1));
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			assertTrue(waitFor(() -> shadowOf(nm).size() == 1));
			assertEquals("新消息", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
		} finally {
			service.destroy();
			System.clearProperty("landalio.push");
		}
	}

	@Test
	public void anOlderInstallWithoutTheCacheTableIsUpgraded() {
		// an install at version 2 that keeps a signed-in user but has no BESTSCENERY table
		File file = app.getDatabasePath("voiceAssistant.DB");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE USER(_ID INTEGER PRIMARY KEY,UID VARCHAR(30),ISSYSTEMUSER INTEGER,"
				+ "PASSWORD VARCHAR(50),BAUTO INTEGER,USERTYPE VARCHAR(20) UNIQUE)");
		old.execSQL("INSERT INTO USER (UID,BAUTO,USERTYPE) VALUES (?,?,?)", new Object[] { "amy", 1, "DEFUALT" });
		old.execSQL("CREATE TABLE SYNC_MBLOG(_ID INTEGER PRIMARY KEY,TOKEN VARCHAR(50),EXPIRES VARCHAR(50),"
				+ "LOCALTIME VARCHAR(50),OPENID VARCHAR(50),OPENKEY VARCHAR(50),NAME VARCHAR(20) UNIQUE)");
		old.setVersion(2);
		old.close();

		// Opening the helper runs the upgrade. An empty BESTSCENERY and the single kept USER row
		// show that the table was added without dropping user data.
		UooDataBaseHelper db = new UooDataBaseHelper(app);
		assertEquals(0, db.queryCountByTableName("BESTSCENERY"));
		assertEquals(1, db.queryCountByTableName("USER"));
	}
}
