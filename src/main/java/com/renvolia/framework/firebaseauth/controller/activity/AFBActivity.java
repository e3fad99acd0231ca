/*
 * Base activity for the auth screens. onCreate first offers the subclass a chance to restart the
 * app, then locks small screens to portrait, then asks the subclass for its binding and view
 * model, in that order. Subclasses supply the binding, view model and fragment class, and
 * getFragment builds that fragment by reflection from a tag string. showHome opens the home
 * activity configured on AFBAuth in a fresh task. onDestroy releases the view model and drops its
 * references, and activity results are passed on to AFBAuth.
 */
package com.renvolia.framework.firebaseauth.controller.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.R;
import com.renvolia.framework.firebaseauth.viewmodel.activity.AFBActivityVM;

import java.lang.reflect.InvocationTargetException;

@SuppressWarnings("unused")
public abstract class AFBActivity<T extends AFBActivityVM, B extends ViewDataBinding, FC extends Class<? extends Fragment>> extends AppCompatActivity {
    private static final String TAG = "AFBActivity";

    protected Application appContext;
    protected T vm;
    protected B binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hasAppBeenDestroyed returns false here, so a restart happens only when a subclass
        // overrides it. The return skips the binding and view model setup, which leaves vm null,
        // so inProgress then does nothing.
        if (hasAppBeenDestroyed()) {
            restartApp();
            return;
        }

        appContext = AFBAuth.getApplication();

        // When AFBAuth has no application yet, no orientation is forced.
        if(appContext!=null) {
            boolean isTablet = appContext.getResources().getBoolean(R.bool.isLargeScreen);
            if (!isTablet) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // The binding is created before the view model, so a subclass's getViewModel can already
        // read binding.
        binding = getBinding();
        vm = getViewModel();
    }

    protected abstract B getBinding();

    protected abstract T getViewModel();

    /**
     * Subclass load methods call toString on this class to get the tag passed to getFragment.
     */
    protected abstract FC getFragmentClass();

    protected boolean hasAppBeenDestroyed() {
        return false;
    }


    // Global - ACTIONS
    public void inProgress(boolean inProgress) {
        if (vm == null) return;
        vm.inProgress(inProgress);
    }

    public void showHome() {
        Class homeActivityClass = AFBAuth.getInstance().getHomeActivityClass();
        if (homeActivityClass == null) return;
        startHomeActivityAndFinish(new Intent(this, homeActivityClass));
    }

    protected void startHomeActivityAndFinish(Intent intent) {
        if (intent == null) return;
        try {
            // With NEW_TASK, CLEAR_TASK empties the existing task before the home activity starts,
            // so back cannot return to the auth screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } catch (Exception ex) {
            Log.w(TAG, ex.getMessage());
        }
        // This runs whether or not startActivity threw, so every activity with this affinity
        // finishes in both cases.
        finishTask();
    }

    public void finishTask() {
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass handles the result first, then the same arguments go to the AFBAuth
        // singleton.
        AFBAuth.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // clearDown is called before the reference is dropped, so the view model can release its
        // own state.
        if (vm != null) vm.clearDown();
        vm = null;

        binding = null;
        appContext = null;
        super.onDestroy();
    }


    // Global - APP RESTART
    protected void restartApp() {
        Log.i(TAG, "restartApp()");
        // Starts the package's launcher activity, then finishes this one so it is not left under
        // the restarted app.
        startActivity(getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName()));
        finish();
    }


    // Global - UI POINTS OF INTEREST
    protected boolean handleBackPress() {
        // Always finishes this activity and reports the back press as handled.
        finish();
        return true;
    }


    // Global - FRAGMENT
    public Fragment getFragment(String fragmentTag, Bundle bundle) {
        // A fragment already registered under this tag is returned as it is, and the bundle is
        // ignored.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment == null) {
            Class clazz = null;
            try {
                // The tag is expected to be a Class.toString() value. For example, "class
                // a.b.MyFragment" becomes "a.b.MyFragment" before lookup.
                clazz = Class.forName(fragmentTag.replace("class ", ""));
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            }
            // Unknown classes and classes that do not extend Fragment both end here. The exception
            // is thrown and caught at once only to print a stack trace, and fragment stays null.
            if (clazz != null && Fragment.class.isAssignableFrom(clazz)) {
                try {
                    // Needs a public no-argument constructor. Any reflection failure is printed
                    // and leaves fragment null.
                    fragment = (Fragment) clazz.getConstructor((Class<?>[]) null).newInstance();
                    fragment.setArguments(bundle);
                } catch (NoSuchMethodException ex) {
                    ex.printStackTrace();
                } catch (InvocationTargetException ex) {
                    ex.printStackTrace();
                } catch (InstantiationException ex) {
                    ex.printStackTrace();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    throw new FragmentNotFoundException("The requested fragment could not found within this application, Or does not extend fragment");
                } catch (FragmentNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Returns null when the class could not be found or created.
        return fragment;
    }
}
