/*
 * Host program for the README's start command: Robolectric stands in for the Android device.
 * It starts the backend stand-in, launches the manifest's launcher activity, lets the app run its own
 * start-up, follows each activity the app starts, and saves a PNG of every screen it reaches under
 * target/screens/, printing their paths.
 */
package com.landalio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.landalio.backend.BackendServer;
import com.landalio.voice_assistant.main.RegMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
	private int shots;
	private boolean tapped;

	@Test
	public void run() throws Exception {
		BackendServer server = BackendServer.start(URI.create(System.getProperty("landalio.backend")).getPort());
		System.setProperty("landalio.push", server.pushUrl());
		try {
			Application app = RuntimeEnvironment.getApplication();
			// a phone always has an ANDROID_ID, which the app registers for push; a Robolectric device has none
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07e5b68");
			Activity activity = Robolectric.buildActivity(RegMainActivity.class).setup().get();
			save(activity);
			for (int step = 0; step < 6; step++) {
				Intent next = null;
				for (int i = 0; i < 100 && next == null; i++) {
					settle(100);
					next = shadowOf(activity).getNextStartedActivity();
					if (next == null) {
						next = shadowOf(app).getNextStartedActivity();
					}
				}
				if (next == null && !tapped) {
					// where the app waits for a person, they tap its start button (the guide's) if it has one
					tapped = true;
					View start = activity.findViewById(activity.getResources().getIdentifier("startBtn", "id", activity.getPackageName()));
					if (start == null) {
						continue;
					}
					System.out.println("start button tapped on " + activity.getClass().getName());
					start.performClick();
					step--;
					continue;
				}
				if (next == null) {
					System.out.println("no further screen after " + activity.getClass().getName());
					break;
				}
				tapped = false;
				save(activity);
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				System.out.println("the app starts " + cls.getName());
				// The previous activity is left as it is when the next one is built, unlike
				// Android, which pauses and stops it as the new one comes to the front.
				activity = Robolectric.buildActivity(cls, next).setup().get();
				settle(1500);
				save(activity);
			}
		} finally {
			server.stop();
		}
	}

	private void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			// the device runs each service the app starts
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				System.out.println("the app starts service " + service.getComponent().getClassName());
				// At most one started service is run per pass, each created anew with start id 1
				// and never stopped or bound, whereas Android keeps a single running instance of a
				// service and numbers its successive starts.
				Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
						.create().startCommand(0, 1);
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	private void save(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = 480, h = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + file.getAbsolutePath());
	}
}
