/*
 * A started, sticky service whose network work runs on one daemon scheduled thread. actionStart
 * saves a device id and the started flag, then starts the service; onStartCommand reads that id
 * and queues connect. connect builds the client once, then connects with a clean session and
 * subscribes with QoS 1. Failures and lost connections schedule connect again 30 seconds later on
 * the same thread, so attempts never overlap. onDestroy clears the flag, shuts the executor so no
 * retry follows, and disconnects the client on its own thread.
 */
package com.landalio.voice_assistant.wmqtt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.main.RegMainActivity;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 消息推送: keeps an MQTT connection to the push broker (system property "landalio.push", by
 * default tcp://127.0.0.1:1883), subscribed to the topic named by this device's id, and shows
 * every message that arrives as a notification. A lost or failed connection is retried quietly.
 */
public class PushService extends Service {

	/**
	 * One preferences file shared by actionStart and the running service: the started flag and the
	 * device id.
	 */
	private static final String PREFS = "DemoPushService";
	private static final String PREF_STARTED = "isStarted";
	private static final String PREF_DEVICE_ID = "deviceID";
	private static final String ACTION_START = "com.landalio.voice_assistant.wmqtt.PushService.START";
	private static final String DEFAULT_BROKER = "tcp://127.0.0.1:1883";
	private static final String CHANNEL_ID = "push";
	/**
	 * Wait between a failed or lost connection and the next attempt.
	 */
	private static final long RETRY_SECONDS = 30;

	private ScheduledExecutorService executor;
	private MqttClient mqttClient;
	private String deviceId;
	/**
	 * Incremented before each notify, so ids start at 1 and each message gets its own notification
	 * instead of replacing the previous one.
	 */
	private int notificationId = 0;

	/**
	 * Marks the service started (and keeps a device id) in the "DemoPushService" preferences and
	 * starts it.
	 */
	public static void actionStart(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The id is written only once, so the client id and subscribed topic stay the same across
		// restarts.
		if (sp.getString(PREF_DEVICE_ID, null) == null) {
			String id = Settings.Secure.getString(ctx.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// no system id (emulators): the time, as SplashProcess does for a missing IMEI
			editor.putString(PREF_DEVICE_ID, id != null ? id : String.valueOf(System.currentTimeMillis()));
		}
		editor.putBoolean(PREF_STARTED, true);
		// commit writes synchronously, so the service started next reads the id already saved.
		editor.commit();
		Intent intent = new Intent(ctx, PushService.class);
		intent.setAction(ACTION_START);
		ctx.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A single thread serializes every connect attempt. The thread is a daemon, so it does not
		// keep the VM from exiting.
		executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "PushService");
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Read again on every start command. A null id (actionStart never ran) makes connect
		// return without doing anything.
		deviceId = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(
				PREF_DEVICE_ID, null);
		executor.execute(new Runnable() {
			public void run() {
				connect();
			}
		});
		// START_STICKY asks the system to recreate the service after it is killed. The intent,
		// which can then be null, is not read here.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public void onDestroy() {
		getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean(PREF_STARTED, false).commit();
		// shutdownNow drops pending retries, and isShutdown then makes scheduleReconnect do
		// nothing.
		executor.shutdownNow();
		final MqttClient client = mqttClient;
		// The field is cleared first, and disconnecting is network work, so it runs on a fresh
		// thread instead of in onDestroy on the main thread. Errors are ignored because the
		// service is ending.
		mqttClient = null;
		if (client != null) {
			new Thread() {
				public void run() {
					try {
						client.disconnect();
						client.close();
					} catch (MqttException e) {
					}
				}
			}.start();
		}
		super.onDestroy();
	}

	/** Runs on the executor: connects and subscribes unless already connected. */
	private void connect() {
		// Repeated start commands, and retries that arrive after a successful reconnect, return
		// here, so only one connection is made.
		if (deviceId == null || (mqttClient != null && mqttClient.isConnected())) {
			return;
		}
		// Read on every attempt, so a changed property takes effect at the next retry.
		String broker = System.getProperty("landalio.push", DEFAULT_BROKER);
		try {
			// The client and its callback are made once and reused by later attempts.
			if (mqttClient == null) {
				// MQTT 3.1 brokers take client ids of at most 23 characters
				String clientId = deviceId.length() > 23 ? deviceId.substring(0, 23) : deviceId;
				// Example: a 40-character id is cut to its first 23 for the client id, while the
				// full id still names the topic subscribed below.
				mqttClient = new MqttClient(broker, clientId, new MemoryPersistence());
				mqttClient.setCallback(new MqttCallback() {
					public void connectionLost(Throwable cause) {
						// Runs on the client's thread; the reconnect itself goes back to the
						// executor.
						scheduleReconnect();
					}

					public void messageArrived(String topic, MqttMessage message) throws Exception {
						// Each payload, decoded as UTF-8, becomes one notification.
						showNotification(new String(message.getPayload(), "UTF-8"));
					}

					public void deliveryComplete(IMqttDeliveryToken token) {
					}
				});
			}
			MqttConnectOptions options = new MqttConnectOptions();
			// With a clean session the broker keeps no subscription between connections, which is
			// why subscribe follows every connect.
			options.setCleanSession(true);
			// A keep-alive ping every 60 s, and at most 10 s to establish the connection.
			options.setKeepAliveInterval(60);
			options.setConnectionTimeout(10);
			mqttClient.connect(options);
			// The topic is the full device id; QoS 1 is at-least-once delivery, so the same
			// message can be shown twice.
			mqttClient.subscribe(deviceId, 1);
		} catch (MqttException e) {
			// A failure in either connect or subscribe leads to the same delayed retry.
			scheduleReconnect();
		} catch (IllegalArgumentException e) {
			// a broker address the client does not understand: nothing to retry
		}
	}

	private void scheduleReconnect() {
		// A connectionLost that arrives after onDestroy must not schedule anything; scheduling on
		// a shut executor throws, which the catch below also absorbs.
		if (executor.isShutdown()) {
			return;
		}
		try {
			executor.schedule(new Runnable() {
				public void run() {
					connect();
				}
			}, RETRY_SECONDS, TimeUnit.SECONDS);
		} catch (Exception e) {
		}
	}

	private void showNotification(String text) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android 8.0 and later need a channel. Creating one whose id already exists does not add
		// a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		Intent intent = new Intent(this, RegMainActivity.class);
		// FLAG_IMMUTABLE exists from Android 6.0; older versions get no flags.
		int piFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, piFlags));
		nm.notify(++notificationId, builder.build());
	}
}
