/*
 * Shows a screen that blocks content behind a plan upgrade, using one of two layouts chosen by an
 * int extra. The close controls finish the activity, and the upgrade button hands a web link to
 * whatever app handles ACTION_VIEW. Tapping the already-upgraded text posts an empty JSON body to
 * the plan-check endpoint with the stored bearer token. sendRequest runs that call on the shared
 * OkHttp client, saves the returned has_valid_plan flag to app settings and closes the screen; any
 * failure only hides the spinner. The login listener replaces this screen with DigicelActivity.
 */
package ie.dalmetix.controller.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.renvolia.framework.model.okhttp3.Feed;
import com.renvolia.framework.view.AimButton;
import com.renvolia.framework.view.AimTextView;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.utils.ApiManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class DigicelRestrictContentActivity extends AppCompatActivity {

    private static String TAG = "DigicelRestrictContentActivity";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");


    private ImageView btnClose;
    private AimButton btnCloseLarge;
    private AimButton btnStartUpgrade;
    private AimTextView txtAlreadyUpgraded;
    private ProgressBar prgLoading;

    private LinearLayout lytUpgrade;
    private LinearLayout lytRequires;

    /**
     * Defaults to 0; only the value 1 changes which layout is visible.
     */
    private int errorType;


    public View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    public View.OnClickListener onUpgradeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent myIntent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/upgrade"));
            DigicelRestrictContentActivity.this.startActivity(myIntent);
        }
    };

    // Web request
    public View.OnClickListener onCheckUpgradeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // OkHttp's post() needs a non-null body, so an empty string under the JSON media type
            // is how this payload-less POST is built.
            RequestBody body = RequestBody.create(JSON, "");

            Request request = new Request.Builder()
                    .url(ApiManager.getUserCheckUpdateUrl())
                    .addHeader("Authorization","Bearer " + BaseApplication.getInstance().getAuthorizationToken())
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();

            DigicelRestrictContentActivity.this.sendRequest(request);
        }
    };

    public View.OnClickListener onLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // finish() only marks this activity to close after the handler returns, so starting
            // the next activity afterwards still works.
            finish();
            Intent intent = new Intent(DigicelRestrictContentActivity.this, DigicelActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("digicel_login_extra", true);
            startActivity(intent);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digicel_restrict_content);

        lytUpgrade = (LinearLayout)findViewById(R.id.lytUpgrade);
        lytRequires = (LinearLayout)findViewById(R.id.lytRequires);

        btnClose = (ImageView)findViewById(R.id.imgClose);
        btnCloseLarge = (AimButton)findViewById(R.id.btnCloseLarge);
        btnStartUpgrade = (AimButton)findViewById(R.id.btnStartUpgrade);
        txtAlreadyUpgraded = (AimTextView)findViewById(R.id.txtAlreadyUpgraded);
        prgLoading = (ProgressBar)findViewById(R.id.prgLoading);

        btnClose.setOnClickListener(onCloseClickListener);
        btnCloseLarge.setOnClickListener(onCloseClickListener);
        btnStartUpgrade.setOnClickListener(onUpgradeClickListener);
        txtAlreadyUpgraded.setOnClickListener(onCheckUpgradeClickListener);

        // With no extras bundle or no error-type key, errorType keeps its field default of 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            if (extras.containsKey("digicel_error_type_extra")) {

                errorType = getIntent().getIntExtra("digicel_error_type_extra", 0);
            }

        }

        // Only error type 1 switches to the requires layout; 0 or any other value keeps the
        // visibilities set in the layout file.
        if (errorType == 1) {
            lytUpgrade.setVisibility(View.GONE);
            lytRequires.setVisibility(View.VISIBLE);

        }

        // Portrait is locked on every API level except 26 (Android 8.0), where the orientation is
        // left as declared.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            DigicelRestrictContentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void sendRequest(Request request) {

        // The spinner is shown before enqueue, and each callback path hides it again through
        // runOnUiThread, because OkHttp calls back on a worker thread.
        prgLoading.setVisibility(View.VISIBLE);
        OkHttpClient okHttpClient = Feed.getOkHttpClient();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection-level failures land here. This path sets the spinner to GONE, while
                // the other paths use INVISIBLE, which keeps its space in the layout.
                Log.e(TAG, "onFailure()");

                Log.e(TAG, "Exception: " + e.getMessage());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        prgLoading.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {

                try {

                    // A non-successful status hides the spinner and leaves the screen open.
                    if (response.isSuccessful()) {

                        // string() reads the whole body and closes it, so this branch needs no
                        // separate close(). A body that is not JSON or lacks data.has_valid_plan
                        // throws and falls to the catch below, leaving the screen open.
                        final String responseData = response.body().string();
                        Log.d(TAG, responseData);

                        JSONObject json = new JSONObject(responseData);
                        Boolean hasValidPlan =  json
                                .getJSONObject("data")
                                .getBoolean("has_valid_plan");

                        // A false result is stored too, overwriting any earlier true value under
                        // the same key.
                        BaseApplication.getInstance().settings.set("digicel_has_valid_plan", hasValidPlan.booleanValue());

                        handleHasValidPlan(hasValidPlan);
                    } else {
                        response.close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                prgLoading.setVisibility(View.INVISIBLE);
                            }
                        });
                    }

                } catch (Exception exception) {

                    Log.e(TAG, "Exception: " + exception.getMessage());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prgLoading.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });
    }

    // Closes the screen whatever the plan check returned
    private void handleHasValidPlan(Boolean hasValidPlan) {

        // Only the spinner change is posted to the UI thread; finish() is called directly from the
        // OkHttp worker thread right after it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                prgLoading.setVisibility(View.INVISIBLE);
            }
        });

        finish();
    }
}
