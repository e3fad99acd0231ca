/*
 * Shows a web page in a WebView, using the URL that newInstance stores in the arguments.
 * onCreateView sets up a loading progress bar, focus on touch, JavaScript and DOM storage, then
 * loads the page. Links containing "http" load in the same view; other links become intents
 * through URIManager. Resume and pause restart or pause the WebView and set or clear a static
 * instance. onDestroy tears the WebView down.
 */
package ie.dalmetix.controller.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.URIManager;

import ie.dalmetix.R;
import ie.dalmetix.controller.activity.BaseActivity;
import ie.dalmetix.model.ReportingManager;

public class BrowserFragment extends BaseFragment {

    /**
     * Static, so it is shared by all instances and holds the URL last loaded by any of them.
     */
    protected static String currentWebsiteURL;

    protected WebView webView = null;

    /**
     * Set in onResume and cleared in onPause, so getInstance returns the fragment while it is
     * shown.
     */
    private static BrowserFragment instance;


    // -------- Instance

    public static BrowserFragment newInstance(String url) {
        BrowserFragment f = new BrowserFragment();
        Bundle args = new Bundle();
        // Stored under the key "url", which onCreateView reads back.
        args.putString("url", url);
        f.setArguments(args);
        return f;
    }

    public static BrowserFragment getInstance() {
        return instance;
    }

    // -------- Activity life cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_browser, container, false);
        Bundle args = getArguments();
        // With no arguments the layout is inflated, but no page loads and webView stays null.
        if (args != null) {
            // Enable WebView debugging for debuggable builds
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (shuffleApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                Log.d("AUTH Enable WebView debugging");
                WebView.setWebContentsDebuggingEnabled(true);
            }

            webView =  rootView.findViewById(R.id.webPage);
            // With no "url" argument the WebView is looked up but never set up or loaded.
            if (args.getString("url") != null) {
                currentWebsiteURL = args.getString("url");

                webView.setVerticalScrollbarOverlay(true);
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, final int progress) {
                        if (webView != null) {
                            // Posts to the WebView's thread before touching the bar. Progress
                            // below 100 shows the bar at that value, so 40 shows it at 40; 100
                            // hides it.
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressBar prg = (ProgressBar)rootView.findViewById(R.id.prgLoading);
                                    if (progress < 100) {
                                        prg.setVisibility(View.VISIBLE);
                                        prg.setProgress(progress);
                                    } else {
                                        prg.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                });

                // Gives the WebView focus on a touch down or up if it lacks it. Returning false
                // leaves the touch for the WebView to handle as usual.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_UP:
                                if (!v.hasFocus()) {
                                    v.requestFocus();
                                }
                                break;
                        }
                        return false;
                    }
                });

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);

                webView.setWebViewClient(new MyWebViewClient());
                webView.loadUrl(currentWebsiteURL);
            }

        }

        ((BaseActivity)getActivity()).sendToolbarAccessibilityEvent(R.string.talkback_browser_title);
        return rootView;
    }

    @Override
    public void onDestroy() {
        destroyWebView();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        try {
            // webView is null when no URL was given or after destroyWebView has run.
            if(webView!=null){
                // pauseTimers and resumeTimers act on all WebViews in the process, not only this
                // one, so resuming here undoes the global pause from onPause.
                webView.resumeTimers();
                webView.onResume();
            }
            ReportingManager.getInstance().analyticsScreenViewOpen("Webview_Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        instance = this;
        super.onResume();
    }

    @Override
    public void onPause() {
        try{
            if(webView!=null){
                webView.pauseTimers();
                webView.onPause();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared so getInstance returns null while this fragment is not shown.
        instance = null;
        super.onPause();
    }

    public void destroyWebView() {
        // Exceptions are caught and printed, so a failure part way through leaves webView set.
        try{
            if(webView!=null) {
                webView.clearHistory();
                // Loads a blank page and pauses the view before destroying it. Setting webView to
                // null afterwards makes the null checks in onResume, onPause and the progress
                // callback skip it.
                webView.loadUrl("about:blank");
                webView.onPause();
                webView.removeAllViews();
                webView.destroyDrawingCache();
                webView.pauseTimers();
                webView.destroy();
                webView = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MyWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView vieww, String url) {
            // Matches "http" anywhere in the URL, so https links and any URL containing those
            // letters load in this WebView.
            if(url.contains("http")){
                vieww.loadUrl(url);
            }else {
                Intent URIIntent;
                // For other links, %20 is replaced with spaces before URIManager builds an intent.
                // A null intent does nothing, and failures to launch are ignored.
                URIIntent = URIManager.actionURI(url.replace("%20", " "), null, null);
                if (URIIntent != null) {
                    try {
                        startActivityForResult(URIIntent, 2);
                    } catch (Exception ex) {}
                }
            }
            // Returning true means the WebView never handles the navigation itself; each case
            // above decides what happens.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {}
    }
}
