/*
 * A bottom-sheet sleep-timer menu with six rows: off, 15, 30, 45 and 60 minutes, and end of the
 * current show or item. onCreateView inflates the layout, wires one click handler per row, then
 * calls update to highlight the choice that SleepManager currently holds. Each handler sets or
 * cancels the shared SleepManager timer and logs an analytics event when it sets one. It then
 * dismisses the sheet and calls the OnDismissListener. Picking the row that is already active
 * cancels the timer instead of restarting it.
 */
package ie.dalmetix.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvolia.framework.view.TypefaceManager;

import ie.dalmetix.Constants;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.BaseOnDemandItem;
import ie.dalmetix.model.QueueManager;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.ScheduleItem;
import ie.dalmetix.model.SleepManager;
import ie.dalmetix.view.ExpandedBottomSheetDialogFragment;

public class SleepDialogFragment extends ExpandedBottomSheetDialogFragment {

   private static final String TAG = DiscoverFragment.class.getSimpleName();

   // application
   private BaseApplication shuffleApp = null;
   private OnDismissListener onDismissListener = null;
   /**
    * The SleepManager singleton is fetched once, when the fragment is built. update and every
    * handler read and change this same shared timer state, so the dialog shows a timer even if it
    * was started somewhere else.
    */
   private SleepManager sleepManager = SleepManager.getInstance();

   // ui
   private View rootView;
   private LinearLayout btnOff;
   private LinearLayout btn15Mins;
   private LinearLayout btn30Mins;
   private LinearLayout btn45Mins;
   private LinearLayout btn60Mins;
   private LinearLayout btnEnd;

   /**
    * The application singleton is kept because update and the End handler ask it for live or
    * on-demand state, the current stream, schedule data and resources.
    */
   public SleepDialogFragment() {
      shuffleApp = BaseApplication.getInstance();
   }

   public static SleepDialogFragment newInstance() {
      SleepDialogFragment psdf = new SleepDialogFragment();
      return psdf;
   }

