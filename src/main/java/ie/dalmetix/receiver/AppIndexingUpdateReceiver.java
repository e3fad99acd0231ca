package ie.dalmetix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ie.dalmetix.service.AppIndexingUpdateService;

/**
 * Receives the request of Google Play services to update the app's on-device index and hands it
 * to AppIndexingUpdateService.
 */
public class AppIndexingUpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppIndexingUpdateService.enqueueWork(context);
	}
}
