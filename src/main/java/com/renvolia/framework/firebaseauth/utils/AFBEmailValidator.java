package com.renvolia.framework.firebaseauth.utils;

import java.util.regex.Pattern;

/**
 * Checks that a string has the form of an email address (local part, "@", dotted domain).
 */
public class AFBEmailValidator {

    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public AFBEmailValidator() {
    }

    /**
     * @param email the address to check
     * @return true if the address is well formed, false for null
     */
    public boolean validate(final String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }
}
