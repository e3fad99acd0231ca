/*
 * Singleton sleep timer with two modes. The counted mode ticks once a second on the application's
 * handler and stops streaming and on-demand playback when the count runs out. The end-of-on-demand
 * mode registers as an audio listener and stops playback when on-demand audio stops or idles.
 * cancelTimer resets both modes and unregisters the listener.
 */
package ie.dalmetix.model;

import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioEventListener;
import com.renvolia.framework.player.StreamingApplication;

import ie.dalmetix.Constants.SleepTimer;
import ie.dalmetix.controller.BaseApplication;

public class SleepManager implements AudioEventListener {
  private static final String TAG = SleepManager.class.getSimpleName();

  private static SleepManager instance;

  private SleepTimer sleepTime = SleepTimer.OFF;
  private int sleepTimerSecondsRemaining = 0;

  private boolean sleepAtEndOfOnDemand = false;

  private BaseApplication shuffleApp;

  private SleepManager() {
  }

  public static SleepManager getInstance() {
    if (instance == null) {
      instance = new SleepManager();

      // The application instance is captured once, when the singleton is first created.
      instance.shuffleApp = BaseApplication.getInstance();
    }
    return instance;
  }

  public SleepTimer getSleepTime() {
    return sleepTime;
  }

  public void setTimer(final SleepTimer sleepTime, int sleepTimerSecondsRemaining) {
    this.sleepTime = sleepTime;
    // Switching to counted mode clears the end-of-on-demand flag; any listener already registered
    // stays, but audioEventReceived then ignores its events.
    this.sleepAtEndOfOnDemand = false;
    if(sleepTime != SleepTimer.OFF) {
      this.sleepTimerSecondsRemaining = sleepTimerSecondsRemaining;
      // stop any currently kicked off sleep updates
      shuffleApp.handler
          .removeCallbacks(startSleepUpdateTask);
      shuffleApp.handler
          .postDelayed(startSleepUpdateTask, 1000L);
    }else{
      cancelTimer();
    }
  }

  /**
   * Stops any countdown and waits for the next on-demand STOPPED or IDLE event instead; the
   * remaining-seconds count is left untouched.
   */
  public void setTimer(final SleepTimer sleepTime) {
    this.sleepTime = sleepTime;
    sleepAtEndOfOnDemand = true;
    shuffleApp.handler
        .removeCallbacks(startSleepUpdateTask);
    shuffleApp.addAudioEventListener(this);
  }

  /**
   * Cancel the sleep timer
   */
  public void cancelTimer() {
    this.sleepTime = SleepTimer.OFF;
    this.sleepTimerSecondsRemaining = 0;
    this.sleepAtEndOfOnDemand = false;
    shuffleApp.handler
        .removeCallbacks(startSleepUpdateTask);
    shuffleApp.removeAudioEventListener(this);
  }

  protected Runnable startSleepUpdateTask = new Runnable() {
    @Override
    public void run() {
      // Stopping happens one tick after the count reaches zero. For example, 3 seconds gives 2, 1,
      // 0 with a repost each time, then -1 at about 4 seconds stops playback.
      sleepTimerSecondsRemaining--;
      if (sleepTimerSecondsRemaining >= 0) {
        shuffleApp.handler
            .postDelayed(startSleepUpdateTask, 1000L);
      } else {
        sleepTime = SleepTimer.OFF;
        sleepTimerSecondsRemaining = 0;
        shuffleApp.stopStreaming();
        shuffleApp.stopOnDemand();
      }
    }
  };

  @Override
  public void audioEventReceived(AudioEvent event) {
    if (event.type == AudioEvent.AudioType.ON_DEMAND) {
      // Both STOPPED and IDLE count as the end of on-demand audio, but only while the flag set by
      // the one-argument setTimer is on.
      if ((event.state == StreamingApplication.PlayerState.STOPPED || event.state == StreamingApplication.PlayerState.IDLE) && sleepAtEndOfOnDemand) {
        shuffleApp.stopOnDemand();
        // cancelTimer also unregisters this listener, so the end-of-on-demand stop fires only
        // once.
        cancelTimer();
      }
    }
  }
}
