package com.renvolia.framework.firebaseauth.model;

import com.renvolia.framework.firebaseauth.database.AFBDatabaseManagerFactoryType;

/**
 * The setup AFBAuth is started with: the screens of the login flow, the user and database
 * factories, the language strings and the email verification deadline. Built with the Builder.
 */
public class AFBAuthInit {

    private Class loginSignUpActivityClass;
    private Class emailVerificationActivityClass;
    private Class homeActivityClass;
    private AFBDatabaseManagerFactoryType databaseManagerFactory;
    private AFBUserFactoryType userFactory;
    private AFBLanguageStrings languageStrings;
    /**
     * Days a new email user may use the app before verifying; 0 requires verification at once.
     */
    private int emailVerificationDeadline;

    private AFBAuthInit() {
    }

    public Class getLoginSignUpActivityClass() {
        return loginSignUpActivityClass;
    }

    public Class getEmailVerificationActivityClass() {
        return emailVerificationActivityClass;
    }

    public Class getHomeActivityClass() {
        return homeActivityClass;
    }

    /**
     * The home screen may change after start up (e.g. once the user has chosen their stations).
     */
    public void setHomeActivityClass(Class homeActivityClass) {
        this.homeActivityClass = homeActivityClass;
    }

    public AFBDatabaseManagerFactoryType getDatabaseManagerFactory() {
        return databaseManagerFactory;
    }

    public AFBUserFactoryType getUserFactory() {
        return userFactory;
    }

    /**
     * @return the app's own strings, or null to use AFBLanguageStrings' defaults
     */
    public AFBLanguageStrings getLanguageStrings() {
        return languageStrings;
    }

    public int getEmailVerificationDeadline() {
        return emailVerificationDeadline;
    }

    /***********************************************************************************************************************
     * Builder
     **********************************************************************************************************************/
    public static class Builder {

        private final AFBAuthInit init = new AFBAuthInit();

        /**
         * @param loginSignUpActivityClass       the first screen of the login process
         * @param emailVerificationActivityClass the screen shown to users who still have to verify their email
         */
        public Builder(Class loginSignUpActivityClass, Class emailVerificationActivityClass) {
            init.loginSignUpActivityClass = loginSignUpActivityClass;
            init.emailVerificationActivityClass = emailVerificationActivityClass;
        }

        public Builder setHomeActivityClass(Class homeActivityClass) {
            init.homeActivityClass = homeActivityClass;
            return this;
        }

        public Builder setDatabaseManagerFactory(AFBDatabaseManagerFactoryType databaseManagerFactory) {
            init.databaseManagerFactory = databaseManagerFactory;
            return this;
        }

        public Builder setUserFactory(AFBUserFactoryType userFactory) {
            init.userFactory = userFactory;
            return this;
        }

        /**
         * @param languageStrings the app's own strings, or null to use AFBLanguageStrings' defaults
         */
        public Builder setLanguageStrings(AFBLanguageStrings languageStrings) {
            init.languageStrings = languageStrings;
            return this;
        }

        /**
         * @param days days allowed before the email must be verified (0 = always required)
         */
        public Builder setEmailVerificationDeadline(int days) {
            init.emailVerificationDeadline = days;
            return this;
        }

        public AFBAuthInit create() {
            return init;
        }
    }
}
