package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stand-in for Firebase Authentication, which is not available here (no package is served and its
 * servers are not reached). A plain sign-in service: accounts are kept in memory for the life of the
 * process; email/password sign up and sign in, anonymous (guest) accounts, Google and Facebook
 * credentials (the provider's token names the account), the sign-in methods of an email, email
 * verification and password reset requests (logged, no mail is sent) and sign out. Results come as
 * completed play-services Tasks, whose listeners run on the main thread.
 */
public class FirebaseAuth {

    private static final String TAG = "FirebaseAuth";

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private static FirebaseAuth instance;

    private final List<FirebaseUser> users = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        if (!isValidEmail(email)) {
            return Tasks.forException(invalidEmail());
        }

        final List<String> methods = new ArrayList<>();
        FirebaseUser user = findByEmail(email);
        if (user != null) {
            methods.addAll(user.providers.keySet());
        }
        return Tasks.<SignInMethodQueryResult>forResult(new SignInMethodQueryResult() {
            @Override
            public List<String> getSignInMethods() {
                return methods;
            }
        });
    }

    /**
     * Failures here come as plain FirebaseAuthException objects that carry the code, and the same
     * holds for every failure this class returns; Firebase instead fails with subclasses such as
     * FirebaseAuthUserCollisionException or FirebaseAuthWeakPasswordException, so a catch or
     * instanceof test on those subclasses never matches in this stub.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        FirebaseAuthException error = checkNewEmailAccount(email, password);
        if (error != null) {
            return Tasks.forException(error);
        }

        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString(), false);
        setPasswordAccount(user, email, password);
        users.add(user);
        Log.i(TAG, "created account " + user);
        return signedIn(user);
    }

    /**
     * A missing email or password comes back here as a failed Task with an error code, whereas
     * Firebase throws IllegalArgumentException at once when either is null or empty.
     */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!isValidEmail(email)) {
            return Tasks.forException(invalidEmail());
        }

        FirebaseUser user = findByEmail(email);
        if (user == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier."));
        }
        if (user.password == null || !user.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        }
        return signedIn(user);
    }

    /**
     * Each call adds and signs in a new anonymous account, even while an anonymous user is signed
     * in, whereas Firebase hands back that same user.
     */
    public synchronized Task<AuthResult> signInAnonymously() {
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString(), true);
        users.add(user);
        Log.i(TAG, "created anonymous account " + user);
        return signedIn(user);
    }

    /**
     * Sign in with a credential; an identity provider account seen for the first time gets a new
     * Firebase account.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.subject == null) {
            return Tasks.forException(invalidCredential());
        }
        if ("password".equals(credential.provider)) {
            return signInWithEmailAndPassword(credential.subject, credential.password);
        }

        FirebaseUser user = findByProvider(credential.provider, credential.subject);
        if (user == null) {
            user = new FirebaseUser(UUID.randomUUID().toString(), false);
            user.providers.put(credential.provider, credential.subject);
            users.add(user);
            Log.i(TAG, "created account " + user);
        }
        return signedIn(user);
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!isValidEmail(email)) {
            return Tasks.forException(invalidEmail());
        }
        if (findByEmail(email) == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier."));
        }

        Log.i(TAG, "password reset email sent to " + email);
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * Firebase fetches the profile again from its servers; this only checks that the account is
     * still held in memory and changes no field.
     */
    synchronized Task<Void> reload(FirebaseUser user) {
        if (!users.contains(user)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier."));
        }
        return Tasks.forResult(null);
    }

    /**
     * Link a credential to the account, which stops being anonymous.
     */
    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        if (credential == null || credential.subject == null) {
            return Tasks.forException(invalidCredential());
        }
        if (user.providers.containsKey(credential.provider)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED",
                    "User has already been linked to the given provider."));
        }

        if ("password".equals(credential.provider)) {
            FirebaseAuthException error = checkNewEmailAccount(credential.subject, credential.password);
            if (error != null) {
                return Tasks.forException(error);
            }
            setPasswordAccount(user, credential.subject, credential.password);
        } else {
            if (findByProvider(credential.provider, credential.subject) != null) {
                return Tasks.forException(new FirebaseAuthException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                        "This credential is already associated with a different user account."));
            }
            user.providers.put(credential.provider, credential.subject);
        }

        user.setFull();
        Log.i(TAG, "linked " + credential.provider + " to account " + user);
        return signedIn(user);
    }

    synchronized Task<Void> sendEmailVerification(FirebaseUser user) {
        if (user.getEmail() == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_MISSING_EMAIL",
                    "The user has no email address."));
        }

        user.emailVerificationSent = true;
        Log.i(TAG, "verification email sent to " + user.getEmail());
        return Tasks.forResult(null);
    }

    private Task<AuthResult> signedIn(final FirebaseUser user) {
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    private void setPasswordAccount(FirebaseUser user, String email, String password) {
        user.setEmail(email);
        user.password = password;
        user.providers.put("password", email);
    }

    /**
     * @return why a new email account cannot have these details, or null if it can
     */
    private FirebaseAuthException checkNewEmailAccount(String email, String password) {
        if (!isValidEmail(email)) {
            return invalidEmail();
        }
        if (findByEmail(email) != null) {
            return new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account.");
        }
        if (password == null || password.length() < 6) {
            return new FirebaseAuthException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid. Password should be at least 6 characters.");
        }
        return null;
    }

    private FirebaseUser findByEmail(String email) {
        for (FirebaseUser user : users) {
            if (user.getEmail() != null && user.getEmail().toLowerCase(Locale.ROOT).equals(email.toLowerCase(Locale.ROOT))) {
                return user;
            }
        }
        return null;
    }

    private FirebaseUser findByProvider(String provider, String subject) {
        for (FirebaseUser user : users) {
            if (subject.equals(user.providers.get(provider))) {
                return user;
            }
        }
        return null;
    }

    private static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    private static FirebaseAuthException invalidEmail() {
        return new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
    }

    private static FirebaseAuthException invalidCredential() {
        return new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                "The supplied auth credential is malformed or has expired.");
    }
}
