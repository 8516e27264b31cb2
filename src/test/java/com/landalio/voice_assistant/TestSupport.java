/*
 * Drives the app under Robolectric against a local backend server. startBackend publishes the
 * server's URL in the landalio.backend property that signIn and the app both read, so it must run
 * before either of them. openMainScreen chains the device id, sign-in and session storage before
 * building the activity. waitFor repeatedly runs the paused main looper, so replies posted from
 * background threads get delivered between checks.
 */
package com.landalio.voice_assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import com.landalio.backend.BackendServer;
import com.landalio.voice_assistant.keywords_analyse.KeyWordsAnalyseActivity;
import com.landalio.voice_assistant.utils.MyApp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Waits (at most 10 s) for app work done on real threads and posted back to the paused main looper. */
public class TestSupport {

	public static boolean waitFor(BooleanSupplier cond) {
		// The deadline is in real time. Each round runs main-looper tasks due within the next 100
		// ms of looper time, then sleeps 20 ms so background threads can post.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interruption ends the wait as not met.
				return false;
			}
		}
		// One last check after the deadline, so a condition met during the final sleep still
		// counts.
		return cond.getAsBoolean();
	}

	/** The backend stand-in on a free port, with the app's address setting (landalio.backend) pointed at it. */
	public static BackendServer startBackend() {
		// Port 0 lets the system choose a free port.
		BackendServer server = BackendServer.start(0);
		// Every call overwrites the property, so code that reads it later talks to the newest
		// server.
		System.setProperty("landalio.backend", server.url());
		return server;
	}

	/** A session from the backend stand-in (landalio.backend), as the splash screen would have got. */
	public static String signIn() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("landalio.backend")
				+ "travelservice/index.php/data_interface/exchange").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		// The signin body the exchange endpoint takes, with the device and SIM ids left empty.
		out.write("<signin><ci/><pf>android</pf><subpf/><ver>1.0.0</ver><imei/><imsi/><appid>10</appid></signin>"
				.getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = c.getInputStream();
		String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		// Keeps only the word characters between the sessionid tags; (?s) lets .* span lines. A
		// reply without that tag comes back whole.
		return reply.replaceAll("(?s).*<sessionid>(\\w+)</sessionid>.*", "$1");
	}

	/** The device's ANDROID_ID, which a phone always has and a Robolectric device lacks; set before the app starts. */
	public static void giveDeviceId() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"3f2a9c41d07e5b68");
	}

	/** Taps the button with this label in the two-button dialog on screen, as a person picks it by its word. */
	public static void tapDialogButton(int labelId) {
		Dialog d = ShadowDialog.getLatestDialog();
		String label = d.getContext().getString(labelId);
		// Only the confirm and cancel buttons of the two-button layout are checked; if neither
		// shows the label, the test fails with an AssertionError.
		for (int id : new int[] { R.id.scale_dialog_two_confirm_button, R.id.scale_dialog_two_cancel_button }) {
			Button b = (Button) d.findViewById(id);
			if (label.equals(b.getText().toString())) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** The main screen, signed in where SplashProcess keeps the session, once its device registration is answered. */
	public static KeyWordsAnalyseActivity openMainScreen() throws Exception {
		giveDeviceId();
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		String id = signIn();
		app.setmSessionId(id);
		// The session is set both on MyApp and under "uoojisessionid", so code reading either
		// place finds the same value.
		app.getmLandalioConfig(app).setValue("uoojisessionid", id);
		KeyWordsAnalyseActivity activity = Robolectric.buildActivity(KeyWordsAnalyseActivity.class).setup().get();
		// mIsSendDeviceId is read by reflection. The result of waitFor is not checked, so after 10
		// s the activity is returned either way.
		waitFor(() -> !(Boolean) ReflectionHelpers.getField(activity, "mIsSendDeviceId"));
		return activity;
	}
}
