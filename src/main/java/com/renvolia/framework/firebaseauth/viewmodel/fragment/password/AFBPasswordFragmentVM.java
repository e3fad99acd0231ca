/*
 * Drives the password step of sign-in. init stores the user. onNext, also run by the keyboard OK,
 * validates the password, copies it with provider "password" onto that user and asks AFBAuth to
 * log in or sign up. The async result goes through handleLoginSignUpResponse: errors are toasted,
 * an incomplete sign-up shows the almost-done view, and a complete one starts an async
 * email-verification check that ends in launchHome or the verification page. inProgress is set
 * true before each async call and false in its callback. Navigation goes through ViewInterface and
 * is skipped when no view is attached.
 */
package com.renvolia.framework.firebaseauth.viewmodel.fragment.password;

import android.util.Log;

import androidx.core.util.Pair;
import androidx.databinding.Bindable;

import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.BR;
import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.firebaseauth.utils.OnOkInSoftKeyboardListener;
import com.renvolia.framework.firebaseauth.viewmodel.fragment.AFBFragmentVM;

import java.lang.ref.WeakReference;

public class AFBPasswordFragmentVM<T extends AFBPasswordFragmentVM.ViewInterface> extends AFBFragmentVM<T> implements OnOkInSoftKeyboardListener
{
    private static final String TAG = AFBPasswordFragmentVM.class.getSimpleName();

    /* User */
    protected AFBUserType user;

    /* Observables */
    @Bindable
    public String password;

    @Bindable
    public String passwordError;

    /* Init view model */
    public void init(AFBUserType user)
    {
        /* Set user */
        this.user = user;

        /* Bind data */
        bindData();

    }

    public void onNext()
    {
        /* Validate input */
        Log.d(TAG, "AFB:- validate input");
        // A failed validation returns before populateUser, so the user object keeps its earlier
        // values.
        if (validateInput())
        {
            Log.d(TAG, "AFB:- populate user");
            populateUser();
            /* Login */
            Log.d(TAG, "AFB:- login user");
            loginUser(user);
        }
    }

    protected void populateUser()
    {
        if (user == null)
            return;
        // The provider and password are written onto the shared user object that loginUser sends
        // and that later steps reuse.
        user.setProvider("password");
        user.setPassword(password);
    }

    /* Form validation */
    protected boolean validateInput()
    {
        return validatePassword(password);
    }

    protected boolean validatePassword(String password)
    {
        // Length counts chars: "abc12" (5) fails and "abc123" (6) passes. A null password fails
        // before length is read.
        if (password == null || password.length() < 6)
        {
            passwordError = getPasswordValidationError();
            notifyPropertyChanged(BR.passwordError);
            return false;
        }

        passwordError = null;
        notifyPropertyChanged(BR.passwordError);
        return true;
    }

    /* Error messages */
    protected String getPasswordValidationError()
    {
        return "Please enter a password with 6 or more characters";
    }

    /* Login */
    private void loginUser(AFBUserType user)
    {
        // With no user, no request is sent and inProgress is never turned on.
        if (user == null)
            return;

        /* User callback */
        AFBAsyncTaskCallback<AFBAuth.AFBLoginSignUpResponse> callback = new AFBAsyncTaskCallback<AFBAuth.AFBLoginSignUpResponse>()
        {
            @Override
            public void onAsyncComplete(AFBAuth.AFBLoginSignUpResponse response)
            {
                // Progress is cleared before the response is handled, so it stops even when the
                // handler toasts an error or navigates away.
                inProgress(false);
                handleLoginSignUpResponse(response);
            }
        };

        /* Weak reference */
        WeakReference<AFBAsyncTaskCallback<AFBAuth.AFBLoginSignUpResponse>> weakCallback = new WeakReference<>(callback);

        /* Login */
        inProgress(true);
        // The callback is passed wrapped in a WeakReference, the same way checkEmailIsVerified
        // passes its callback.
        AFBAuth.getInstance().loginSignUpUser(user, weakCallback);
    }

