/*
 * Reports which app the user picked from a share chooser. The chosen component's package is turned
 * into its app label, lowercased, and sent with the static content id. setContentId must run
 * before the chooser result arrives, because every broadcast reads that one shared value.
 */
package ie.dalmetix.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import ie.dalmetix.model.ReportingManager;

public class ShareReceiver extends BroadcastReceiver {

	private static final String TAG = "ShareReceiver";

	private static int contentId;

	public static void setContentId(int id) {
		contentId = id;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName componentName = (ComponentName) intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT);
		// Any failure here, such as a missing extra or an unknown package, is swallowed and
		// nothing is reported.
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(componentName.getPackageName(), 0);
			String sharedApp = context.getPackageManager().getApplicationLabel(info).toString();
			ReportingManager.getInstance().reportShare(contentId, sharedApp.toLowerCase());
			ReportingManager.getInstance().analyticsShareEvent(sharedApp.toLowerCase());
		} catch (Exception e) {
			// failed to get app name
		}
	}
}
