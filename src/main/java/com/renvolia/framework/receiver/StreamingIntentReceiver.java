package com.renvolia.framework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.renvolia.framework.controller.MainApplication;

/**
 * StreamingIntentReceiver - a {@link android.content.BroadcastReceiver} that stops playback when
 * the audio device is disconnected and turns headset media keys into player actions. The app names
 * its streaming and on-demand service classes; keys go to the on-demand service while an on-demand
 * item is playing or paused, else to the streaming service.
 */
public abstract class StreamingIntentReceiver extends BroadcastReceiver {

	protected abstract Class getStreamingServiceClass();

	protected abstract Class getOnDemandServiceClass();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction() == null) return;

		MainApplication app = MainApplication.getInstance();
		boolean onDemand = app != null && (app.isOnDemandPlaying() || app.isOnDemandPaused());
		Class serviceClass = onDemand ? getOnDemandServiceClass() : getStreamingServiceClass();

		if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			sendAction(context, serviceClass, ".action.STOP");
		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
			KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Only key-down is handled, so a press and release is not acted on twice.
			if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) return;

			if (onDemand) {
				switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_HEADSETHOOK:
					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
						sendAction(context, serviceClass, ".action.PAUSE_ONDEMAND");
						break;
				}
			} else {
				switch (event.getKeyCode()) {
					// Stop, pause, play/pause and the headset hook all stop a live stream; PLAY starts it.
					case KeyEvent.KEYCODE_MEDIA_STOP:
					case KeyEvent.KEYCODE_HEADSETHOOK:
					case KeyEvent.KEYCODE_MEDIA_PAUSE:
					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
						sendAction(context, serviceClass, ".action.STOP");
						break;
					case KeyEvent.KEYCODE_MEDIA_PLAY:
						sendAction(context, serviceClass, ".action.PLAY");
						break;
				}
			}
		}
	}

	/**
	 * The action is the service class's Java package plus the suffix, e.g. "ie.dalmetix.goloud.action.STOP",
	 * sent explicitly to that service class, since both services take STOP and PLAY.
	 */
	private void sendAction(Context context, Class serviceClass, String actionSuffix) {
		if (serviceClass == null) return;

		Intent actionIntent = new Intent(context, serviceClass);
		actionIntent.setAction(serviceClass.getPackage().getName() + actionSuffix);
		context.startService(actionIntent);
	}
}
