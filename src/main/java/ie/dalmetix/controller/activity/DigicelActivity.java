/*
 * Shows a web sign-in or account-creation page in a WebView and turns a page address that carries
 * a code= parameter into a backend login. Each address the WebView reports is passed to the login
 * method, which ignores addresses without a code. When a code is found, it hides the page,
 * refreshes the anonymous user's token, reloads and completes the user record, then POSTs the code
 * as JSON with a bearer token through OkHttp. The reply's data.id drives a second token refresh
 * and user reload, and only a user whose id field is set counts as success. Success returns result
 * 1001 with a true boolean extra to the caller, while the error handler shows a toast and closes
 * the screen; the loadingToken flag keeps the spinner up while the backend calls run.
 */
package ie.dalmetix.controller.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renvolia.firebase.database.DatabaseManagerFactory;
import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.model.okhttp3.Feed;
import com.renvolia.framework.utils.Utils;
import com.renvolia.framework.view.AimButton;
import com.renvolia.framework.view.AimTextView;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.ShuffleUser;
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

public class DigicelActivity extends AppCompatActivity {

    private static String TAG = "DigicelLoginActivity";

    /**
     * Media type for the POST body built in post; the Content-Type header added there carries the
     * same type.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private FrameLayout lytFreeTrial;
    private WebView webView;
    private ImageView imgClose;
    private ProgressBar prgWebLoading;
    private AimButton btnGetStarted;
    private AimTextView txtLogin;
    private AimTextView txtTitle;
    private AimTextView txtSubtext;
    /**
     * True from the moment a code is found until resetLogin runs on success or error; while true,
     * finished page loads leave the spinner showing. It is a boxed Boolean, unboxed in each check.
     */
    private Boolean loadingToken = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digicel);

        // Assign views
        imgClose = findViewById(R.id.imgClose);
        btnGetStarted = findViewById(R.id.btnGetStarted);
        webView = findViewById(R.id.webview);
        prgWebLoading = findViewById(R.id.prgWebLoading);
        lytFreeTrial = findViewById(R.id.lytFreeTrial);
        txtLogin = findViewById(R.id.txtLogin);
        txtTitle = findViewById(R.id.txtTitle);
        txtSubtext = findViewById(R.id.txtSubtext);

        // The listener fields are instance initializers, so they are already set when onCreate
        // wires them here.
        imgClose.setOnClickListener(onCloseClickListener);
        btnGetStarted.setOnClickListener(onGetStartedClickListener);
        txtLogin.setOnClickListener(onLoginClickListener);

        // Setup webview
        clearCookiesAndCache();
        // Scripts run on every page this WebView loads, including the sign-in and account-creation
        // pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // A finished page hides the spinner only while no code exchange is running; during an
            // exchange the spinner covers the hidden WebView until the success or error path hides
            // it.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!loadingToken) {
                    prgWebLoading.setVisibility(View.GONE);
                }
            }

            // Every address the WebView is about to load goes through the login method, which
            // returns at once unless the address contains code=; returning false still lets the
            // WebView load it.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                digicelLogin(url);
                return false;
            }
        });

        // Check for intent extras
        Bundle extras = getIntent().getExtras();
        // Without extras the free-trial panel stays up and the WebView waits for a button press.
        if (extras != null) {
            // Set by the login screen's login button, which launches this activity for request
            // 1001: the web sign-in page opens at once in place of the trial panel.
            if (extras.containsKey("digicel_login_extra")) {
                // Setup the webview for login
                clearCookiesAndCache();
                webView.setVisibility(View.VISIBLE);
                lytFreeTrial.setVisibility(View.INVISIBLE);
                prgWebLoading.setVisibility(View.VISIBLE);
                webView.loadUrl(ApiManager.getDigicelWebLoginUrl());
            } else if (extras.containsKey("digicel_no_trial_extra")) {
                txtTitle.setText(getString(R.string.digicel_trial_up_free));
                txtSubtext.setText(getString(R.string.digicel_trial_up_text));
                btnGetStarted.setText(getString(R.string.digicel_trial_up_register));
            }
        }

        // Portrait is locked on every API level except 26 (O), where the requested orientation is
        // left as declared.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Entry point for each address the WebView reports. Example:
     * "…/done?code=ab12&authorizationToken=zz" yields "ab12", the body becomes {"code":"ab12"},
     * and the WebView is hidden behind the spinner. Before posting, the token for the anonymous id
     * stored in settings is refreshed, then the user record is reloaded and completed. Each step
     * runs in a callback of the step before, so the POST always carries the token from that
     * refresh.
     */
    public void digicelLogin(String url) {
        String digicelId = getDigicelId(url);
        if (digicelId == null) return;

        // Set before any async work so that onPageFinished for the address still loading does not
        // hide the spinner.
        loadingToken = true;
        prgWebLoading.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);

        JSONObject infoObject = new JSONObject();
        try {
            infoObject.put("code", digicelId);

            // Refresh the users token first before making request for Digicel info
            BaseApplication.getInstance().refreshUserToken(BaseApplication.getInstance().settings.getString("anon_firebase_id"), new AFBAsyncTaskCallback<Pair<Integer, String>>() {
                @Override
                public void onAsyncComplete(Pair<Integer, String> result) {
                    // The refreshed token is in result.second; an empty token stops the flow
                    // through the error handler, and nothing is posted.
                    boolean isTokenEmpty = Utils.isEmpty(result.second);
                    if (isTokenEmpty) {
                        com.renvolia.framework.utils.Log.i("AFB:- User token is empty");
                        digicelError();
                    } else {
                        com.renvolia.framework.utils.Log.i("AFB:- User token is not empty updating user details");
                        DatabaseManagerFactory.getInstance().getDatabase().refreshUserFromAPI(new AFBAsyncTaskCallback<ShuffleUser>() {
                            @Override
                            public void onAsyncComplete(ShuffleUser result) {
                                // Sign-up completion for the reloaded user runs before the POST,
                                // and post reads the authorization token only when it builds the
                                // request.
                                AFBAuth.getInstance().completeSignUpForAFBUser(result);
                                post(ApiManager.getDigicelLoginUrl(), infoObject);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while building the body or starting the refresh reach this
            // catch; exceptions inside the later callbacks do not.
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
            digicelError();
        }
    }

    /**
     * Shared by the success and error paths, both on the UI thread: clears the exchange flag so
     * later page loads hide the spinner again, and drops cookies.
     */
    private void resetLogin() {
        loadingToken = false;
        clearCookiesAndCache();
    }

    /**
     * Reached from network and refresh callbacks, so the UI work is posted to the main thread. The
     * caller's onActivityResult tests request code 1001 and this extra's true value, so the extra
     * name must match there; the result code passed here is also 1001 rather than RESULT_OK.
     */
    private void finishLogin() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hide the progress loader
                prgWebLoading.setVisibility(View.GONE);
                // Reset the login vars/cache
                resetLogin();

                // Return to the calling activity with a success result
                Intent intent = new Intent();
                intent.putExtra("digicel_login_success_extra", true);
                setResult(1001, intent);
                finish();
            }
        });
    }

    /**
     * Takes the text after the first "code=" and cuts it at "&authorizationToken". For example,
     * "x?code=ab12&state=1" gives "ab12&state=1", because only that marker ends the code.
     * "x?page=2" has no "code=", so index 1 is out of range and null comes back. "x?code=" alone
     * also gives null, because split drops the trailing empty piece. A null address throws inside
     * the try and also returns null.
     */
    private String getDigicelId(String url) {
        try {
            String filterStr = url.split("code=")[1];
            String tokenStr = filterStr.split("&authorizationToken")[0];
            return tokenStr;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the JSON POST with the application's current authorization token as a bearer header
     * and passes it to sendRequest; nothing is sent when either argument is null.
     */
    private void post(String url, JSONObject json) {
        if (url != null && json != null) {
            RequestBody body = RequestBody.create(JSON, json.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", "Bearer " + BaseApplication.getInstance().getAuthorizationToken())
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();

            sendRequest(request);
        }
    }

    /**
     * Enqueues the call on the client shared through Feed. OkHttp runs both callbacks off the main
     * thread, which is why the finish and error paths post to the UI thread. A transport failure,
     * a non-2xx status or a body without data.id all end in the error handler. On success, the id
     * drives a token refresh and user reload, and the reloaded user, or null for an empty token,
     * goes to handleGetUserResponse.
     */
    public void sendRequest(Request request) {
        OkHttpClient client = Feed.getOkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure()");
                Log.e(TAG, "Exception: " + e.getMessage());
                e.printStackTrace();
                digicelError();
            }

            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    if (response.isSuccessful()) {
                        String jsonData = response.body().string();
                        Log.d(TAG, jsonData);

                        JSONObject jsonObject = new JSONObject(jsonData);
                        JSONObject data = jsonObject.getJSONObject("data");
                        // This id is passed to the token refresh in place of the anonymous id used
                        // before the POST; getJSONObject and getString throw when "data" or "id"
                        // is absent, which sends the flow to the catch below.
                        String user_id = data.getString("id");

                        // Update the users token and id
                        BaseApplication.getInstance().refreshUserToken(user_id, new AFBAsyncTaskCallback<Pair<Integer, String>>() {
                            @Override
                            public void onAsyncComplete(Pair<Integer, String> result) {
                                boolean isTokenEmpty = Utils.isEmpty(result.second);
                                if (isTokenEmpty) {
                                    com.renvolia.framework.utils.Log.i("AFB:- User token is empty");
                                    handleGetUserResponse(null);
                                } else {
                                    com.renvolia.framework.utils.Log.i("AFB:- User token is not empty updating user details");
                                    DatabaseManagerFactory.getInstance().getDatabase().refreshUserFromAPI(new AFBAsyncTaskCallback<ShuffleUser>() {
                                        @Override
                                        public void onAsyncComplete(ShuffleUser result) {
                                            handleGetUserResponse(result);
                                        }
                                    });
                                }
                            }
                        });

                        // string() has already read and closed the body, so this branch returns
                        // before the close and error call below.
                        return;
                    }

                    Log.e(TAG, "response: " + response.toString());
                    response.close();
                    digicelError();

                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage());
                    digicelError();
                }
            }
        });
    }

    /**
     * Success needs a reloaded user whose id field, tested below, is non-null. A null user, which
     * the empty-token branch passes in, and an unset field both end in the error handler.
     */
    private void handleGetUserResponse(ShuffleUser user) {
        if (user == null) {
            digicelError();
            return;
        }

        if (user.digicel_id == null) {
            digicelError();
            return;
        }

        finishLogin();
    }

    /**
     * Runs on the UI thread: resets the flag and cookies, shows the WebView again, shows a toast
     * and closes. No result is set, so the caller receives a cancelled result with no data and its
     * success check does not pass.
     */
    private void digicelError() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset the login vars/cache
                resetLogin();
                // Hide the progress bar and reveal the webview
                prgWebLoading.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

                Toast.makeText(getBaseContext(), "There was an error logging in", Toast.LENGTH_LONG).show();

                // Finish the activity
                finish();
            }
        });
    }

    /**
     * Closes without a result, which the caller handles the same way as a failed login.
     */
    public View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Same steps as the login link, but loads the account-creation page; addresses reached there
     * also go through the code check, so a code in them starts the same exchange.
     */
    public View.OnClickListener onGetStartedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearCookiesAndCache();
            webView.setVisibility(View.VISIBLE);
            lytFreeTrial.setVisibility(View.INVISIBLE);
            prgWebLoading.setVisibility(View.VISIBLE);
            Log.d("asd", ApiManager.getDigicelMakeAccountWebUrl());
            webView.loadUrl(ApiManager.getDigicelMakeAccountWebUrl());
        }
    };

    /**
     * Clears cookies and opens the web sign-in page inside this screen, replacing the trial panel.
     */
    public View.OnClickListener onLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearCookiesAndCache();
            webView.setVisibility(View.VISIBLE);
            lytFreeTrial.setVisibility(View.INVISIBLE);
            prgWebLoading.setVisibility(View.VISIBLE);
            webView.loadUrl(ApiManager.getDigicelWebLoginUrl());
        }
    };

    /**
     * Only cookies are removed; the null callback means completion is not reported, and removal
     * may finish after this call returns.
     */
    private void clearCookiesAndCache() {
        CookieManager.getInstance().removeAllCookies(null);
    }

}
