package ie.dalmetix.controller.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import ie.dalmetix.R;

/**
 * The Class OfflineActivity.
 */
public class OfflineActivity extends BaseActivity {

    private static final String TAG = OfflineActivity.class.getSimpleName();

    // --------- Instance Variables ---------

    private RelativeLayout lytNoConnection; // no connection layout

    // --------- Listeners ---------

    // check connection button listener
    public View.OnClickListener onCheckConnectionButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the user to the system wireless settings so they can turn on a connection;
            // this button is only wired up when there are no downloads.
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            startActivity(intent);
        }
    };

    // downloads button listener
    public View.OnClickListener onDownloadsButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Offers downloaded content while offline instead of the settings shortcut.
            Intent intent = new Intent(OfflineActivity.this, DownloadsActivity.class);
            startActivity(intent);
        }
    };

    // fade in animation listener
    Animation.AnimationListener fadeInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // faded in
            lytNoConnection.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    // fade out animation listener
    Animation.AnimationListener fadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // faded out
            lytNoConnection.setVisibility(View.GONE);
            // The activity closes only after the fade-out finishes, so back or a reconnect always
            // leaves through this animation rather than closing at once.
            finish();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    // --------- Methods ---------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shuffleApp != null && shuffleApp.frameworkInitialised) {

            setContentView(R.layout.activity_offline);
        } else {
            return;
        }

        // get "no connection" layout from view
        lytNoConnection = (RelativeLayout) findViewById(R.id.lytNoConnection);

        // Only one of the two buttons is shown: downloads if any exist, otherwise check
        // connection. The hidden button gets no listener.
        if(shuffleApp.hasDownloads()) {
            // hide check connection button
            lytNoConnection.findViewById(R.id.btnCheckConnection).setVisibility(View.GONE);

            // add listener to downloads button - to go to downloads
            lytNoConnection.findViewById(R.id.btnDownloads).setOnClickListener(onDownloadsButtonListener);
        }
        else {
            // hide downloads button
            lytNoConnection.findViewById(R.id.btnDownloads).setVisibility(View.GONE);

            // add listener to check connection button - to go to wireless settings
            lytNoConnection.findViewById(R.id.btnCheckConnection).setOnClickListener(onCheckConnectionButtonListener);
        }

        // fade in the no connection screen
        lytNoConnection.post(new Runnable() {
            public void run() {
                fadeIn();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // set no transition
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // go to last activity
                fadeOut();
                // Consumes back so the default finish doesn't run; fadeOut finishes the activity
                // when its animation ends.
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onNetworkConnected() {
        // close this activity
        fadeOut();
    }

    @Override
    public void onNetworkDisconnected() {

    }

    /**
     * Fade in the no connection screen.
     */
    public void fadeIn() {
        // fade in and set visibility to visible
        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        animation.setAnimationListener(fadeInListener);
        lytNoConnection.startAnimation(animation);
    }

    /**
     * Fade out the no connection screen.
     */
    public void fadeOut() {
        // fade out and set visibility to gone, then close activity
        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        animation.setAnimationListener(fadeOutListener);
        lytNoConnection.startAnimation(animation);
    }

}
