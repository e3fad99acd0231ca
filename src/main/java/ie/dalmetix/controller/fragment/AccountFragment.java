/*
 * Shows the account screen: the signed-in user's photo or initials, name and email, two download
 * settings switches, and buttons that open sign-in, subscriptions, store rating, sharing and
 * policy pages. onCreateView finds the views and attaches every listener. onResume then calls
 * initForCurrentUser, which decides from the current user and their plan whether user info is
 * shown and whether the settings are enabled. Each switch change saves its setting and runs that
 * same method again. Signing out logs out, renews the user token from a stored anonymous id,
 * optionally reloads the user, then starts the login screen and finishes the hosting activity.
 */
package ie.dalmetix.controller.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.renvolia.firebase.database.DatabaseManagerFactory;
import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;
import com.renvolia.framework.view.AimButton;
import com.renvolia.framework.view.AimTextView;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.activity.BaseActivity;
import ie.dalmetix.controller.activity.BrowserActivity;
import ie.dalmetix.controller.activity.DigicelActivity;
import ie.dalmetix.controller.activity.DigicelLoginActivity;
import ie.dalmetix.controller.activity.ManageSubscriptionsActivity;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.ShareManager;
import ie.dalmetix.model.ShuffleUser;
import ie.dalmetix.utils.GlideApp;

import java.util.ArrayList;

/**
 * Fragment:- Account
 */
public class AccountFragment extends BaseFragment {
    /**
     * Tag for the Android log calls in the lifecycle methods and in initForCurrentUser.
     */
    private static final String TAG = "AccountFragment";

    // variables
    private ViewGroup lytUserInfo;
    /**
     * Container of the settings rows. It is dimmed to half opacity, and all its descendants are
     * disabled, when the plan checks in initForCurrentUser fail.
     */
    private ViewGroup lytSettings;
    private AimButton btnSignIn;
    private LinearLayout btnSignOut;
    private ImageView imgUser;
    /**
     * Filled with the user's initials only when the profile has no http(s) photo URL; otherwise
     * its text is left as it was.
     */
    private AimTextView txtUserInitials;
    private AimTextView txtVwUserName;
    private AimTextView txtVwUserEmail;
    /**
     * Both switches mirror boolean settings saved under fixed keys, and their listeners write the
     * new value back and refresh the screen.
     */
    private SwitchCompat swiDownloadOnMobile;
    private SwitchCompat swiDownloadAutoDelete;
    private LinearLayout btnManageSubscriptions;
    private ProgressBar prgLoading;
    private AimButton btnRate;
    private AimButton btnShare;
    private AimButton btnTerms;
    private AimButton btnPrivacy;
    private AimButton btnCookie;
    private AimButton btnGdpr;

