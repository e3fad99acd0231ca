/*
 * Turns system audio broadcasts into commands for the on-demand playback service. When audio
 * output is about to become noisy, such as headphones being unplugged, it sends a STOP action. A
 * headset hook or play/pause key sends PAUSE_ONDEMAND. Both intents are started as services and
 * scoped to the package of GoLoudOnDemandService.
 */
package ie.dalmetix.goloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import ie.dalmetix.goloud.GoLoudOnDemandService;

public class OnDemandIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            // The action is built from the service's package, e.g.
            // "ie.dalmetix.goloud.action.STOP". setPackage limits delivery to that package.
            Intent i = new Intent(GoLoudOnDemandService.class.getPackage().getName() + ".action.STOP");
            i.setPackage(GoLoudOnDemandService.class.getPackage().getName());
            context.startService(i);
        }
        else if(intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = (KeyEvent)intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Only key-down events act, so one press sends one command instead of one for down and
            // one for up.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return;

            // Any other key code falls through without sending anything.
            switch(event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    Intent i = new Intent(GoLoudOnDemandService.class.getPackage().getName() + ".action.PAUSE_ONDEMAND");
                    i.setPackage(GoLoudOnDemandService.class.getPackage().getName());
                    context.startService(i);

            }
        }

    }
}
