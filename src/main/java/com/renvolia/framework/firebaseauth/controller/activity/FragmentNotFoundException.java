package com.renvolia.framework.firebaseauth.controller.activity;

/**
 * Thrown when a requested fragment class cannot be found or does not extend Fragment.
 */
public class FragmentNotFoundException extends Exception {

    public FragmentNotFoundException(String message) {
        super(message);
    }
}