    // constructor
    public AccountFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment
     *
     * @return A new instance of fragment AccountFragment.
     */
    public static AccountFragment newInstance() {
        // The arguments are an empty Bundle, so getArguments() returns non-null for fragments made
        // by this factory.
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // factory
    public static AccountFragment newInstance(ArrayList<SeriesItem> items, String title, String titleImageUrl) {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putSerializable("seriesItems", items);
        args.putString("title", title);
        // The key is left out when the URL is null, so a reader of these arguments gets null from
        // getString in either case.
        if (titleImageUrl != null)
            args.putString("titleImageUrl", titleImageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    // Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is the inherited field that updateDeviceInfo later searches for the device info
        // text view.
        rootView = inflater.inflate(R.layout.fragment_account, container, false);
        getArguments();

        //Sign in
        lytUserInfo = (ViewGroup) rootView.findViewById(R.id.lytUserInfo);
        lytSettings = (ViewGroup) rootView.findViewById(R.id.lytSettings);
        btnSignIn = (AimButton) rootView.findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(onSignInButtonListener);

        //Sign out
        btnSignOut = (LinearLayout) rootView.findViewById(R.id.btnSignOut);
        btnSignOut.setOnClickListener(onSignOutButtonListener);
        imgUser = (ImageView) rootView.findViewById(R.id.imgUser);
        txtUserInitials = (AimTextView) rootView.findViewById(R.id.txtUserInitials);
        txtVwUserName = (AimTextView) rootView.findViewById(R.id.txtVwUserName);
        txtVwUserEmail = (AimTextView) rootView.findViewById(R.id.txtVwUserEmail);
        btnManageSubscriptions = (LinearLayout) rootView.findViewById(R.id.btnManageSubscriptions);
        btnManageSubscriptions.setOnClickListener(onManageSubscriptionsButtonListener);

        // settings
        swiDownloadOnMobile = (SwitchCompat) rootView.findViewById(R.id.swiDownloadOnMobile);
        // These listeners are attached here, before onResume fills the switches. As a result,
        // setChecked calls in initForCurrentUser also run the listeners whenever they change the
        // switch state.
        swiDownloadOnMobile.setOnCheckedChangeListener(onDownloadOnMobileSwitchListener);
        swiDownloadAutoDelete = (SwitchCompat) rootView.findViewById(R.id.swiDownloadAutoDelete);
        swiDownloadAutoDelete.setOnCheckedChangeListener(onDownloadAutoDeleteSwitchListener);

        // footer
        btnRate = (AimButton) rootView.findViewById(R.id.btnRate);
        btnRate.setOnClickListener(onRateButtonListener);
        btnShare = (AimButton) rootView.findViewById(R.id.btnShare);
        btnShare.setOnClickListener(onShareButtonListener);
        btnTerms = (AimButton) rootView.findViewById(R.id.btnTerms);
        btnTerms.setOnClickListener(onTermsButtonListener);
        btnPrivacy = (AimButton) rootView.findViewById(R.id.btnPrivacy);
        btnPrivacy.setOnClickListener(onPrivacyButtonListener);
        btnCookie = (AimButton) rootView.findViewById(R.id.btnCookie);
        btnCookie.setOnClickListener(onCookieButtonListener);
        btnGdpr = (AimButton) rootView.findViewById(R.id.btnGdpr);
        btnGdpr.setOnClickListener(onGdprButtonListener);

        // loading
        prgLoading = (ProgressBar) rootView.findViewById(R.id.prgLoading);

        // show device info
        updateDeviceInfo();

        ((BaseActivity) getActivity()).sendToolbarAccessibilityEvent(R.string.talkback_account_title);

        return rootView;
    }

    @Override
    public void onPause() {
        android.util.Log.d(TAG, "onPause()");

        // Paired with untintNavBar in onResume, which runs only while the fragment is visible;
        // this call runs on every pause.
        tintNavBar();

        super.onPause();
    }

    @Override
    public void onResume() {
        android.util.Log.d(TAG, "onResume()");

        ReportingManager.getInstance().analyticsScreenViewOpen("Account_Page");

        // Runs before the visibility check, so the user info and switches are refreshed even while
        // the fragment is hidden.
        initForCurrentUser();

        // When the fragment is not visible to the user, this returns before untinting, so only the
        // analytics, user setup above and super.onResume() run.
        if (!getUserVisibleHint()) {
            super.onResume();
            return;
        }

        untintNavBar();

        super.onResume();
    }

    @Override
    protected void setToolbarNavIcon() {
        // When parentActivity is null, the toolbar icon is left unchanged.
        if (parentActivity != null)
            parentActivity.setToolbarNavIcon(R.drawable.button_arrowleft);
    }

    // button listeners
    public View.OnClickListener onSignInButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // closeFragment runs right after startActivity, without waiting for any result from
            // the sign-in screen.
            Intent intent = new Intent(getActivity(), DigicelActivity.class);
            startActivity(intent);

            // close this fragment
            closeFragment();
        }
    };
    public View.OnClickListener onSignOutButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
                // Without the application object, the click is ignored before any state changes.
                if (shuffleApp == null) return;

                shuffleApp.logout();

                // The spinner stays visible through both async steps below and is hidden only in
                // handleGetUserResponse.
                prgLoading.setVisibility(View.VISIBLE);

