/*
 * Shows a short subscribe or unsubscribe confirmation and then removes itself. The "subscribed"
 * extra, true by default, picks which circle layout to show, and the other one is hidden. The
 * chosen layout fades in; when the fade-in ends, a fade-out starts, and when that ends the
 * activity finishes. The back key is consumed, so the animation is the only way this screen ends.
 */
package ie.dalmetix.controller.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.transition.Scene;

import ie.dalmetix.R;

public class SubscribeUnsubscribeActivity extends AppCompatActivity {
    private static final String TAG = SubscribeUnsubscribeActivity.class.getSimpleName();

    private RelativeLayout lytCircle;
    private Scene scene;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscribe_unsubscribe);

        if (getIntent().getBooleanExtra("subscribed", true))
            lytCircle = findViewById(R.id.lytSubscribed);
        else
            lytCircle = findViewById(R.id.lytUnsubscribed);

        if (lytCircle != null) {
            // Hides whichever of the two layouts was not chosen.
            findViewById(lytCircle.getId() == R.id.lytSubscribed ? R.id.lytUnsubscribed : R.id.lytSubscribed).setVisibility(View.GONE);
            // Posting delays the fade-in until the view has been attached and laid out.
            lytCircle.post(new Runnable() {
                @Override
                public void run() {
                    fadeInFadeOut();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing zero for both animations removes the window transition when this screen leaves.
        overridePendingTransition (0, 0);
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

        // The key is consumed without closing, so the fade-out listener's finish is the only exit.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;

        return super.onKeyDown(keyCode, event);
    }

    public void fadeInFadeOut() {
        Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        anim.setAnimationListener(fadeInListener);
        lytCircle.startAnimation(anim);
    }

    /**
     * Chains the second step: once the fade-in ends, the fade-out starts on the same layout.
     */
    Animation.AnimationListener fadeInListener = new Animation.AnimationListener() {
        @Override public void onAnimationStart(Animation animation) {}
        @Override public void onAnimationRepeat(Animation animation) {}
        @Override public void onAnimationEnd(Animation animation) {
            Animation anim = AnimationUtils.loadAnimation(SubscribeUnsubscribeActivity.this, android.R.anim.fade_out);
            anim.setAnimationListener(fadeOutListener);
            lytCircle.startAnimation(anim);
        }
    };

    Animation.AnimationListener fadeOutListener = new Animation.AnimationListener() {
        @Override public void onAnimationStart(Animation animation) {}
        @Override public void onAnimationRepeat(Animation animation) {}
        @Override public void onAnimationEnd(Animation animation) {
            // Ends the activity once the fade-out has finished.
            finish();
        }
    };
}
