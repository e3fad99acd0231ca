/*
 * Base screen that the app's activities build on. It keeps a shared play bar and play/pause button
 * in step with the live and on-demand players, and refreshes them from audio and now-playing
 * events. In onCreate it checks that the framework is initialised, otherwise it relaunches the
 * app, and it registers for now-playing events. Each onResume binds the play-bar views, refreshes
 * them, registers audio listeners and starts two self-rescheduling handler tasks: a one-minute
 * now-playing refresh and a network monitor. onPause stops both. It also offers slide and fade
 * helpers, back-stack handling for the lytContentFrame container, toolbar helpers, dialogs, and a
 * one-shot stations feed refresh.
 */
package ie.dalmetix.controller.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.controller.activity.AimChromecastActivity;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioEventListener;
import com.renvolia.framework.player.StreamingApplication;

import ie.dalmetix.Constants;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.fragment.ContactDialogFragment;
import ie.dalmetix.controller.fragment.ListenBackMoreDialogFragment;
import ie.dalmetix.controller.fragment.PodcastMoreDialogFragment;
import ie.dalmetix.controller.fragment.SleepDialogFragment;
import ie.dalmetix.controller.fragment.StationsFragment;
import ie.dalmetix.model.DownloadsManager;
import ie.dalmetix.model.NowPlayingEventListener;
import ie.dalmetix.model.NowPlayingItem;
import ie.dalmetix.model.NowPlayingManager;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.ShowItem;
import ie.dalmetix.model.ShuffleUser;
import ie.dalmetix.utils.GlideApp;
import com.renvolia.framework.utils.Utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Listens for audio events from both the application and AimChromecast, for now-playing changes,
 * and for sleep dialog dismissal. Each of these lands in UI refresh methods below.
 */
