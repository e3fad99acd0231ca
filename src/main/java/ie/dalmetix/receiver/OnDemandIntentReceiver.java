/*
 * Turns two system broadcasts into commands for the on-demand player: audio becoming noisy starts
 * a STOP action, and a headset hook or play/pause key press starts PAUSE_ONDEMAND. Both actions
 * are built from the package name of BaseOnDemandService and are sent only to that package.
 */
package ie.dalmetix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import ie.dalmetix.BaseOnDemandService;

/**
 * OnDemandIntentReceiver - a {@link android.content.BroadcastReceiver} that provides
 * the ability of stopping after becoming disconnected from the Audio Device.
 */
public class OnDemandIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			// The action is prefixed with the service's package, e.g.
			// "ie.dalmetix.action.STOP".
			Intent pauseIntent = new Intent(BaseOnDemandService.class.getPackage().getName() + ".action.STOP");
			// Pinning the intent to a package makes it explicit, which startService requires from
			// Android 5.0 on.
			pauseIntent.setPackage(BaseOnDemandService.class.getPackage().getName());
			context.startService(pauseIntent);
		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
			KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
			// Only the key-down half of a press is handled, so one press sends one command instead
			// of two.
			if (event.getAction() != KeyEvent.ACTION_DOWN) return;

			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					Intent pauseIntent = new Intent(BaseOnDemandService.class.getPackage().getName() + ".action.PAUSE_ONDEMAND");
					pauseIntent.setPackage(BaseOnDemandService.class.getPackage().getName());
					context.startService(pauseIntent);
			}
		}
	}
}