    protected void handleLoginSignUpResponse(AFBAuth.AFBLoginSignUpResponse response)
    {
        // A null response does nothing further; progress was already cleared by the callback.
        if (response == null)
            return;

        // Success needs both no exception and a user. A response with no exception and a null user
        // takes the failure branch, where handleLoginSignUpException ignores the null exception,
        // so nothing is shown.
        if (response.e == null && response.user != null)
        {
            /* Complete */
            Log.d(TAG, "AFB:- login success");
            handleLoginSignUpComplete(response.user);
        } else
        {
            Log.d(TAG, "AFB:- login failed");
            /* Exception */
            handleLoginSignUpException(response.e);
        }
    }

    protected void handleLoginSignUpComplete(AFBUserType user)
    {
        if (user == null)
            return;

        Log.d(TAG, "AFB:- check if sign up complete");
        // Only a user whose sign-up is complete goes on to the email check; others are sent to the
        // almost-done view first.
        if (user.isSignUpComplete())
        {
            Log.d(TAG, "AFB:- sign up complete check if email verified");
            checkEmailIsVerified();
        } else
        {
            Log.d(TAG, "AFB:- sign up not complete show almost done");
            showAlmostDone(user);
        }
    }

    protected void checkEmailIsVerified()
    {
        /* User callback */
        AFBAsyncTaskCallback<Pair<Boolean, Exception>> callback = new AFBAsyncTaskCallback<Pair<Boolean, Exception>>()
        {
            @Override
            public void onAsyncComplete(Pair<Boolean, Exception> emailVerificationCheck)
            {
                inProgress(false);
                handleEmailVerificationCheckResponse(emailVerificationCheck);
            }
        };

        /* Weak reference */
        WeakReference<AFBAsyncTaskCallback<Pair<Boolean, Exception>>> weakCallback = new WeakReference<>(callback);

        /* Check if email verified */
        inProgress(true);
        AFBAuth.getInstance().isCurrentUserEmailVerified(weakCallback);
    }

    protected void handleEmailVerificationCheckResponse(Pair<Boolean, Exception> emailVerificationCheck)
    {
        if (emailVerificationCheck == null)
            return;

        // first is a Boolean, and the null check avoids an unboxing NullPointerException. A null
        // or false value both lead to the verification page. The exception in second is not read.
        if (emailVerificationCheck.first != null && emailVerificationCheck.first)
        {
            Log.d(TAG, "AFB:- email verified, launch home");
            launchHome();
        } else
        {
            Log.d(TAG, "AFB:- email not verified, show verification page");
            // This passes the user field set in init and filled by populateUser, not the user
            // returned in the login response.
            showEmailVerificationPage(user);
        }

    }

    protected void showAlmostDone(AFBUserType user)
    {
        if (view == null)
            return;

        view.showAlmostDone(user);
    }

    protected void launchHome()
    {
        // Both branches mark the login process complete with AFBAuth before leaving; the flag only
        // chooses between showing home and finishing the task.
        if (AFBAuth.getInstance().isFinishByLaunchingHome())
        {
            /* Show home */
            Log.d(TAG, "AFB:- finish by launching home");
            AFBAuth.getInstance().loginProcessComplete();
            showHomePage();
        } else
        {
            /* Finish task */
            Log.d(TAG, "AFB:- finish task");
            AFBAuth.getInstance().loginProcessComplete();
            finishTask();
        }
    }

    protected void handleLoginSignUpException(Exception e)
    {
        if (e != null)
        {
            // A null exception shows nothing. Otherwise the user sees the exception's localized
            // message as a toast.
            toast(e.getLocalizedMessage());
        }
    }

    protected void showEmailVerificationPage(AFBUserType user)
    {
        if (view == null)
            return;

        view.showEmailVerificationPage(user);
    }

    public void onForgotPassword()
    {
        if (view == null)
            return;

        view.showForgotPassword();
    }

    /* OnOkInSoftKeyboardListener*/
    @Override
    public void onOkInSoftKeyboard()
    {
        onNext();
    }

    /* The view interface which the activity will implement */
    public interface ViewInterface<Z extends AFBPasswordFragmentVM> extends AFBFragmentVM.ViewInterface<Z>
    {
        void showAlmostDone(AFBUserType user);

        void showEmailVerificationPage(AFBUserType user);

        void showForgotPassword();
    }

}