   /**
    * Every click handler calls this listener after acting, so it must be set before the user can
    * tap a row.
    */
   public void setOnDismissListener(OnDismissListener dl) {
      onDismissListener = dl;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      rootView = inflater.inflate(R.layout.fragment_sleep, container, false);

      btnOff = rootView.findViewById(R.id.btnOff);
      btnOff.setOnClickListener(onOffClickListener);

      btn15Mins = rootView.findViewById(R.id.btn15Mins);
      btn15Mins.setOnClickListener(on15MinsClickListener);

      btn30Mins = rootView.findViewById(R.id.btn30Mins);
      btn30Mins.setOnClickListener(on30MinsClickListener);

      btn45Mins = rootView.findViewById(R.id.btn45Mins);
      btn45Mins.setOnClickListener(on45MinsClickListener);

      btn60Mins = rootView.findViewById(R.id.btn60Mins);
      btn60Mins.setOnClickListener(on60MinsClickListener);

      btnEnd = rootView.findViewById(R.id.btnEnd);
      btnEnd.setOnClickListener(onEndClickListener);

      // update reads child text views through the six row fields, so it must run only after all of
      // them have been looked up above.
      update();
      return rootView;
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   public void update() {
      // The End row is hidden first. It becomes visible only when playback is not live and the
      // queue has a current item, so during live playback it stays hidden.
      btnEnd.setVisibility(View.GONE);
      TextView endText = btnEnd.findViewById(R.id.txtEnd);

      if (!shuffleApp.isLive()) {
         BaseOnDemandItem bodi = QueueManager.getInstance().getCurrent();
         if (bodi != null) {
            btnEnd.setVisibility(View.VISIBLE);
            // Only an item type equal to "podcast" gets the podcast label. Any other type gets the
            // listen-back label.
            if (bodi.podcastItem.type.equals("podcast")) {
               endText.setText(R.string.sleep_timer_podcast_end);
            }
            else {
               endText.setText(R.string.sleep_timer_listen_back_end);
            }
         }
      }

      // The current SleepTimer value picks the text of one row. Only that row is turned coral and
      // semi-bold; the other rows keep their layout styling. If the value is END while the End row
      // is hidden, the styled text is not visible.
      TextView selectedText = null;
      switch (sleepManager.getSleepTime()) {
         case OFF: {
            selectedText = btnOff.findViewById(R.id.txtOff);
            break;
         }

         case MINS_15: {
            selectedText = btn15Mins.findViewById(R.id.txt15Mins);
            break;
         }

         case MINS_30: {
            selectedText = btn30Mins.findViewById(R.id.txt30Mins);
            break;
         }

         case MINS_45: {
            selectedText = btn45Mins.findViewById(R.id.txt45Mins);
            break;
         }

         case MINS_60: {
            selectedText = btn60Mins.findViewById(R.id.txt60Mins);
            break;
         }

         case END: {
            selectedText = btnEnd.findViewById(R.id.txtEnd);
            break;
         }

         default: {
            break;
         }
      }

      if (selectedText != null) {
         selectedText.setTextColor(shuffleApp.getResources().getColor(R.color.shuffle_coral));
         selectedText.setTypeface(TypefaceManager.getTypeface(getString(R.string.font_semi_bold)));
      }
   }

   public View.OnClickListener onOffClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         // Off cancels the timer whatever state it is in and logs no analytics event.
         sleepManager.cancelTimer();
         dismiss();
         onDismissListener.onSleepDismiss();
      }
   };

   public View.OnClickListener on15MinsClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         // This is a toggle. If MINS_15 is already active, the timer is cancelled and no "T15"
         // event is logged. From any other state, including a running 30-minute timer, a 15-minute
         // timer replaces it. The 30, 45 and 60 handlers follow the same pattern, but they call
         // the listener before dismissing.
         if (sleepManager.getSleepTime() != Constants.SleepTimer.MINS_15) {
            sleepManager.setTimer(Constants.SleepTimer.MINS_15, Constants.SLEEP_MINS_15);
            ReportingManager.getInstance().analyticsSleepTimerEvent("T15");
         }
         else {
            sleepManager.cancelTimer();
         }
         dismiss();
         onDismissListener.onSleepDismiss();
      }
   };

   public View.OnClickListener on30MinsClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         if (sleepManager.getSleepTime() != Constants.SleepTimer.MINS_30) {
            sleepManager.setTimer(Constants.SleepTimer.MINS_30, Constants.SLEEP_MINS_30);
            ReportingManager.getInstance().analyticsSleepTimerEvent("T30");
         }
         else {
            sleepManager.cancelTimer();
         }
         dismiss();
         onDismissListener.onSleepDismiss();
      }
   };

   public View.OnClickListener on45MinsClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         if (sleepManager.getSleepTime() != Constants.SleepTimer.MINS_45) {
            sleepManager.setTimer(Constants.SleepTimer.MINS_45, Constants.SLEEP_MINS_45);
            ReportingManager.getInstance().analyticsSleepTimerEvent("T45");
         }
         else {
            sleepManager.cancelTimer();
         }
         onDismissListener.onSleepDismiss();
         dismiss();
      }
   };

   public View.OnClickListener on60MinsClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         if (sleepManager.getSleepTime() != Constants.SleepTimer.MINS_60) {
            sleepManager.setTimer(Constants.SleepTimer.MINS_60, Constants.SLEEP_MINS_60);
            ReportingManager.getInstance().analyticsSleepTimerEvent("T60");
         }
         else {
            sleepManager.cancelTimer();
         }
         onDismissListener.onSleepDismiss();
         dismiss();
      }
   };

   public View.OnClickListener onEndClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         // If END is already active, this tap cancels it. Otherwise the end time is worked out
         // differently for live and on-demand playback.
         if (sleepManager.getSleepTime() != Constants.SleepTimer.END) {
            if (shuffleApp.isLive()) {
               // For live playback, the length is the seconds left in the scheduled item now on
               // air for the playing station. For example, 600 seconds left gives an END timer of
               // 600. If there is no item, or zero or fewer seconds remain, no timer is set.
               ScheduleItem onNow = shuffleApp.scheduleFeed.getOnNow(shuffleApp.currentStream.stationId);
               if (onNow != null) {
                  int time = onNow.getSecondsUntilEnd();
                  if (time > 0) {
                     sleepManager.setTimer(Constants.SleepTimer.END, time);
                  }
               }
            }
            else {
               // For on-demand playback, a timer is set only while playing and not paused, using
               // the overload that takes no duration.
               if (shuffleApp.isOnDemandPlaying() && !shuffleApp.isOnDemandPaused()) {
                  sleepManager.setTimer(Constants.SleepTimer.END);
               }
            }
            // "EOS" is logged whenever END was not already active, even when neither branch above
            // set a timer.
            ReportingManager.getInstance().analyticsSleepTimerEvent("EOS");
         }
         else {
            sleepManager.cancelTimer();
         }
         onDismissListener.onSleepDismiss();
         dismiss();
      }
   };

   /**
    * Called after each row tap, once the sleep timer has been set or cancelled.
    */
   public interface OnDismissListener {
      void onSleepDismiss();
   }
}
