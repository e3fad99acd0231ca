/*
 * Extends the shared intro screen with Branch deep-link handling and app-specific configuration.
 * Each start, and each new intent delivered to the running activity, opens or reopens a Branch
 * session with the same listener. When Branch reports link data carrying a "$deeplink_path" value,
 * that path goes to the inherited getBranchDeepLink. initConfig fills the inherited config fields
 * from shuffleApp's getters and registers the intro, service and receiver classes on app.
 */
package ie.dalmetix.goloud.controller.activity;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

import ie.dalmetix.controller.activity.BaseIntroActivity;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

public class GoLoudIntroActivity extends BaseIntroActivity {

    private static final String TAG = "GoLoudIntroActivity";
    protected static final String APP_NAME = "GoLoud";




    /* Branch Deep Link */
    private Branch.BranchReferralInitListener branchReferralInitListener = new Branch.BranchReferralInitListener() {
        @Override
        public void onInitFinished(@Nullable JSONObject linkProperties, @Nullable BranchError error) {
            // On success linkProperties holds the link data; on failure only the error message is
            // logged and nothing is navigated.
            if (error == null) {
                Log.i("BRANCH SDK", linkProperties.toString());
                try {
                    // JSONObject.get throws JSONException when the key is absent, so a link
                    // without a path ends in the catch below rather than in this test.
                    if (linkProperties.get("$deeplink_path") != null) {
                        getBranchDeepLink(String.valueOf(linkProperties.get("$deeplink_path")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.i("BRANCH SDK", error.getMessage());
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Branch init
        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).withData(this.getIntent() != null ? this.getIntent().getData() : null).init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the new link data rather
        // than the intent that first launched the activity.
        this.setIntent(intent);
        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).reInit();
    }


    @Override
    protected void initConfig() {
        // The base setup runs first, so the assignments below replace any values it set.
        super.initConfig();

        appId = shuffleApp.getAppId();
        // appName comes from this class's own constant; every other value is read from shuffleApp.
        appName = APP_NAME;
        configUrl = shuffleApp.getConfigUrl();
        configResId = shuffleApp.getConfigResourceId();
        app.setIntroActivityClass(shuffleApp.getIntroActivityClass());
        app.setStreamingService(shuffleApp.getStreamingServiceClass());
        app.setOnDemandService(shuffleApp.getOnDemandServiceClass());
        app.setStreamingIntentReceiver(shuffleApp.getStreamingReceiverClass());

    }


}
