/*
 * Backs a forgot-password form. init copies the email from an optional user. reset, also run by
 * the soft keyboard's OK, trims the email, validates it and, when it is valid, asks AFBAuth to
 * send a reset, shows a confirmation toast and finishes. Validation writes emailError and notifies
 * the binding so the view shows or clears the message. Subclasses can override validation, the
 * sending step and both message texts.
 */
package com.renvolia.framework.firebaseauth.viewmodel.fragment.password;

import android.util.Log;

import androidx.databinding.Bindable;

import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.BR;
import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.firebaseauth.utils.AFBEmailValidator;
import com.renvolia.framework.firebaseauth.utils.OnOkInSoftKeyboardListener;
import com.renvolia.framework.firebaseauth.utils.Utils;
import com.renvolia.framework.firebaseauth.viewmodel.fragment.AFBFragmentVM;

public class AFBForgotPasswordFragmentVM<T extends AFBForgotPasswordFragmentVM.ViewInterface> extends AFBFragmentVM<T>
        implements OnOkInSoftKeyboardListener
{
    private static final String TAG = AFBForgotPasswordFragmentVM.class.getSimpleName();

    /* Observables */
    @Bindable
    public String email;

    @Bindable
    public String emailError;

    /* Init view model */
    public void init(AFBUserType user)
    {
        /* Set email */
        setEmail(user);

        /* Bind data */
        bindData();

    }

    /* Set the email */
    protected void setEmail(AFBUserType user)
    {
        // A null user leaves email unchanged, so the form starts with whatever value it already
        // had.
        if (user == null)
            return;

        email = user.getEmail();
    }

    public void reset()
    {
        /* Validate input */
        Log.d(TAG, "AFB:- validate input");
        if (!Utils.isEmpty(email))
        {
            email = email.trim();
        }

        if (validateInput())
        {
            /* Send password reset */
            Log.d(TAG, "AFB:- Sending password reset");
            sendPasswordReset();
        }
    }

    protected void sendPasswordReset()
    {
        // The toast and finish run straight after this call; no result from sending is waited on
        // here.
        AFBAuth.getInstance().sendPasswordReset(email);

        /* Show confirmation */
        toast(getPasswordResetConfirmationText());

        /* Finish */
        Log.d(TAG, "AFB:- finish");
        finish();
    }

    /* Form validation */
    private boolean validateInput()
    {
        return validateEmail();
    }

    protected boolean validateEmail()
    {
        AFBEmailValidator emailValidator = new AFBEmailValidator();
        // When Utils.isEmpty reports true, the short-circuit means the validator is never called.
        if (Utils.isEmpty(email) || !emailValidator.validate(email))
        {
            Log.d(TAG, "AFB:- email invalid");
            emailError = getEmailValidationError();
            notifyPropertyChanged(BR.emailError);
            return false;
        }

        Log.d(TAG, "AFB:- email valid");
        // Clearing the error on success removes a message left over from an earlier failed
        // attempt.
        emailError = null;
        notifyPropertyChanged(BR.emailError);
        return true;
    }

    /* OnOkInSoftKeyboardListener*/
    @Override
    public void onOkInSoftKeyboard()
    {
        // The keyboard's OK key takes the same trim, validate and send path as a direct call to
        // reset.
        reset();
    }

    /* Error messages */
    protected String getEmailValidationError()
    {
        return "Please enter a valid email address";
    }

    /* Text */
    protected String getPasswordResetConfirmationText()
    {
        return "An email has been sent, follow the link to reset your password";
    }

    /* The view interface which the activity will implement */
    public interface ViewInterface<Z extends AFBForgotPasswordFragmentVM> extends AFBFragmentVM.ViewInterface<Z>
    {
    }

}
