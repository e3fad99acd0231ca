/*
 * Maps system broadcasts to commands for the streaming service. Noisy audio and the stop, pause,
 * play/pause and headset hook keys all start the STOP action, while only the play key starts PLAY.
 * Each action is the package name of BaseStreamingService plus a suffix, and each intent is pinned
 * to that package. Key-up events and any other key codes are ignored.
 */
package ie.dalmetix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import ie.dalmetix.BaseStreamingService;

/**
 * StreamingIntentReceiver - a {@link android.content.BroadcastReceiver} that provides
 * the ability of stopping after becoming disconnected from the Audio Device.
 */
public class StreamingIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			// With BaseStreamingService in package ie.dalmetix, the action is
			// "ie.dalmetix.action.STOP". Noisy audio is broadcast when the output is about to
			// switch to the speaker, so playback stops.
			Intent pauseIntent = new Intent(BaseStreamingService.class.getPackage().getName() + ".action.STOP");
			pauseIntent.setPackage(BaseStreamingService.class.getPackage().getName());
			context.startService(pauseIntent);
		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
			KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
			// Acting on both the down and the up event would send each command twice.
			if (event.getAction() != KeyEvent.ACTION_DOWN) return;

			switch (event.getKeyCode()) {
				// These are the Headset controls
				case KeyEvent.KEYCODE_MEDIA_STOP:
					Intent stopIntent = new Intent(BaseStreamingService.class.getPackage().getName() + ".action.STOP");
					stopIntent.setPackage(BaseStreamingService.class.getPackage().getName());
					context.startService(stopIntent);
					break;
				// Pause, play/pause and the headset hook send STOP, the same as the stop key.
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
					Intent pauseIntent = new Intent(BaseStreamingService.class.getPackage().getName() + ".action.STOP");
					pauseIntent.setPackage(BaseStreamingService.class.getPackage().getName());
					context.startService(pauseIntent);
					break;
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				case KeyEvent.KEYCODE_HEADSETHOOK:
					Intent playPauseIntent = new Intent(BaseStreamingService.class.getPackage().getName() + ".action.STOP");
					playPauseIntent.setPackage(BaseStreamingService.class.getPackage().getName());
					context.startService(playPauseIntent);
					break;
				// A play press is the one key path that restarts playback; every other handled key
				// ends in STOP.
				case KeyEvent.KEYCODE_MEDIA_PLAY:
					Intent playIntent = new Intent(BaseStreamingService.class.getPackage().getName() + ".action.PLAY");
					playIntent.setPackage(BaseStreamingService.class.getPackage().getName());
					context.startService(playIntent);
					break;
			}
		}
	}
}
