/*
 * Supplies the default user implementation: newInstance builds a fresh private AFBUser on each
 * call. AFBUser keeps every user detail in a plain field with a matching getter and setter. The
 * other AFBUserType members it needs, such as initFromUser, setPhotoUrlFromUri and the observer
 * methods, come from AFBUserBase.
 */
package com.renvolia.framework.firebaseauth.model;

/**
 * Default user factory, used when the AFBAuthInit supplies none: plain users holding their details
 * in fields.
 */
public class AFBUserFactory implements AFBUserFactoryType {

    public AFBUserFactory() {
    }

    @Override
    public AFBUserType newInstance() {
        // Each call returns a new, independent object, so callers never share user state through
        // this factory.
        return new AFBUser();
    }

    /**
     * Default user: every detail kept in a field.
     */
    private static class AFBUser extends AFBUserBase {

        /**
         * Every field starts unset: null for the strings, false for the flags, 0 for createDate.
         */
        private String provider;
        private String uid;
        private String name;
        private String email;
        private String photoUrl;
        /**
         * Date of birth and gender are held as free text; no format is checked here.
         */
        private String dob;
        private String gender;
        /**
         * Boxed Boolean preset to false, so isMarketing gives false until set; setMarketing(null)
         * makes it give null.
         */
        private Boolean marketing = false;
        private String postcode;
        /**
         * Held exactly as given to setPassword, with no transformation.
         */
        private String password;
        private boolean signUpComplete;
        private boolean emailVerificationSent;
        /**
         * Seconds since the epoch, per the interface; stored as passed, with no unit conversion.
         */
        private long createDate;

        @Override
        public String getProvider() {
            return provider;
        }

        @Override
        public void setProvider(String provider) {
            this.provider = provider;
        }

        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public void setUid(String uid) {
            this.uid = uid;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String getEmail() {
            return email;
        }

        @Override
        public void setEmail(String email) {
            this.email = email;
        }

        @Override
        public String getPhotoUrl() {
            return photoUrl;
        }

        @Override
        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        @Override
        public String getDob() {
            return dob;
        }

        @Override
        public void setDob(String dob) {
            this.dob = dob;
        }

        @Override
        public String getGender() {
            return gender;
        }

        @Override
        public void setGender(String gender) {
            this.gender = gender;
        }

        /**
         * May return null if setMarketing(null) was called, so unboxing the result needs a null
         * check.
         */
        @Override
        public Boolean isMarketing() {
            return marketing;
        }

        @Override
        public void setMarketing(Boolean marketing) {
            this.marketing = marketing;
        }

        @Override
        public String getPostcode() {
            return postcode;
        }

        @Override
        public void setPostcode(String postcode) {
            this.postcode = postcode;
        }

        @Override
        public String getPassword() {
            return password;
        }

        @Override
        public void setPassword(String password) {
            this.password = password;
        }

        @Override
        public boolean isSignUpComplete() {
            return signUpComplete;
        }

        @Override
        public void setSignUpComplete(boolean complete) {
            this.signUpComplete = complete;
        }

        /**
         * Writes the same flag that isEmailVerificationSent reads, despite the differing names.
         */
        @Override
        public void setEmailVerificationRequestSent(boolean sent) {
            this.emailVerificationSent = sent;
        }

        @Override
        public boolean isEmailVerificationSent() {
            return emailVerificationSent;
        }

        @Override
        public long getCreateDate() {
            return createDate;
        }

        @Override
        public void setCreateDate(long date) {
            this.createDate = date;
        }
    }
}