                // login anonymously/empty token
                BaseApplication.getInstance().refreshUserToken(shuffleApp.settings.getString("anon_firebase_id"), new AFBAsyncTaskCallback<Pair<Integer, String>>() {
                    @Override
                    public void onAsyncComplete(Pair<Integer, String> token) {
                        // token.second holds the refreshed token string. When it is empty, the API
                        // reload is skipped and the login screen opens directly.
                        if (Utils.isEmpty(token.second)) {
                            Log.i("AFB:- User token is empty");

                            handleGetUserResponse();
                        } else {

                            Log.i("AFB:- User token is not empty updating user details");

                            // refresh user from server
                            DatabaseManagerFactory.getInstance().getDatabase().refreshUserFromAPI(new AFBAsyncTaskCallback<ShuffleUser>() {
                                @Override
                                public void onAsyncComplete(ShuffleUser user) {

                                    // now we have the seperated user setup the users on the AFBAuth object
                                    AFBAuth.getInstance().completeSignUpForAFBUser(user);

                                    // Both branches end in this call, so the login screen opens
                                    // whether or not the user was reloaded.
                                    handleGetUserResponse();
                                }
                            });
                        }
                    }
                });
        }
    };

    public View.OnClickListener onManageSubscriptionsButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), ManageSubscriptionsActivity.class);
            startActivity(intent);
        }
    };
    public SwitchCompat.OnCheckedChangeListener onDownloadOnMobileSwitchListener = new SwitchCompat.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The setting is saved at once. initForCurrentUser then re-reads it, and the analytics
            // event receives the new state.
            shuffleApp.settings.set("SettingsDownloadOnMobile", isChecked);
            shuffleApp.settings.save();

            initForCurrentUser();

            // analytics
            ReportingManager.getInstance().analyticsDataUsageEvent(isChecked);
        }
    };
    public SwitchCompat.OnCheckedChangeListener onDownloadAutoDeleteSwitchListener = new SwitchCompat.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Uses the same save-then-refresh sequence as the mobile download switch, but sends no
            // analytics event.
            shuffleApp.settings.set("SettingsDownloadAutoDelete", isChecked);
            shuffleApp.settings.save();

            initForCurrentUser();
        }
    };
    public View.OnClickListener onRateButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String appPackageName = shuffleApp.getPackageName();

            try {
                startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    };
    public View.OnClickListener onShareButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sharing is left entirely to ShareManager; this fragment passes it nothing.
            ShareManager.getInstance().share();
        }
    };
    public View.OnClickListener onTermsButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // intent
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            // BrowserActivity gets its title from a string resource and its URL from the config
            // feed's urls section. The privacy, cookie and GDPR buttons below follow the same
            // pattern with their own keys.
            intent.putExtra("title", getString(R.string.terms_and_conditions));
            intent.putExtra("url", shuffleApp.globalConfigFeed.getValue("urls", "termsUrl"));

            // launch activity
            startActivity(intent);
        }
    };
    public View.OnClickListener onPrivacyButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // intent
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("title", getString(R.string.privacy_policy));
            intent.putExtra("url", shuffleApp.globalConfigFeed.getValue("urls", "privacyUrl"));

            // launch activity
            startActivity(intent);
        }
    };
    public View.OnClickListener onCookieButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // intent
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("title", getString(R.string.cookie_policy));
            intent.putExtra("url", shuffleApp.globalConfigFeed.getValue("urls", "cookieUrl"));

            // launch activity
            startActivity(intent);
        }
    };
    public View.OnClickListener onGdprButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // intent
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("title", getString(R.string.gdpr_compliance));
            intent.putExtra("url", shuffleApp.globalConfigFeed.getValue("urls", "gdprUrl"));

            // launch activity
            startActivity(intent);
        }
    };

    //helper methods
    private void handleGetUserResponse() {

        // Hides the spinner that sign-out showed.
        prgLoading.setVisibility(View.INVISIBLE);

        // Opens the login screen and finishes the hosting activity, which takes it off the back
        // stack, so pressing back from login does not return here.
        Intent intent = new Intent(getActivity(), DigicelLoginActivity.class);
        startActivity(intent);

        // close the current activity
        getActivity().finish();

    }

    private void initForCurrentUser() {

        // The method works in two stages. The first fills in user info only when an id is present
        // and the auth layer reports a user who is signed in, verified or not. The second runs
        // afterwards and dims the settings whenever the plan checks fail, overriding the first.
        if (shuffleApp.getUser_2().digicel_id != null) {
            ShuffleUser user = (ShuffleUser) AFBAuth.getInstance().getAFBUser();
            // A user with an id but no signed-in auth user falls through both branches, so the
            // user info keeps whatever visibility it already had.
            if ((AFBAuth.getInstance().isLoggedInAndVerified() || AFBAuth.getInstance().isLoggedInButNotVerified())
                    && user != null) {
                // signed in
                lytSettings.setAlpha(1);
                enableControls(lytSettings, true);

                lytUserInfo.setVisibility(View.VISIBLE);
                btnSignIn.setVisibility(View.INVISIBLE);

                //set image
                String imageUrl = user.getPhotoUrl();
                android.util.Log.d(TAG, "photoUrl: " + imageUrl);

                // Only http(s) URLs are loaded; for anything else, including null, the initials
                // are shown.
                if (imageUrl != null && imageUrl.startsWith("http")) {
                    GlideApp.with(shuffleApp)
                            .load(imageUrl)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(RequestOptions.circleCropTransform())
                            .into(imgUser);

                } else {
                    txtUserInitials.setText(getInitials(user.getName()));
                }
                txtVwUserName.setText(user.getName());
                txtVwUserEmail.setText(user.email);
                // Because the listeners are already attached, a state change here runs them. They
                // save the same value back and call this method once more, which then finds no
                // further change.
                swiDownloadOnMobile.setChecked(shuffleApp.settings.getBoolean("SettingsDownloadOnMobile"));
                swiDownloadAutoDelete.setChecked(shuffleApp.settings.getBoolean("SettingsDownloadAutoDelete"));
                // Disables only the children of the subscriptions row, since enableControls never
                // touches the view passed in; the row itself keeps its own enabled state.
                enableControls(btnManageSubscriptions, false);
            }

        } else {
            // signed out
            lytUserInfo.setVisibility(View.GONE);
        }

        // enable or disable all controls in settings container
        if (shuffleApp.getUser_2().digicel_id == null ||
                !shuffleApp.getUser_2().has_valid_plan ||
                !shuffleApp.getUser_2().digicel_identity_type.equals("DIGICEL")) {
            // Example: a signed-in user without a valid plan still sees name and email, but the
            // settings are dimmed and disabled, the sign-in button is gone and both switches read
            // off.
            lytSettings.setAlpha(0.5f);
            enableControls(lytSettings, false);
            btnSignIn.setVisibility(View.GONE);
            // When a switch was on, unchecking it through setChecked runs its attached listener,
            // which saves false for that setting.
            swiDownloadOnMobile.setChecked(false);
            swiDownloadAutoDelete.setChecked(false);
        }
    }

    private String getInitials(String name) {
        StringBuilder str = new StringBuilder();
        // Splits on single spaces, so repeated spaces yield empty parts, which are skipped. For
        // example, "ab  cd ef" gives parts ab, empty, cd and ef, and the result is ACE. An empty
        // name gives an empty string.
        String[] parts = name.split(" ");
        for (int i = 0; i < parts.length; ++i)
            if (!parts[i].isEmpty())
                str.append(parts[i].charAt(0));

        // toUpperCase without an argument uses the default locale.
        return str.toString().toUpperCase();
    }

    private void updateDeviceInfo() {
        // show device info
        if (shuffleApp.globalConfigFeed.hasValue("misc", "showDeviceInfo") &&
                shuffleApp.globalConfigFeed.getValue("misc", "showDeviceInfo").equals("true")) {
            // The view is looked up only when the config flag is exactly the string true;
            // otherwise it keeps the state the layout gives it.
            TextView txtDeviceInfo = (TextView) rootView.findViewById(R.id.txtDeviceInfo);

            // A null result means the layout has no such view, and then nothing is shown.
            if (txtDeviceInfo != null) {
                txtDeviceInfo.setVisibility(View.VISIBLE);
                // Any Error or Exception while reading device data is swallowed, which leaves the
                // view visible with its earlier text.
                try {
                    String manuf = Build.MANUFACTURER;
                    String model = Build.MODEL;

                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    // Converts pixels to density-independent pixels. For example, 1080x1920 at
                    // density 3.0 gives 360x640dp, and the int casts below drop any fraction.
                    float widthDP = metrics.widthPixels / metrics.density;
                    float heightDP = metrics.heightPixels / metrics.density;
                    txtDeviceInfo.setText("Device:\n" +
                            manuf + " " + model + "\n" +
                            metrics.widthPixels + "x" + metrics.heightPixels + "px (" + ((int) widthDP) + "x" + ((int) heightDP) + "dp)");
                } catch (Error | Exception e) {
                    // do nothing
                }
            }
        }
    }

    private void enableControls(ViewGroup parent, boolean enable) {
        // Walks depth-first over all descendants and sets each child's enabled flag, but never the
        // flag of the parent passed in.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                enableControls((ViewGroup) child, enable);
            }
        }
    }
}
