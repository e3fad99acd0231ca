/*
 * Maps each bindable property name to a distinct integer id, so data binding change notifications
 * can say which property changed; the 38 ids fill 0 through 37 with no gaps or repeats.
 */
package com.renvolia.framework.firebaseauth;

public class BR {
  /**
   * Id 0 is the data binding wildcard: notifying with it tells observers that every property may
   * have changed, so no named property may use 0.
   */
  public static final int _all = 0;

  public static final int ageVisible = 31;

  public static final int agreeToTermsOfService = 16;

  public static final int confirmPassword = 34;

  public static final int confirmPasswordError = 28;

  public static final int dob = 15;

  public static final int dobError = 17;

  /**
   * Fields are listed in name order, not id order, so check every value before adding one; for
   * example, email is 20 while emailError is 5.
   */
  public static final int email = 20;

  public static final int emailError = 5;

  public static final int emailHasFocus = 30;

  public static final int emailVerificationDeadlineExpired = 21;

  public static final int emailVisible = 33;

  public static final int enableGuestLogin = 36;

  public static final int firstName = 11;

  public static final int firstNameError = 2;

  public static final int genderError = 19;

  public static final int genderVisible = 24;

  public static final int genders = 7;

  public static final int hasHeader = 23;

  public static final int lastName = 1;

  public static final int lastNameError = 10;

  public static final int loginBackgroundColor = 32;

  public static final int loginIdpButtonFontName = 37;

  public static final int loginIdpButtonFontSize = 25;

  public static final int loginIdpButtonTextColor = 35;

  public static final int loginIntroText = 27;

  public static final int loginRequired = 29;

  public static final int password = 12;

  public static final int passwordError = 14;

  public static final int selectedGender = 3;

  public static final int selectedTypePosition = 9;

  public static final int sendNewsletter = 6;

  public static final int showProgress = 4;

  public static final int termsAndPrivacyLinks = 26;

  public static final int termsAndPrivacyPlaceholders = 22;

  public static final int termsError = 13;

  public static final int title = 8;

  /**
   * The highest id in use is 37 (loginIdpButtonFontName), so the next free id is 38.
   */
  public static final int viewModel = 18;
}
