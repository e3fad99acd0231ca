/*
 * Maps layout resource ids and view tags to view-binding objects for thirteen screen and fragment
 * layouts. A caller passes a layout resource id with an inflated root view, or an array of roots.
 * INTERNAL_LAYOUT_ID_LOOKUP turns that id into a small local number, and a switch on that number
 * picks the binding class once the root's tag matches the expected string. The reverse path, from
 * a tag to a resource id, uses InnerLayoutIdLookup. InnerBrLookup turns numeric binding-property
 * ids back into their names, and collectDependencies hands back four further mappers for the same
 * kinds of lookup.
 */
package ie.dalmetix;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ie.dalmetix.databinding.ActivityAtAccountCreateBindingImpl;
import ie.dalmetix.databinding.ActivityAtAlmostDoneBindingImpl;
import ie.dalmetix.databinding.ActivityAtEmailVerifBindingImpl;
import ie.dalmetix.databinding.ActivityAtForgotPasswordBindingImpl;
import ie.dalmetix.databinding.ActivityAtLoginSignUpBindingImpl;
import ie.dalmetix.databinding.ActivityAtPasswordBindingImpl;
import ie.dalmetix.databinding.ActivityAtTemplateBindingImpl;
import ie.dalmetix.databinding.FragmentAtAccountCreateBindingImpl;
import ie.dalmetix.databinding.FragmentAtAlmostDoneBindingImpl;
import ie.dalmetix.databinding.FragmentAtEmailVerifBindingImpl;
import ie.dalmetix.databinding.FragmentAtForgotPasswordBindingImpl;
import ie.dalmetix.databinding.FragmentAtLoginSignUpBindingImpl;
import ie.dalmetix.databinding.FragmentAtPasswordBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state; every table is static and is filled once during class initialization,
 * so any instance answers the same way.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids run from 1 to 13 and must stay above zero, because getDataBinder treats 0 as "layout
   * not handled here".
   */
  private static final int LAYOUT_ACTIVITYATACCOUNTCREATE = 1;

  private static final int LAYOUT_ACTIVITYATALMOSTDONE = 2;

  private static final int LAYOUT_ACTIVITYATEMAILVERIF = 3;

  private static final int LAYOUT_ACTIVITYATFORGOTPASSWORD = 4;

  private static final int LAYOUT_ACTIVITYATLOGINSIGNUP = 5;

  private static final int LAYOUT_ACTIVITYATPASSWORD = 6;

  private static final int LAYOUT_ACTIVITYATTEMPLATE = 7;

  private static final int LAYOUT_FRAGMENTATACCOUNTCREATE = 8;

  private static final int LAYOUT_FRAGMENTATALMOSTDONE = 9;

  private static final int LAYOUT_FRAGMENTATEMAILVERIF = 10;

  private static final int LAYOUT_FRAGMENTATFORGOTPASSWORD = 11;

  private static final int LAYOUT_FRAGMENTATLOGINSIGNUP = 12;

  private static final int LAYOUT_FRAGMENTATPASSWORD = 13;

  /**
   * Keyed by R.layout resource id, valued by the local ids above; 13 is the initial capacity,
   * matching the thirteen entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

  static {
    // Each layout needs exactly one entry here and one matching case in getDataBinder; a layout
    // missing from this table makes both getDataBinder overloads return null for it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_at_account_create, LAYOUT_ACTIVITYATACCOUNTCREATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_at_almost_done, LAYOUT_ACTIVITYATALMOSTDONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_at_email_verif, LAYOUT_ACTIVITYATEMAILVERIF);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_at_forgot_password, LAYOUT_ACTIVITYATFORGOTPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_at_login_sign_up, LAYOUT_ACTIVITYATLOGINSIGNUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_at_password, LAYOUT_ACTIVITYATPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_at_template, LAYOUT_ACTIVITYATTEMPLATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_at_account_create, LAYOUT_FRAGMENTATACCOUNTCREATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_at_almost_done, LAYOUT_FRAGMENTATALMOSTDONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_at_email_verif, LAYOUT_FRAGMENTATEMAILVERIF);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_at_forgot_password, LAYOUT_FRAGMENTATFORGOTPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_at_login_sign_up, LAYOUT_FRAGMENTATLOGINSIGNUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_at_password, LAYOUT_FRAGMENTATPASSWORD);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an absent key, so an unknown layoutId yields 0 and skips
    // straight to the final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root's tag identifies which layout variant the view came from, and it is compared as a
      // string against "layout/<name>_0" in each case.
      final Object tag = view.getTag();
      // A known layout whose root has no tag cannot be matched to a binding, so this fails with a
      // RuntimeException instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case returns a new binding on a tag match and throws IllegalArgumentException
      // carrying the received tag otherwise, so a known layout never falls through to null.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYATACCOUNTCREATE: {
          if ("layout/activity_at_account_create_0".equals(tag)) {
            return new ActivityAtAccountCreateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_at_account_create is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYATALMOSTDONE: {
          if ("layout/activity_at_almost_done_0".equals(tag)) {
            return new ActivityAtAlmostDoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_at_almost_done is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYATEMAILVERIF: {
          if ("layout/activity_at_email_verif_0".equals(tag)) {
            return new ActivityAtEmailVerifBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_at_email_verif is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYATFORGOTPASSWORD: {
          if ("layout/activity_at_forgot_password_0".equals(tag)) {
            return new ActivityAtForgotPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_at_forgot_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYATLOGINSIGNUP: {
          if ("layout/activity_at_login_sign_up_0".equals(tag)) {
            return new ActivityAtLoginSignUpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_at_login_sign_up is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYATPASSWORD: {
          if ("layout/activity_at_password_0".equals(tag)) {
            return new ActivityAtPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_at_password is invalid. Received: " + tag);
        }
        // activity_at_template is the one layout whose binding constructor takes an array of root
        // views; it is also the only layout the array overload below handles.
        case  LAYOUT_ACTIVITYATTEMPLATE: {
          if ("layout/activity_at_template_0".equals(tag)) {
            // The single root is wrapped in a one-element array so this call goes to the same
            // constructor the multi-root overload uses.
            return new ActivityAtTemplateBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for activity_at_template is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTATACCOUNTCREATE: {
          if ("layout/fragment_at_account_create_0".equals(tag)) {
            return new FragmentAtAccountCreateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_at_account_create is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTATALMOSTDONE: {
          if ("layout/fragment_at_almost_done_0".equals(tag)) {
            return new FragmentAtAlmostDoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_at_almost_done is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTATEMAILVERIF: {
          if ("layout/fragment_at_email_verif_0".equals(tag)) {
            return new FragmentAtEmailVerifBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_at_email_verif is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTATFORGOTPASSWORD: {
          if ("layout/fragment_at_forgot_password_0".equals(tag)) {
            return new FragmentAtForgotPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_at_forgot_password is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTATLOGINSIGNUP: {
          if ("layout/fragment_at_login_sign_up_0".equals(tag)) {
            return new FragmentAtLoginSignUpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_at_login_sign_up is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTATPASSWORD: {
          if ("layout/fragment_at_password_0".equals(tag)) {
            return new FragmentAtPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_at_password is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP, which lets the caller
    // try another mapper.
    return null;
  }

  /**
   * Multi-root variant: the tag of the first root decides, and only activity_at_template is
   * accepted.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is never read out of
    // bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    // For example, R.layout.fragment_at_password maps to 13; that value passes the check below,
    // but the switch has no case for 13, so the method ends at return null without reading a tag
    // mismatch.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is checked; the tags of any further roots in the array are not
      // examined here.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYATTEMPLATE: {
          if ("layout/activity_at_template_0".equals(tag)) {
            return new ActivityAtTemplateBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for activity_at_template is invalid. Received: " + tag);
        }
      }
    }
    // Covers unknown layout ids and known layouts that have no multi-root binding.
    return null;
  }

  /**
   * Reverse of the tag check in getDataBinder: turns a root-view tag string into its R.layout id.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 without reaching the HashMap, and 0 is also the answer for any tag not
    // in the table.
    if (tag == null) {
      return 0;
    }
    // Touching sKeys here is what first initializes InnerLayoutIdLookup, so its table is built
    // only when a tag lookup is first needed.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxes only when a value was found, so a missing key becomes 0 rather than a
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the property name for a numeric id, for example 12 gives "password"; an id with no
   * entry gives null, because SparseArray.get returns null for absent keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a new list on each call, so callers may change the returned list without affecting
   * later calls.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 4 matches the four mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.google.android.libraries.cast.companionlibrary.DataBinderMapperImpl());
    result.add(new com.renvolia.framework.DataBinderMapperImpl());
    result.add(new com.renvolia.framework.firebaseauth.DataBinderMapperImpl());
    return result;
  }

  /**
   * Kept in its own nested class so the name table is built on first use of convertBrIdToString,
   * not when the outer class is loaded.
   */
  private static class InnerBrLookup {
    /**
     * Ids 0 to 37 are filled contiguously below; any other id has no entry.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(39);

    static {
      // Id 0 is the catch-all name "_all" rather than a single property, so the named properties
      // start at 1.
      sKeys.put(0, "_all");
      sKeys.put(1, "lastName");
      sKeys.put(2, "firstNameError");
      sKeys.put(3, "selectedGender");
      sKeys.put(4, "showProgress");
      sKeys.put(5, "emailError");
      sKeys.put(6, "sendNewsletter");
      sKeys.put(7, "genders");
      sKeys.put(8, "title");
      sKeys.put(9, "selectedTypePosition");
      sKeys.put(10, "lastNameError");
      sKeys.put(11, "firstName");
      sKeys.put(12, "password");
      sKeys.put(13, "termsError");
      sKeys.put(14, "passwordError");
      sKeys.put(15, "dob");
      sKeys.put(16, "agreeToTermsOfService");
      sKeys.put(17, "dobError");
      sKeys.put(18, "viewModel");
      sKeys.put(19, "genderError");
      sKeys.put(20, "email");
      sKeys.put(21, "emailVerificationDeadlineExpired");
      sKeys.put(22, "termsAndPrivacyPlaceholders");
      sKeys.put(23, "hasHeader");
      sKeys.put(24, "genderVisible");
      sKeys.put(25, "loginIdpButtonFontSize");
      sKeys.put(26, "termsAndPrivacyLinks");
      sKeys.put(27, "loginIntroText");
      sKeys.put(28, "confirmPasswordError");
      sKeys.put(29, "loginRequired");
      sKeys.put(30, "emailHasFocus");
      sKeys.put(31, "ageVisible");
      sKeys.put(32, "loginBackgroundColor");
      sKeys.put(33, "emailVisible");
      sKeys.put(34, "confirmPassword");
      sKeys.put(35, "loginIdpButtonTextColor");
      sKeys.put(36, "enableGuestLogin");
      sKeys.put(37, "loginIdpButtonFontName");
    }
  }

  /**
   * Deferred the same way as InnerBrLookup: built on the first call to getLayoutId.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Each key ends in "_0" and must be the exact string that getDataBinder compares against the
     * root's tag for the same layout, or a tag found here would still be rejected there.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

    static {
      // The value is the R.layout id, not the local id, so getLayoutId's result can be passed
      // straight back into getDataBinder as layoutId.
      sKeys.put("layout/activity_at_account_create_0", R.layout.activity_at_account_create);
      sKeys.put("layout/activity_at_almost_done_0", R.layout.activity_at_almost_done);
      sKeys.put("layout/activity_at_email_verif_0", R.layout.activity_at_email_verif);
      sKeys.put("layout/activity_at_forgot_password_0", R.layout.activity_at_forgot_password);
      sKeys.put("layout/activity_at_login_sign_up_0", R.layout.activity_at_login_sign_up);
      sKeys.put("layout/activity_at_password_0", R.layout.activity_at_password);
      sKeys.put("layout/activity_at_template_0", R.layout.activity_at_template);
      sKeys.put("layout/fragment_at_account_create_0", R.layout.fragment_at_account_create);
      sKeys.put("layout/fragment_at_almost_done_0", R.layout.fragment_at_almost_done);
      sKeys.put("layout/fragment_at_email_verif_0", R.layout.fragment_at_email_verif);
      sKeys.put("layout/fragment_at_forgot_password_0", R.layout.fragment_at_forgot_password);
      sKeys.put("layout/fragment_at_login_sign_up_0", R.layout.fragment_at_login_sign_up);
      sKeys.put("layout/fragment_at_password_0", R.layout.fragment_at_password);
    }
  }
}
