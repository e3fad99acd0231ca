/*
 * Offers three ways in: the web sign-in screen opened for a result, a forgotten-password page in
 * an embedded WebView overlay, and a free trial capped by a stored count. A result with request
 * code 1001 and the success extra, a successful code exchange, and each permitted trial all start
 * the main screen and close this one. When a navigation in the overlay carries code=, the overlay
 * fades out and the code is POSTed with the bearer token. The reply's data.id then drives a token
 * refresh and user reload, and the flow continues only when the user's id field is set. Errors
 * show a toast and bring the buttons back rather than closing; token, trial count and settings
 * come from the shuffleApp reference inherited from BaseActivity.
 */
package ie.dalmetix.controller.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renvolia.firebase.database.DatabaseManagerFactory;
import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;
import com.renvolia.framework.model.okhttp3.Feed;
import com.renvolia.framework.utils.Utils;
import com.renvolia.framework.view.AimButton;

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

public class DigicelLoginActivity extends BaseActivity {

    private static String TAG = "DigicelLoginActivity";

    /**
     * Media type for the POST body built in post, matching the Content-Type header added there.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Overlay holding the WebView: the forgotten-password button fades it in, and close and the
     * start of a code exchange fade it out.
     */
    private FrameLayout lytDigicelLogin;
    private WebView webView;
    private ImageView imgClose;
    private ProgressBar prgWebLoading;
    /**
     * Hidden while an exchange runs and shown again by the error handler.
     */
    private LinearLayout lytButtons;
    private AimButton btnLogin;
    private AimButton btnFreeTrial;
    private AimButton btnForgottenPassword;
    /**
     * True from the moment a code is found until resetLogin runs; while true, finished page loads
     * keep the spinner showing.
     */
    private Boolean loadingToken = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digicel_login);

        // Assign views
        lytDigicelLogin = findViewById(R.id.lytDigicelLogin);
        btnLogin = findViewById(R.id.btnLogin);
        btnFreeTrial = findViewById(R.id.btnFreeTrial);
        webView = findViewById(R.id.webview);
        prgWebLoading = findViewById(R.id.prgWebLoading);
        imgClose = findViewById(R.id.imgClose);
        lytButtons = findViewById(R.id.lytButtons);
        btnForgottenPassword = findViewById(R.id.btnForgotPassword);

        btnLogin.setOnClickListener(onLoginClickListener);
        imgClose.setOnClickListener(onCloseClickListener);
        btnFreeTrial.setOnClickListener(onFreeTrialClickListener);
        btnForgottenPassword.setOnClickListener(onForgottenPasswordClickListener);

        // Setup webview
        clearCookiesAndCache();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // The spinner is hidden on page finish only while no code exchange is running.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!loadingToken) {
                    prgWebLoading.setVisibility(View.GONE);
                }
            }

            // Every address the overlay is about to load goes through the login method; only an
            // address with code= starts an exchange, and returning false lets the WebView load it
            // either way.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                digicelLogin(url);
                return false;
            }
        });
    }

    /**
     * Both the login button and the trial-ended launch use request code 1001. Only a run of the
     * web sign-in screen that ended through its success path carries the true extra. A cancelled
     * or failed run returns no data, so nothing happens and this screen stays open; the result
     * code itself is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if ((data != null) && (data.getBooleanExtra("digicel_login_success_extra", false))) {
                finishLogin();
            }
        }
    }

    @Override
    protected void handlePotentialAppExit() {
        // No app exit handling on this screen
    }

    /**
     * Unlike the web sign-in screen, the code is posted at once with no token refresh first, so
     * the bearer header carries whatever token the application already holds. Example:
     * "…?code=ab12&authorizationToken=zz" posts {"code":"ab12"}.
     */
    public void digicelLogin(String url) {
        String digicelId = getDigicelId(url);
        if (digicelId == null) return;

        loadingToken = true;
        fadeOutWebview();
        // Must come after fadeOutWebview, which hides the spinner; showing it again here keeps it
        // up during the exchange.
        prgWebLoading.setVisibility(View.VISIBLE);
        lytButtons.setVisibility(View.INVISIBLE);

        JSONObject infoObject = new JSONObject();
        try {
            infoObject.put("code", digicelId);

            // Make request for Digicel info
            post(ApiManager.getDigicelLoginUrl(), infoObject);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
            digicelError();
        }
    }

    private void resetLogin() {
        loadingToken = false;
        clearCookiesAndCache();
    }

    /**
     * Stops the current load, hides the spinner and fades the overlay from alpha 1 to 0 over 200
     * ms. The overlay turns INVISIBLE only at the end, because a view at alpha 0 still receives
     * touches and an invisible one does not.
     */
    private void fadeOutWebview() {
        // Reset the webview
        webView.stopLoading();
        prgWebLoading.setVisibility(View.GONE);
        // Fade out the digicel login window
        lytDigicelLogin.setAlpha(1.0f);
        lytDigicelLogin.animate()
                .setDuration(200)
                .alpha(0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        lytDigicelLogin.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Reached from network callbacks, onActivityResult and the trial button, so the work is posted
     * to the UI thread. Starts the main screen and finishes this one, so it is not returned to
     * with back.
     */
    private void finishLogin() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hide the progress loader
                prgWebLoading.setVisibility(View.GONE);
                // Reset the login vars/cache
                resetLogin();

                Intent intent = new Intent(DigicelLoginActivity.this, MainActivity.class);
                startActivity(intent);
                // Finish the activity
                finish();
            }
        });
    }

    /**
     * Same parsing as the web sign-in screen: returns the text between the first "code=" and
     * "&authorizationToken", or null when "code=" is missing, has nothing after it, or the address
     * is null.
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
     * Builds the JSON POST with the token from the inherited shuffleApp and passes it to
     * sendRequest; nothing is sent when either argument is null.
     */
    private void post(String url, JSONObject json) {
        if (url != null && json != null) {
            RequestBody body = RequestBody.create(JSON, json.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", "Bearer " + this.shuffleApp.getAuthorizationToken())
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();

            sendRequest(request);
        }
    }

    /**
     * OkHttp runs both callbacks off the main thread, so the finish and error paths post to the UI
     * thread. A transport failure, a non-2xx status or a body without data.id ends in the error
     * handler; otherwise the id drives a token refresh and user reload.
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
                        // The token refreshed next is this id's; a missing "data" or "id" throws
                        // and lands in the catch.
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

                        // string() has already read and closed the body, so this branch skips the
                        // close below.
                        return;
                    }

                    Log.e(TAG, "response: " + response.toString());
                    response.body().close();
                    digicelError();

                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage());
                    digicelError();
                }
            }
        });
    }

    /**
     * Same test as the web sign-in screen: a null user from the empty-token branch, or an unset id
     * field, ends in the error handler; otherwise the main screen opens.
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
     * Unlike the web sign-in screen, this one stays open: the flag and cookies are reset and the
     * buttons return, while the overlay, already faded out when the exchange began, stays hidden.
     */
    private void digicelError() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset the login vars/cache
                resetLogin();
                // Hide the progress bar and reveal the buttons
                prgWebLoading.setVisibility(View.GONE);
                lytButtons.setVisibility(View.VISIBLE);

                Toast.makeText(getBaseContext(), "There was an error logging in", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Hands sign-in to the other screen under request code 1001; its outcome is read in
     * onActivityResult.
     */
    public View.OnClickListener onLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(DigicelLoginActivity.this, DigicelActivity.class);
            intent.putExtra("digicel_login_extra", true);
            startActivityForResult(intent, 1001);
        }
    };

    /**
     * Empties the page still held by the WebView, shows the spinner and fades the overlay in from
     * alpha 0 over 200 ms. The forgotten-password page loads only once the fade ends, and
     * addresses reached from it also go through the code check.
     */
    public View.OnClickListener onForgottenPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            webView.loadUrl("javascript:document.open();document.close();");
            prgWebLoading.setVisibility(View.VISIBLE);
            lytDigicelLogin.setVisibility(View.VISIBLE);
            lytDigicelLogin.setAlpha(0.0f);
            lytDigicelLogin.animate()
                    .setDuration(200)
                    .alpha(1.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            lytDigicelLogin.setVisibility(View.VISIBLE);
                            webView.loadUrl(ApiManager.getDigicelForgottenPasswordWebUrl());
                        }
                    });
        }
    };

    /**
     * Fades the overlay out and stops its load; loadingToken is left as it is.
     */
    public View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fadeOutWebview();
        }
    };

    /**
     * Compares the trial count with 10. A count of 9 or less still enters a trial:
     * free_trial_session is marked true, settings are saved and the main screen opens. At 10 or
     * more, the trial-ended screen opens instead. The count is raised only on the allowed branch,
     * so the limit is reached only through repeated trials.
     */
    public View.OnClickListener onFreeTrialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (DigicelLoginActivity.this.shuffleApp.getFreeTrialCount() >= 10) {
                Intent intent = new Intent(DigicelLoginActivity.this, DigicelActivity.class);
                intent.putExtra("digicel_no_trial_extra", true);
                startActivityForResult(intent, 1001);

                // The session flag is cleared while the trial-ended screen runs; a code exchange
                // completed there returns 1001 with the success extra and still leads to the main
                // screen.
                DigicelLoginActivity.this.shuffleApp.settings.set("free_trial_session", false);
                DigicelLoginActivity.this.shuffleApp.settings.save();
            } else {
                DigicelLoginActivity.this.shuffleApp.incrementFreeTrialCount();
                DigicelLoginActivity.this.shuffleApp.settings.set("free_trial_session", true);
                DigicelLoginActivity.this.shuffleApp.settings.save();
                finishLogin();
            }
        }
    };

}
