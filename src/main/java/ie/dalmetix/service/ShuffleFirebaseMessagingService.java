/*
 * Handles Firebase Cloud Messaging callbacks. A new token is saved under "SettingsFCMToken" and
 * reported through ReportingManager. Each incoming message becomes a system notification whose tap
 * opens the app's launch activity, carrying a "url" extra when one is given. Data payloads take
 * precedence over notification payloads.
 */
package ie.dalmetix.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renvolia.framework.model.Settings;

import ie.dalmetix.R;
import ie.dalmetix.model.ReportingManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ShuffleFirebaseMessagingService extends FirebaseMessagingService {

	private final static String TAG = ShuffleFirebaseMessagingService.class.getSimpleName();

	@Override
	public void onNewToken(String fcmToken) {
		super.onNewToken(fcmToken);
		Settings settings = new Settings();
		settings.load(this, getString(R.string.app_name));
		settings.set("SettingsFCMToken", fcmToken);
		settings.save();
		ReportingManager.getInstance().reportDeviceInfo(fcmToken);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		Map<String, String> data = remoteMessage.getData();
		// Any non-empty data map is used even if a notification block is also present; a missing
		// "title", "message" or "url" key gives null.
		if (data != null && data.size() > 0) {
			sendNotification(data.get("title"), data.get("message"), data.get("url"));
		} else {
			RemoteMessage.Notification notification = remoteMessage.getNotification();
			if (notification != null) {
				// For a notification payload, the click action is passed as the url.
				sendNotification(notification.getTitle(), notification.getBody(), notification.getClickAction());
			} else {
				Log.e(TAG, "notification == null");
			}
		}
	}

	@Override
	public void onDeletedMessages() {
		super.onDeletedMessages();

		Settings settings = new Settings();
		settings.load(this, getString(R.string.app_name));

		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(10000L, TimeUnit.MILLISECONDS)
				.readTimeout(10000L, TimeUnit.MILLISECONDS)
				.build();
	}

	private void sendNotification(String title, String messageBody, String url) {
		Log.e(TAG, "sendNotification()");

		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// CLEAR_TOP brings an existing launch activity forward and closes the activities above it,
		// instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (url != null)
			intent.putExtra("url", url);

		// With request code 0 and FLAG_UPDATE_CURRENT, every notification reuses one pending
		// intent and replaces its extras, so a tap delivers the latest url; FLAG_ONE_SHOT lets it
		// fire once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		// The channel id is the app name, and the same string is also shown as the channel's name
		// below.
		String channelId = getString(R.string.app_name);
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(this, channelId)
						.setSmallIcon(R.drawable.status)
						.setContentTitle(title)
						.setContentText(messageBody)
						.setAutoCancel(true)
						.setSound(defaultSoundUri)
						.setContentIntent(pendingIntent);

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Since android Oreo notification channel is needed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId,
					getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
		}

		// The fixed id 0 makes each new notification replace the previous one instead of adding
		// another.
		notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
	}
}