public class BaseActivity extends AimChromecastActivity
        implements AudioEventListener, NowPlayingEventListener,
        SleepDialogFragment.OnDismissListener {

    private static final String TAG = "BaseActivity";

    public static final long SLIDE_TRANSITION_DURATION = 375;
    protected Pair<View, String>[] baseTransitionPairsArr;
    public static final String EXTRA_BAD_TRANSITION = "bad_transition"; // Parameter to let the target activity know that this activity launched it via a bad transition

    /**
     * Back-stack entry name shared by every root fragment. setFragmentRoot pops up to and
     * including this name, so a new root discards every entry stacked above the old one.
     */
    private static final String BACK_STACK_ROOT_TAG = "root_fragment";
    /**
     * Passed to Fade.setDuration, so it is in milliseconds.
     */
    private static final long FADE_DEFAULT_TIME = 300;
    private static final long MOVE_DEFAULT_TIME = 1000;

    /**
     * Set in onCreate. Nearly every method dereferences it, so they depend on onCreate having run.
     */
    public BaseApplication shuffleApp;
    /**
     * Never assigned in this class. All toolbar helpers below do nothing while it is null.
     */
    protected Toolbar tlbMain;

    // Refreshes the now playing info and reschedules itself
    private Runnable onNowUpdateTask = new Runnable() {
        @Override
        public void run() {
            // Refresh comes first, then a new one-minute delay is scheduled from now.
            updateOnNow();
            setOnNowUpdateTimer();
        }
    };

    /**
     * Play-bar views are looked up in onResume. They stay null when the current layout has no
     * lytPlayBar, and updateOnNow checks for that.
     */
    private RelativeLayout lytPlayBar;
    private ImageView imgPlayBar;
    private TextView txtPlayBarLine1;
    private TextView txtPlayBarLine2;
    protected ImageButton btnPlayPause;
    protected ProgressBar prgPlayPauseBuffering;

    private FragmentManager fragmentManager;

    private boolean playbarHidden = false;

    /**
     * Set by handleBackPress while something is playing. This makes handlePotentialAppExit in
     * onDestroy skip app exit so playback survives the finish.
     */
    protected boolean keepAppInitialised;

    /**
     * Finishes this activity on any broadcast it receives; the intent's contents are not read.
     */
    BroadcastReceiver clearActivityStackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        shuffleApp = BaseApplication.getInstance();

        // On this path the method returns before fragmentManager is set and before the listener is
        // added, and the activity finishes at once.
        if (!shuffleApp.frameworkInitialised) {

            Log.e(TAG, "!shuffleApp.frameworkInitialised");
            Log.e(TAG, "Restarting app from Intro page...");

            // Launch intent for this package, which restarts the app from its entry screen.
            Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
            startActivity(mStartActivity);

            finish();
            return;

        }

        fragmentManager = getSupportFragmentManager();

        // Paired with removeEventListener in onDestroy.
        NowPlayingManager.getInstance().addEventListener(this);

    }

    @Override
    public void onPause() {

        // Unregistering and cancelling are wrapped so that any failure is printed and
        // super.onPause still runs.
        try {
            shuffleApp.removeAudioEventListener(this);
            AimChromecast.getInstance().removeAudioEventListener(this);
            cancelOnNowUpdateTimer();
            cancelNetworkMonitorTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();

    }

    @Override
    public void onResume() {

        try {
            // Views are looked up again on each resume. With a play bar, the button and spinner
            // are searched inside it. Without one, the whole content view is searched. The spinner
            // is only bound when a button exists.
            lytPlayBar = (RelativeLayout) findViewById(R.id.lytPlayBar);
            if (lytPlayBar != null) {
                btnPlayPause = (ImageButton) lytPlayBar.findViewById(R.id.btnPlayPause);
                btnPlayPause.setOnClickListener(onPlayPauseButtonListener);
                prgPlayPauseBuffering = (ProgressBar) lytPlayBar.findViewById(R.id.prgPlayPauseBuffering);

                imgPlayBar = (ImageView) findViewById(R.id.imgPlayBar);
                txtPlayBarLine1 = (TextView) findViewById(R.id.txtPlayBarLine1);
                txtPlayBarLine2 = (TextView) findViewById(R.id.txtPlayBarLine2);

            } else {
                btnPlayPause = (ImageButton) findViewById(R.id.btnPlayPause);
                if (btnPlayPause != null) {
                    btnPlayPause.setOnClickListener(onPlayPauseButtonListener);
                    prgPlayPauseBuffering = (ProgressBar) findViewById(R.id.prgPlayPauseBuffering);
                }
            }

            // Chooses the state of whichever player is active: the streaming state when live, the
            // on-demand state otherwise.
            updatePlayPauseButton(
                    shuffleApp.isLive() ? shuffleApp.getCurrentStreamingState() : shuffleApp.getCurrentOnDemandState()
            );
            updateOnNow();
            setToolbarDownloadsIconCounter();

            // Listeners and timers are added only after the UI has been refreshed. The two timers
            // are cancelled in onPause, so they run only while the activity is resumed.
            AimChromecast.getInstance().addAudioEventListener(this);
            shuffleApp.addAudioEventListener(this);
            setOnNowUpdateTimer();
            setNetworkMonitorTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // super.onResume runs last, even when something inside the try block threw.
        super.onResume();

    }

    @Override
    public void onDestroy() {

        // Runs before listeners are removed, so app exit happens while this activity is still
        // registered.
        handlePotentialAppExit();

        NowPlayingManager.getInstance().removeEventListener(this);
        // Also drops an observer left by updateStations if the feed never notified it.
        shuffleApp.stationsFeed.deleteObserver(this);

        super.onDestroy();

    }

    /**
     * Exits the app only when all three hold: this activity is the task root, the app is
     * initialised, and keepAppInitialised is false. A back press during playback sets that flag,
     * so the exit is skipped.
     */
    protected void handlePotentialAppExit() {

        if (isTaskRoot() && BaseApplication.getInstance().isAppInitialised() && !keepAppInitialised) {
            BaseApplication.getInstance().exit();
        }

    }

    /**
     * Returns false only when app is null; every other path finishes and returns true. Not being
     * task root just finishes. As task root, the app is kept alive if on-demand is playing and not
     * paused, or if live is playing. Otherwise app.exit() runs before finish.
     */
    @Override
    protected boolean handleBackPress() {

        if (app == null) return false;

        if (isTaskRoot()) {

            if ((app.isOnDemandPlaying() && !app.isOnDemandPaused()) || app.isPlaying()) {

                keepAppInitialised = true;
                finish();

                return true;

            } else {
                app.exit();

                finish();

                return true;
            }

        } else {
            finish();

            return true;
        }

    }

    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onStop() {

        super.onStop();

    }

    /**
     * Fades a visible view to transparent over 250 ms, then sets it GONE. A view that is already
     * INVISIBLE or GONE is set GONE at once.
     */
    public void fadeOutView(final View view) {

        if (view.getVisibility() == View.VISIBLE) {

            // Alpha is reset to 1 so the fade always starts from fully opaque, even after an
            // earlier partial fade.
            view.setAlpha(1.0f);
            view.setVisibility(View.VISIBLE);
            view.animate()
                    .alpha(0.0f)
                    .setStartDelay(0)
                    .setDuration(250)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

        } else {
            view.setVisibility(View.GONE);
        }

    }

    /**
     * Acts only on a view that is not visible. The runnable waits delay ms, then the animator adds
     * another 500 ms start delay. For example, delay 200 starts the fade at 700 ms and ends it
     * near 950 ms.
     */
    public void fadeInView(final View view, int delay) {

        if (view.getVisibility() != View.VISIBLE) {

            view.postDelayed(new Runnable() {
                @Override
                public void run() {

                    view.setAlpha(0.0f);
                    view.setVisibility(View.VISIBLE);
                    view.animate()
                            .alpha(1.0f)
                            .setStartDelay(500)
                            .setDuration(250)
                            .setListener(null);

                }
            }, delay);

        }

    }

    /**
     * Slides a visible view up by its own height over 500 ms, then sets it GONE.
     * TranslateAnimation only moves the drawing, not the layout position.
     */
    public void hideTopView(final View view) {

        if (view.getVisibility() == View.VISIBLE) {

            TranslateAnimation moveAnimation = new TranslateAnimation(0, 0, 0, -view.getHeight());

            moveAnimation.setDuration(500);
            moveAnimation.setAnimationListener(new Animation.AnimationListener() {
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

            view.startAnimation(moveAnimation);

        } else {
            view.setVisibility(View.GONE);
        }

    }

    /**
     * Slides the view down from one height above its place. Visibility only becomes VISIBLE when
     * the 500 ms handler fires, matching the animation length. fillAfter holds the end position
     * until clearAnimation.
     */
    public void showTopView(final View view) {

        if (view.getVisibility() != View.VISIBLE) {

            TranslateAnimation moveAnimation = new TranslateAnimation(0, 0, -view.getHeight(), 0);

            moveAnimation.setDuration(500);
            moveAnimation.setFillAfter(true);

            // new Handler() binds to the calling thread's looper, so this must be called on a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    view.clearAnimation();
                    view.setVisibility(View.VISIBLE);

                }
            }, 500);

            view.startAnimation(moveAnimation);

        }

    }

    /**
     * Same as hideTopView but moves down by the view's height. Unlike the other helpers, it
     * accepts null.
     */
    public void hideBottomView(final View view) {

        if (view == null)
            return;

        if (view.getVisibility() == View.VISIBLE) {

            TranslateAnimation moveAnimation = new TranslateAnimation(0, 0, 0, view.getHeight());

            moveAnimation.setDuration(500);
            moveAnimation.setAnimationListener(new Animation.AnimationListener() {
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

            view.startAnimation(moveAnimation);

        } else {
            view.setVisibility(View.GONE);
        }

    }

    /**
     * Mirror of showTopView, starting one height below the view's place.
     */
    public void showBottomView(final View view) {

        if (view.getVisibility() != View.VISIBLE) {

            TranslateAnimation moveAnimation = new TranslateAnimation(0, 0, view.getHeight(), 0);

            moveAnimation.setDuration(500);
            moveAnimation.setFillAfter(true);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    view.clearAnimation();
                    view.setVisibility(View.VISIBLE);

                }
            }, 500);

            view.startAnimation(moveAnimation);

        }

    }

    /**
     * Tracks the requested play-bar state, not the view's real visibility. hidePlaybar and
     * showPlaybar act only when it changes, so repeated calls do nothing.
     */
    private boolean playbarVisible = false;

    public void hidePlaybar() {

        if (playbarVisible) {

            // The flag flips even when lytPlayBar is null, so a later showPlaybar is still allowed
            // to run.
            playbarVisible = false;

            if (lytPlayBar == null)
                return;

            if (lytPlayBar.getVisibility() == View.VISIBLE) {

                // Moves down twice the bar's height over 250 ms. The bar ends INVISIBLE, not GONE,
                // which keeps its layout space. INVISIBLE is also the state that updateOnNow
                // checks before showing it again.
                TranslateAnimation moveAnimation = new TranslateAnimation(0, 0, 0, lytPlayBar.getHeight() * 2);

                moveAnimation.setDuration(250);
                moveAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        lytPlayBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                lytPlayBar.startAnimation(moveAnimation);

            } else {
                lytPlayBar.setVisibility(View.INVISIBLE);
            }

        }

    }

    public void showPlaybar() {

        if (!playbarVisible) {

            // Set before the null and visibility checks, so it records the request even when
            // nothing is animated.
            playbarVisible = true;

            if (lytPlayBar == null || lytPlayBar.getVisibility() == View.VISIBLE)
                return;

            TranslateAnimation moveAnimation = new TranslateAnimation(0, 0, lytPlayBar.getHeight() * 2, 0);

            moveAnimation.setDuration(250);
            moveAnimation.setFillAfter(true);

            // The bar becomes VISIBLE 500 ms after the start, 250 ms after the slide ends.
            // fillAfter keeps it in its final place meanwhile.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    lytPlayBar.clearAnimation();
                    lytPlayBar.setVisibility(View.VISIBLE);

                }
            }, 500);

            lytPlayBar.startAnimation(moveAnimation);

        }

    }

    /**
     * Starts an activity with a scene-transition bundle that has no shared elements (the list is
     * empty). EXTRA_BAD_TRANSITION is set to true so the target can tell it was launched this way.
     */
    public void startTransitionActivity(Intent intent) {

        List<Pair<View, String>> transitions = new ArrayList<>();

        ActivityOptionsCompat transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this, transitions.toArray(new Pair[transitions.size()])
        );

        intent.putExtra(EXTRA_BAD_TRANSITION, true);

        ActivityCompat.startActivity(this, intent, transitionOptions.toBundle());

    }

    /**
     * Same as startTransitionActivity, but the result comes back to this activity under
     * requestCode.
     */
    public void startTransitionActivityForResult(Intent intent, int requestCode) {

        List<Pair<View, String>> transitions = new ArrayList<>();

        ActivityOptionsCompat transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this, transitions.toArray(new Pair[transitions.size()])
        );

        intent.putExtra(EXTRA_BAD_TRANSITION, true);

        ActivityCompat.startActivityForResult(this, intent, requestCode, transitionOptions.toBundle());

    }

    /**
     * Reads the private static field sRunningTransitions of the androidx TransitionManager through
     * reflection. It is a ThreadLocal holding a weak reference to a map from scene root to running
     * transitions. The entry for this activity's decor view is removed. Only the calling thread's
     * map is affected. If the field cannot be found, read or cast, the exception is printed and
     * nothing changes.
     */
    protected static void removeActivityFromTransitionManager(Activity activity) {

        try {

            Class<?> transitionManagerClass = TransitionManager.class;
            Field runningTransitionsField = transitionManagerClass.getDeclaredField("sRunningTransitions");
            runningTransitionsField.setAccessible(true);
            // The field is static, so the argument to get is ignored.
            ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> runningTransitions = (ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>) runningTransitionsField.get(transitionManagerClass);
            // Returns when this thread has no map yet or its weak reference has been cleared.
            if (runningTransitions.get() == null || runningTransitions.get().get() == null) return;
            ArrayMap map = runningTransitions.get().get();

            View decorView = activity.getWindow().getDecorView();
            if (map.containsKey(decorView)) {
                map.remove(decorView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void close() {
        // Plays the exit transition, if any, before the activity finishes.
        finishAfterTransition();
    }

    ///////////////// Fragment Management //////////////////////////////////////

    public void setFragmentRoot(Fragment frag, int navPos, boolean pushLeft) {

        // The fragment tag is navPos as a string, so the fragment can later be found by tag. On an
        // empty stack it is a plain replace with no animation. Otherwise the old root and
        // everything above it are popped first, then the new root slides in from the side pushLeft
        // picks. Either way the stack is left with one root entry.
        if (fragmentManager.getBackStackEntryCount() == 0) {

            fragmentManager.beginTransaction()
                    .replace(R.id.lytContentFrame, frag, String.valueOf(navPos))
                    .addToBackStack(BACK_STACK_ROOT_TAG)
                    .commit();

        } else {

            // This pop is queued rather than run now. It executes before the following commit
            // because transactions run in order.
            fragmentManager.popBackStack(BACK_STACK_ROOT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            fragmentManager.beginTransaction()
                    .setCustomAnimations(
                            pushLeft ? R.anim.slide_in_left : R.anim.slide_in_right,
                            pushLeft ? R.anim.slide_out_left : R.anim.slide_out_right
                    )
                    .replace(R.id.lytContentFrame, frag, String.valueOf(navPos))
                    .addToBackStack(BACK_STACK_ROOT_TAG)
                    .commit();

        }

    }

    public void setToolbarNavIcon(final int imageId) {

        if (tlbMain != null) {

            // Assumes the toolbar layout holds btnAccount and txtUserInitials next to btnNav,
            // since only btnNav is null-checked.
            ImageButton btnNav = ((ImageButton) tlbMain.findViewById(R.id.btnNav));
            ImageButton btnAccount = ((ImageButton) tlbMain.findViewById(R.id.btnAccount));
            TextView txtUserInitials = findViewById(R.id.txtUserInitials);

            if (btnNav != null) {

                // The account icon id turns the nav slot into an account button. Any other id
                // shows a back-style nav button with back-button TalkBack text.
                if (imageId == R.drawable.account_icon) {

                    btnNav.setVisibility(View.GONE);
                    btnAccount.setVisibility(View.VISIBLE);

                    btnAccount.setImageResource(R.drawable.icon_user);
                    btnAccount.setContentDescription(getString(R.string.talkback_nav_account_button));

                    // A null user, or a user neither logged in nor awaiting verification, takes
                    // the else branch.
                    ShuffleUser currentUser = (ShuffleUser) AFBAuth.getInstance().getAFBUser();

                    if ((AFBAuth.getInstance().isLoggedInAndVerified() || AFBAuth.getInstance().isLoggedInButNotVerified())
                            && currentUser != null) {

                        String imgUrl = currentUser.getPhotoUrl();
                        Log.d(TAG, "photoUrl: " + imgUrl);
                        // Only values starting with "http" (which also covers https) are loaded as
                        // a circular photo. Anything else, including null, shows initials built
                        // from the user's name.
                        if (imgUrl != null && imgUrl.startsWith("http")) {
                            // Glide is given the application context, so this request is tied to
                            // the application's lifecycle rather than this activity's.
                            GlideApp.with(shuffleApp)
                                    .load(imgUrl)
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(btnAccount);

                            txtUserInitials.setVisibility(View.GONE);
                        } else {

                            txtUserInitials.setVisibility(View.VISIBLE);
                            txtUserInitials.setText(getInitials(currentUser.getName()));

                        }

                    } else {
                        btnNav.setImageResource(imageId);
                    }

                } else {

                    btnNav.setVisibility(View.VISIBLE);
                    btnAccount.setVisibility(View.GONE);
                    txtUserInitials.setVisibility(View.GONE);
                    btnNav.setImageResource(imageId);
                    btnNav.setContentDescription(getString(R.string.talkback_nav_back_button));

                }

            }
        }

    }

    /**
     * Sets the toolbar's content description, then posts focus and a focused accessibility event.
     * The post makes them run after the current UI message, so TalkBack announces the new text.
     */
    public void sendToolbarAccessibilityEvent(final String str) {

        if (tlbMain != null) {

            tlbMain.setContentDescription(str);

            tlbMain.post(new Runnable() {
                @Override
                public void run() {
                    tlbMain.requestFocus();
                    tlbMain.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            });

        }

    }

    public void sendToolbarAccessibilityEvent(final int str_id) {
        sendToolbarAccessibilityEvent(getString(str_id));
    }

    /**
     * Tints the downloads button with MULTIPLY: coral when enabled, white when not. The
     * unplayed-downloads counter is refreshed even if the button is missing from the toolbar.
     */
    public void setToolbarDownloadsIconEnabled(boolean enabled) {

        if (tlbMain != null) {

            ImageButton btnNav = (ImageButton) tlbMain.findViewById(R.id.btnDownloads);
            if (btnNav != null) {

                if (enabled) {
                    btnNav.setColorFilter(
                            ContextCompat.getColor(this, R.color.shuffle_coral),
                            android.graphics.PorterDuff.Mode.MULTIPLY
                    );
                } else {
                    btnNav.setColorFilter(
                            ContextCompat.getColor(this, R.color.shuffle_white),
                            android.graphics.PorterDuff.Mode.MULTIPLY
                    );
                }

            }

            TextView navText = (TextView) tlbMain.findViewById(R.id.txtDownloadCounter);
            if (navText != null) {

                int unplayedDownloads = DownloadsManager.getInstance().getUnplayedDownloads();

                // Counts of zero or below hide the badge. For example, 3 shows "3".
                if (unplayedDownloads > 0) {

                    navText.setVisibility(View.VISIBLE);
                    navText.setText(String.valueOf(unplayedDownloads));
                } else {
                    navText.setVisibility(View.GONE);
                }

            }

        }

    }

    /**
     * Refreshes only the counter badge and leaves the tint alone. The badge view is used without a
     * null check once btnDownloads exists.
     */
    public void setToolbarDownloadsIconCounter() {

        if (tlbMain != null) {

            ImageButton btnNav = (ImageButton) tlbMain.findViewById(R.id.btnDownloads);
            if (btnNav != null) {

                TextView navText = tlbMain.findViewById(R.id.txtDownloadCounter);

                int unplayedDownloads = DownloadsManager.getInstance().getUnplayedDownloads();
                if (unplayedDownloads > 0) {

                    navText.setVisibility(View.VISIBLE);
                    navText.setText(String.valueOf(unplayedDownloads));
                } else {

                    navText.setVisibility(View.GONE);

                }

            }

        }

    }

    public void setToolbarDownloadsIconVisible(boolean visible) {

        if (tlbMain != null) {

            ImageButton downloadsButton = tlbMain.findViewById(R.id.btnDownloads);
            if (downloadsButton != null) {

                if (visible) {
                    downloadsButton.setVisibility(View.VISIBLE);
                } else {
                    downloadsButton.setVisibility(View.GONE);
                }

            }

        }

    }

    /**
     * Replaces the content frame and pushes an entry named after the fragment's simple class name.
     * Skipped once the activity is destroyed. A plain commit throws IllegalStateException if
     * called after state has been saved.
     */
    public void addFragmentOnTop(Fragment fragment) {

        if (isDestroyed())
            return;

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.lytContentFrame, fragment);
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();

    }

    /**
     * Adds rather than replaces, so the previous fragment stays underneath while the new one fades
     * in over 300 ms. commitAllowingStateLoss lets this run after state is saved, but the
     * transaction may be lost if the activity is restored.
     */
    public void addFragmentOnTopWithFade(Fragment fragment) {

        if (isDestroyed())
            return;

        Fragment oldFrag = fragmentManager.findFragmentById(R.id.lytContentFrame);
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fade fadeAnimation = new Fade();
        fadeAnimation.setDuration(FADE_DEFAULT_TIME);

        fragment.setEnterTransition(fadeAnimation);

        transaction.add(R.id.lytContentFrame, fragment);
        transaction.addToBackStack(fragment.getClass().getSimpleName());

        transaction.commitAllowingStateLoss();

    }

    /**
     * Pops only when more than one entry exists, which keeps the root entry pushed by
     * setFragmentRoot. popBackStackImmediate runs the pop synchronously. Exceptions are printed.
     */
    public void closeFragmentOnTop() {

        try {

            if (fragmentManager.getBackStackEntryCount() > 1) {
                fragmentManager.popBackStackImmediate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records a "more" analytics event before showing the dialog. This overload also passes
     * whether the caller is the series page.
     */
    public void showPodcastMoreMenu(PodcastItem podcast, ArrayList<PodcastItem> podcasts, boolean isInSeriesPage) {

        ReportingManager.getInstance().analyticsMoreEvent(podcast);

        PodcastMoreDialogFragment frag = PodcastMoreDialogFragment.newInstance();
        frag.setPodcast(podcast, podcasts);
        frag.setPodcastSeriesPage(isInSeriesPage);
        frag.show(getSupportFragmentManager(), "PodcastMoreDialog");

    }

    public void showPodcastMoreMenu(PodcastItem podcast, ArrayList<PodcastItem> podcasts) {

        ReportingManager.getInstance().analyticsMoreEvent(podcast);

        PodcastMoreDialogFragment frag = PodcastMoreDialogFragment.newInstance();
        frag.setPodcast(podcast, podcasts);
        frag.show(getSupportFragmentManager(), "PodcastMoreDialog");

    }

    /**
     * Same flow as showPodcastMoreMenu, but opens the listen-back variant of the menu.
     */
    public void showListenBackMoreMenu(PodcastItem podcast, ArrayList<PodcastItem> podcasts) {

        ReportingManager.getInstance().analyticsMoreEvent(podcast);

        ListenBackMoreDialogFragment frag = ListenBackMoreDialogFragment.newInstance();
        frag.setPodcast(podcast, podcasts);
        frag.show(getSupportFragmentManager(), "ListenBackMoreDialog");


    }

    public void showSleepMenu() {

        SleepDialogFragment frag = SleepDialogFragment.newInstance();
        // The dismissal comes back to onSleepDismiss on this activity.
        frag.setOnDismissListener(this);
        frag.show(getSupportFragmentManager(), "SleepDialog");

    }

    public void showContactMenu(ShowItem show) {

        ContactDialogFragment frag = ContactDialogFragment.newInstance();
        frag.setShow(show);

        frag.show(getSupportFragmentManager(), "ShowDialog");

    }

    /**
     * Passed to postDelayed, so it is 60000 ms: one minute.
     */
    public static final int ON_NOW_UPDATE_PERIOD = 60000;

    private void setOnNowUpdateTimer() {

        // Removing before posting keeps at most one pending copy. Both onResume and the task
        // itself call this.
        handler.removeCallbacks(onNowUpdateTask);
        handler.postDelayed(onNowUpdateTask, ON_NOW_UPDATE_PERIOD);

    }

    private void cancelOnNowUpdateTimer() {

        handler.removeCallbacks(onNowUpdateTask);

    }

    /**
     * Does nothing unless both the button and the spinner are bound. Live mode shows play for
     * idle, stopped, paused, complete and error, and stop for playing or metadata. On-demand mode
     * shows pause for playing. Buffering clears the image and shows the spinner. PROGRESS leaves
     * the button as it is, and so does METADATA in on-demand mode.
     */
    protected void updatePlayPauseButton(final StreamingApplication.PlayerState state) {

        if (btnPlayPause != null && prgPlayPauseBuffering != null) {

            if (shuffleApp.isLive()) {

                switch (state) {

                    case IDLE:
                    case STOPPED:
                    case PAUSED:
                    case COMPLETE:
                    case ERROR:

                        btnPlayPause.setImageResource(R.drawable.player_button_play);
                        btnPlayPause.setContentDescription(getString(R.string.talkback_play_button));
                        prgPlayPauseBuffering.setVisibility(View.GONE);

                        break;

                    case BUFFERING:

                        btnPlayPause.setImageBitmap(null);
                        btnPlayPause.setContentDescription(getString(R.string.talkback_buffering));
                        prgPlayPauseBuffering.setVisibility(View.VISIBLE);

                        break;

                    case METADATA:
                    case PLAYING:

                        btnPlayPause.setImageResource(R.drawable.player_button_stop);
                        btnPlayPause.setContentDescription(getString(R.string.talkback_stop_button));
                        prgPlayPauseBuffering.setVisibility(View.GONE);

                        break;

                    case PROGRESS:
                    default:
                        break;
                }

            } else {

                switch (state) {

                    case IDLE:
                    case STOPPED:
                    case PAUSED:
                    case COMPLETE:
                    case ERROR:

                        btnPlayPause.setImageResource(R.drawable.player_button_play);
                        btnPlayPause.setContentDescription(getString(R.string.talkback_play_button));
                        prgPlayPauseBuffering.setVisibility(View.GONE);

                        break;

                    case BUFFERING:

                        btnPlayPause.setImageBitmap(null);
                        btnPlayPause.setContentDescription(getString(R.string.talkback_buffering));
                        prgPlayPauseBuffering.setVisibility(View.VISIBLE);

                        break;

                    case PLAYING:

                        btnPlayPause.setImageResource(R.drawable.player_button_pause);
                        btnPlayPause.setContentDescription(getString(R.string.talkback_pause_button));
                        prgPlayPauseBuffering.setVisibility(View.GONE);

                        break;

                    case PROGRESS:
                    default:
                        break;
                }

            }

        }

    }

    /**
     * Live mode toggles between stopping and starting the stream. On-demand mode calls
     * pauseResumeOnDemand while playing, and startOnDemand otherwise.
     */
    public View.OnClickListener onPlayPauseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (shuffleApp.isLive()) {

                if (shuffleApp.isPlaying()) {
                    shuffleApp.stopStreaming();
                } else {
                    shuffleApp.startStreaming();
                }

            } else {

                if (shuffleApp.isOnDemandPlaying()) {

                    shuffleApp.pauseResumeOnDemand();

                } else {
                    shuffleApp.startOnDemand();
                }

            }

        }
    };

    /**
     * Refreshes the downloads badge, then the play bar if one is bound. While either player plays,
     * an INVISIBLE bar is shown after one second and the text and image come from
     * getNowPlayingInfo. When neither plays, the bar slides away.
     */
    protected void updateOnNow() {

        setToolbarDownloadsIconCounter();

        if (lytPlayBar != null) {

            if (shuffleApp.isPlaying() || shuffleApp.isOnDemandPlaying()) {

                if (lytPlayBar.getVisibility() == View.INVISIBLE) {

                    lytPlayBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPlaybar();
                        }
                    }, 1000);
                }

                // A null result leaves the old text and image in place.
                NowPlayingManager.NowPlayingInfo nowPlayingInfo = shuffleApp.getNowPlayingInfo();

                if (nowPlayingInfo != null) {

                    txtPlayBarLine1.setText(nowPlayingInfo.line1);
                    // Selected state is what lets a marquee-ellipsized TextView scroll.
                    txtPlayBarLine1.setSelected(true);
                    txtPlayBarLine2.setText(nowPlayingInfo.line2);

                    // Non-http image URLs leave the previous image showing.
                    if (nowPlayingInfo.imageUrl != null && nowPlayingInfo.imageUrl.startsWith("http")) {
                        try {
                            GlideApp.with(app)
                                    .load(nowPlayingInfo.imageUrl)
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(imgPlayBar);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

            } else {

                hidePlaybar();

            }

        }

    }

    @Override
    public void audioEventReceived(final AudioEvent audioEvent) {

        // PROGRESS events are ignored. Any other event refreshes the play bar and button on the UI
        // thread. runOnUiThread runs the code at once if already on that thread, and posts it
        // otherwise.
        if (audioEvent.state != StreamingApplication.PlayerState.PROGRESS) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    updateOnNow();
                    updatePlayPauseButton(audioEvent.state);

                }
            });

            if (audioEvent.type == AudioEvent.AudioType.LIVE) {

            } else if (audioEvent.type == AudioEvent.AudioType.ON_DEMAND) {

            }

        }

    }

    @Override
    public void nowPlayingEventReceived(NowPlayingItem nowPlayingItem) {

        // Events may come from any thread, so the refresh is moved to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateOnNow();
            }
        });

    }

    // Checks connectivity every few seconds and reacts to changes
    private Runnable networkMonitorTask = new Runnable() {
        @Override
        public void run() {

            try {

                // Compares with the app-wide flag, so only a change in state reacts. Because the
                // flag is shared, a change already seen by one activity is not reported again by
                // the next. If anything throws, the task is not rescheduled until the next
                // onResume.
                boolean networkIsConnected = Utils.isNetworkConnected(app);
                if (networkIsConnected && !shuffleApp.networkConnected) {

                    onNetworkConnected();
                    ReportingManager.getInstance().reportTransientInfo();

                } else if (!networkIsConnected && shuffleApp.networkConnected) {

                    onNetworkDisconnected();
                    ReportingManager.getInstance().reportTransientInfo();

                }

                shuffleApp.networkConnected = networkIsConnected;
                setNetworkMonitorTimer();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private void setNetworkMonitorTimer() {

        // Same single-pending pattern as setOnNowUpdateTimer, using a period from Constants.
        handler.removeCallbacks(networkMonitorTask);
        handler.postDelayed(networkMonitorTask, Constants.NETWORK_MONITOR_UPDATE_TIME_MS);

    }

    public void cancelNetworkMonitorTimer() {
        handler.removeCallbacks(networkMonitorTask);
    }

    public void onNetworkDisconnected() {

        // Opens OfflineActivity each time a disconnect is detected.
        startActivity(new Intent(this, OfflineActivity.class));

    }

    /**
     * Empty here; subclasses can override it to react when the network returns.
     */
    public void onNetworkConnected() {

    }

    /////////////////////////// Live Stations ///////////////////////////////////

    public void updateStations() {
        // Registers before restarting the feed so the next notification is not missed. update
        // removes the observer on the first feed notification, so each call gives one refresh.
        shuffleApp.stationsFeed.addObserver(this);
        shuffleApp.stationsFeed.stopFeed();
        shuffleApp.stationsFeed.startFeed();
    }

    public void onStationsUpdated() {

        // Refreshes only when a StationsFragment instance exists.
        if (StationsFragment.getInstance() != null) {
            StationsFragment.getInstance().refresh();
        }

    }

    @Override
    public void update(Observable o, Object arg) {

        // super.update runs first for every observable. The stations path below runs only for this
        // app's stations feed.
        super.update(o, arg);

        if (o == shuffleApp.stationsFeed) {

            shuffleApp.stationsFeed.deleteObserver(this);

            onStationsUpdated();

        }

    }

    /**
     * Takes the first character of each space-separated word and upper-cases the result with the
     * default locale. For example, "blue  sky radio" splits into "blue", "", "sky", "radio" and
     * gives "BSR". A null name throws.
     */
    private String getInitials(String name) {

        StringBuilder initials = new StringBuilder();

        String[] nameArr = name.split(" ");

        for (int i = 0; i < nameArr.length; i++) {

            // Repeated or leading spaces produce empty parts
            if (!nameArr[i].isEmpty()) {
                initials.append(nameArr[i].charAt(0));
            }

        }

        return initials.toString().toUpperCase();

    }

    @Override
    public void onSleepDismiss() {

    }

    public void clearCookiesAndCache() {

        // Removes every cookie held by the WebView CookieManager. The null callback means no
        // notification arrives when removal finishes.
        CookieManager.getInstance().removeAllCookies(null);

    }

}
