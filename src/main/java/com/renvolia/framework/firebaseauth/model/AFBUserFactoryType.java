package com.renvolia.framework.firebaseauth.model;

/**
 * Creates the user objects the auth framework works with.
 */
public interface AFBUserFactoryType {
    AFBUserType newInstance();
}
