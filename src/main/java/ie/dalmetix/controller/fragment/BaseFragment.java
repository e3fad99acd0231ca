/*
 * Base for fragments that, while resumed, listen for audio events from both the application and
 * the Chromecast wrapper, and refresh an "on now" display on a repeating timer. onResume registers
 * both listeners, starts the timer and runs one update at once. onPause cancels the timer and
 * removes both listeners, so a paused fragment gets neither callbacks nor ticks. The host activity
 * is taken in onAttach and cleared in onDetach, and every helper that forwards to it does nothing
 * while it is null. Two helpers also slide a bottom view in or out.
 */
package ie.dalmetix.controller.fragment;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.Fragment;

import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioEventListener;

import ie.dalmetix.Constants;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.activity.BaseActivity;
import ie.dalmetix.controller.activity.MainActivity;
import ie.dalmetix.model.DeepLink;
import ie.dalmetix.model.ReportingManager;

public abstract class BaseFragment extends Fragment implements AudioEventListener {

    private static final String TAG = "BaseFragment";

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment, and the on-now task runs there.
     */
    protected Handler handler = new Handler();

    protected BaseActivity parentActivity = null;

    protected View rootView;


    /**
     * Reschedules itself after each update, so updates repeat every ON_NOW_UPDATE_INTERVAL_MS
     * until cancelOnNowUpdateTimer removes the pending post.
     */
    private Runnable onNowUpdateTask = new Runnable() {
        @Override
        public void run() {
            updateOnNow();
            setOnNowUpdateTimer();
        }
    };

    protected BaseApplication shuffleApp =  BaseApplication.getInstance();

    // -------- Activity life cycle

    @Override
    public void onPause() {
        cancelOnNowUpdateTimer();
        AimChromecast.getInstance().removeAudioEventListener(this);
        shuffleApp.removeAudioEventListener(this);

        // Sends the screen-view analytics event each time the fragment pauses.
        ReportingManager.getInstance().analyticsScreenViewEvent();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The timer helper removes any pending post first, so repeated resumes never start a
        // second update chain.
        setOnNowUpdateTimer();
        shuffleApp.addAudioEventListener(this);
        AimChromecast.getInstance().addAudioEventListener(this);
        // The back-arrow icon is reapplied on resume, on attach and on each visibility-hint
        // change, so the toolbar shows it when this fragment returns to view.
        setToolbarNavIcon();
        updateOnNow();

        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        setToolbarNavIcon();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a BaseActivity; any other host throws
        // ClassCastException here.
        parentActivity = (BaseActivity) getActivity();
        setToolbarNavIcon();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing this turns every forwarding helper below into a no-op once the fragment is
        // detached.
        parentActivity = null;
    }

    // -------- On now updates

    private void setOnNowUpdateTimer() {
        // Removing before posting keeps at most one pending run of the task.
        handler.removeCallbacks(onNowUpdateTask);
        handler.postDelayed(onNowUpdateTask, Constants.ON_NOW_UPDATE_INTERVAL_MS);
    }

    private void cancelOnNowUpdateTimer() {
        handler.removeCallbacks(onNowUpdateTask);
    }

    /**
     * Empty hook for subclasses. It runs on resume and on every timer tick.
     */
    protected void updateOnNow() {
    }

    // -------- On now updates end


    // --------- Player changes

    protected void setToolbarNavIcon() {
        if (parentActivity != null) {
            parentActivity.setToolbarNavIcon(R.drawable.button_arrowleft);
        }
    }

    protected void addFragmentOnTop(Fragment fragment){
        if (parentActivity != null) {
            parentActivity.addFragmentOnTop(fragment);
        }
    }


    protected void addFragmentOnTopWithFade(Fragment fragment){
        if (parentActivity != null) {
            parentActivity.addFragmentOnTopWithFade(fragment);
        }
    }


    protected void closeFragment() {
        if (parentActivity != null) {
            parentActivity.closeFragmentOnTop();
        }
    }

    protected void handleDeepLink(DeepLink deepLink) {
        // Only forwarded when the host is a MainActivity; with any other host the deep link is
        // ignored.
        if (parentActivity != null && parentActivity instanceof MainActivity) {
            ((MainActivity)parentActivity).handleDeepLink(deepLink);
        }
    }

    public void hideBottomView(final View view){
        if(view.getVisibility() == View.VISIBLE){
            // Slides the view down by its own height, from 0 to 120 px for a 120 px view, over 500
            // ms. It is set to GONE only when the animation ends.
            TranslateAnimation slideAnimation = new TranslateAnimation(0,0,0, view.getHeight());
            slideAnimation.setDuration(500);

            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(slideAnimation);
        }else {
            // A view that is not visible is set to GONE at once, without animation.
            view.setVisibility(View.GONE);
        }
    }

    public void showBottomView(final View view){
        if(view.getVisibility() != View.VISIBLE){
            // Starts one view height below and slides up to 0. With fill-after set, the view stays
            // at its end position.
            TranslateAnimation slideAnimation = new TranslateAnimation(0,0,view.getHeight(), 0);
            slideAnimation.setDuration(500);
            slideAnimation.setFillAfter(true);
            // Fires after 500 ms, the same as the animation duration, then clears the animation
            // and makes the view visible.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run(){
                    view.clearAnimation();
                    view.setVisibility(View.VISIBLE);
                }

            }, 500);
            view.startAnimation(slideAnimation);
        }
    }

    protected void hidePlaybar(){
        if (parentActivity != null) {
            parentActivity.hidePlaybar();
        }
    }

    protected void showPlaybar(){
        if (parentActivity != null) {
            parentActivity.showPlaybar();
        }
    }

    protected void tintNavBar() {
        if (parentActivity != null && parentActivity instanceof MainActivity) {
            ((MainActivity)parentActivity).tintNavBar();
        }
    }

    protected void untintNavBar(){
        if (parentActivity != null && parentActivity instanceof MainActivity) {
            ((MainActivity)parentActivity).untintNavBar();
        }
    }

    /**
     * Default ignores audio events; subclasses override to react.
     */
    @Override
    public void audioEventReceived(AudioEvent e) { }
}
