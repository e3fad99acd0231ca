/*
 * View model for the password login screen. It makes each password login fetch an API token and
 * refresh the user before the framework completes it. init points the bindable terms-and-privacy
 * lists at the application's shared lists. handleLoginSignUpComplete then fetches the token,
 * refreshes the user, and passes the result to handleGetUserResponse on the main thread.
 */
package com.renvolia.firebase.viewmodel.fragment.login.password;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.databinding.Bindable;

import com.renvolia.firebase.database.DatabaseManagerFactory;
import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;
import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.firebaseauth.viewmodel.fragment.password.AFBPasswordFragmentVM;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;

import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.ShuffleUser;

import java.util.ArrayList;
import java.util.List;

public class ATPasswordFragmentVM extends AFBPasswordFragmentVM<ATPasswordFragmentVM.ViewInterface> {

    @Bindable
    public
    List<String> termsAndPrivacyPlaceholders = new ArrayList<>();
    @Bindable
    public
    List<String> termsAndPrivacyLinks = new ArrayList<>();

    public interface ViewInterface extends AFBPasswordFragmentVM.ViewInterface<ATPasswordFragmentVM> {
    }

    @Override
    public void init(final AFBUserType user) {
        termsAndPrivacyPlaceholders = BaseApplication.getInstance().termsAndPrivacyPlaceholders;
        termsAndPrivacyLinks = BaseApplication.getInstance().termsAndPrivacyLinks;
        super.init(user);
    }

    /**
     * An empty token is treated as a failure and handled as a null user. With a token, the user is
     * refreshed from the API first. The progress indicator turned on here is turned off in
     * handleGetUserResponse on every path.
     */
    @Override
    protected void handleLoginSignUpComplete(final AFBUserType user) {
        inProgress(true);
        Log.i("AFB:- login complete, get user token from API...");
        BaseApplication.getInstance().getUserToken(user.getUid(), new AFBAsyncTaskCallback<Pair<Integer, String>>() {
            @Override
            public void onAsyncComplete(Pair<Integer, String> result) {
                if (Utils.isEmpty(result.second)) {
                    Log.i("AFB:- User token is empty");
                    handleGetUserResponse(null);
                } else {
                    Log.i("AFB:- User token is not empty updating user details");
                    DatabaseManagerFactory.getInstance().getDatabase().refreshUserFromAPI(new AFBAsyncTaskCallback<ShuffleUser>() {
                        @Override
                        public void onAsyncComplete(ShuffleUser result) {
                            handleGetUserResponse(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * A null user only shows a toast, so login is not completed. Otherwise the refreshed user, not
     * the original, is passed to the superclass on the main thread.
     */
    private void handleGetUserResponse(final ShuffleUser user) {
        inProgress(false);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    Log.e("AFB:- Error: could retrieve user information from API");
                    toast("Error: could retrieve user information");
                } else {
                    Log.i("AFB:- User information updated completing login");
                    ATPasswordFragmentVM.super.handleLoginSignUpComplete(user);
                }
            }
        });
    }

}
