/*
 * Maps this module's thirteen data-binding layouts to their binding classes, and converts between
 * layout ids, view tags and binding variable names. getDataBinder first turns a public R.layout id
 * into a small local index through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's tag
 * against the exact "layout/<name>_0" string for that layout and builds the matching binding
 * implementation. getLayoutId does the reverse, going from tag to R.layout id, and
 * convertBrIdToString maps variable ids to names. All lookups read static tables that are filled
 * once in static initializers and never changed afterwards.
 */
package com.renvolia.framework.firebaseauth;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvolia.framework.firebaseauth.databinding.ActivityAfbAccountCreateBindingImpl;
import com.renvolia.framework.firebaseauth.databinding.ActivityAfbAlmostDoneBindingImpl;
import com.renvolia.framework.firebaseauth.databinding.ActivityAfbEmailVerifBindingImpl;
import com.renvolia.framework.firebaseauth.databinding.ActivityAfbForgotPasswordBindingImpl;
import com.renvolia.framework.firebaseauth.databinding.ActivityAfbLoginSignUpBindingImpl;
import com.renvolia.framework.firebaseauth.databinding.ActivityAfbPasswordBindingImpl;
import com.renvolia.framework.firebaseauth.databinding.AfbActivityTemplateBindingImpl;
import com.renvolia.framework.firebaseauth.databinding.FragmentAfbAccountCreateBindingImpl;
import com.renvolia.framework.firebaseauth.databinding.FragmentAfbAlmostDoneBindingImpl;
import com.renvolia.framework.firebaseauth.databinding.FragmentAfbEmailVerifBindingImpl;
import com.renvolia.framework.firebaseauth.databinding.FragmentAfbForgotPasswordBindingImpl;
import com.renvolia.framework.firebaseauth.databinding.FragmentAfbLoginSignUpBindingImpl;
import com.renvolia.framework.firebaseauth.databinding.FragmentAfbPasswordBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each override is answered only from the static tables below, so the same inputs always give the
 * same answer and no instance state is kept.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local indexes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 is
     * left free to mean "not one of these layouts"; a new constant must be positive and unique.
     */
    private static final int LAYOUT_ACTIVITYAFBACCOUNTCREATE = 1;

    private static final int LAYOUT_ACTIVITYAFBALMOSTDONE = 2;

    private static final int LAYOUT_ACTIVITYAFBEMAILVERIF = 3;

    private static final int LAYOUT_ACTIVITYAFBFORGOTPASSWORD = 4;

    private static final int LAYOUT_ACTIVITYAFBLOGINSIGNUP = 5;

    private static final int LAYOUT_ACTIVITYAFBPASSWORD = 6;

    private static final int LAYOUT_AFBACTIVITYTEMPLATE = 7;

    private static final int LAYOUT_FRAGMENTAFBACCOUNTCREATE = 8;

    private static final int LAYOUT_FRAGMENTAFBALMOSTDONE = 9;

    private static final int LAYOUT_FRAGMENTAFBEMAILVERIF = 10;

    private static final int LAYOUT_FRAGMENTAFBFORGOTPASSWORD = 11;

    private static final int LAYOUT_FRAGMENTAFBLOGINSIGNUP = 12;

    private static final int LAYOUT_FRAGMENTAFBPASSWORD = 13;

    /**
     * Keyed by R.layout id with the local index as value; the initial capacity of 13 matches the
     * number of entries put below.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

    static {
        // Each layout must appear here, as a switch case in getDataBinder, and in
        // InnerLayoutIdLookup; a layout present here but missing a case is not matched by the
        // switch and makes getDataBinder return null.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_afb_account_create, LAYOUT_ACTIVITYAFBACCOUNTCREATE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_afb_almost_done, LAYOUT_ACTIVITYAFBALMOSTDONE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_afb_email_verif, LAYOUT_ACTIVITYAFBEMAILVERIF);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_afb_forgot_password, LAYOUT_ACTIVITYAFBFORGOTPASSWORD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_afb_login_sign_up, LAYOUT_ACTIVITYAFBLOGINSIGNUP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_afb_password, LAYOUT_ACTIVITYAFBPASSWORD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.afb_activity_template, LAYOUT_AFBACTIVITYTEMPLATE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_afb_account_create, LAYOUT_FRAGMENTAFBACCOUNTCREATE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_afb_almost_done, LAYOUT_FRAGMENTAFBALMOSTDONE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_afb_email_verif, LAYOUT_FRAGMENTAFBEMAILVERIF);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_afb_forgot_password, LAYOUT_FRAGMENTAFBFORGOTPASSWORD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_afb_login_sign_up, LAYOUT_FRAGMENTAFBLOGINSIGNUP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_afb_password, LAYOUT_FRAGMENTAFBPASSWORD);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A layout id that is not in the table, such as one from another module, gives 0, fails
        // the check below and makes the method return null without reading the tag.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag is read only after the layout is known to belong here, so views from other
            // layouts may have no tag; a known layout with a null tag throws a RuntimeException
            // rather than returning null.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Every case either returns a new binding or throws, so control reaches the final
            // return only when no case matches the index.
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYAFBACCOUNTCREATE: {
                    // The tag must equal the whole string exactly; any other value, even a tag
                    // naming a different layout from this table, throws IllegalArgumentException
                    // with the received tag in its message.
                    if("layout/activity_afb_account_create_0".equals(tag)) {
                        return new ActivityAfbAccountCreateBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_afb_account_create is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYAFBALMOSTDONE: {
                    if("layout/activity_afb_almost_done_0".equals(tag)) {
                        return new ActivityAfbAlmostDoneBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_afb_almost_done is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYAFBEMAILVERIF: {
                    if("layout/activity_afb_email_verif_0".equals(tag)) {
                        return new ActivityAfbEmailVerifBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_afb_email_verif is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYAFBFORGOTPASSWORD: {
                    if("layout/activity_afb_forgot_password_0".equals(tag)) {
                        return new ActivityAfbForgotPasswordBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_afb_forgot_password is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYAFBLOGINSIGNUP: {
                    if("layout/activity_afb_login_sign_up_0".equals(tag)) {
                        return new ActivityAfbLoginSignUpBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_afb_login_sign_up is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYAFBPASSWORD: {
                    if("layout/activity_afb_password_0".equals(tag)) {
                        return new ActivityAfbPasswordBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_afb_password is invalid. Received: " + tag);
                }
                case  LAYOUT_AFBACTIVITYTEMPLATE: {
                    if("layout/afb_activity_template_0".equals(tag)) {
                        // The template binding is built from a view array even on the single-view
                        // path, so the view is wrapped in a one-element array here.
                        return new AfbActivityTemplateBindingImpl(component, new View[]{view});
                    }
                    throw new IllegalArgumentException("The tag for afb_activity_template is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTAFBACCOUNTCREATE: {
                    if("layout/fragment_afb_account_create_0".equals(tag)) {
                        return new FragmentAfbAccountCreateBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_afb_account_create is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTAFBALMOSTDONE: {
                    if("layout/fragment_afb_almost_done_0".equals(tag)) {
                        return new FragmentAfbAlmostDoneBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_afb_almost_done is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTAFBEMAILVERIF: {
                    if("layout/fragment_afb_email_verif_0".equals(tag)) {
                        return new FragmentAfbEmailVerifBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_afb_email_verif is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTAFBFORGOTPASSWORD: {
                    if("layout/fragment_afb_forgot_password_0".equals(tag)) {
                        return new FragmentAfbForgotPasswordBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_afb_forgot_password is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTAFBLOGINSIGNUP: {
                    if("layout/fragment_afb_login_sign_up_0".equals(tag)) {
                        return new FragmentAfbLoginSignUpBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_afb_login_sign_up is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTAFBPASSWORD: {
                    if("layout/fragment_afb_password_0".equals(tag)) {
                        return new FragmentAfbPasswordBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_afb_password is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when the id is unknown to this mapper.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup, so views[0] below always exists.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is checked; the other views in the array are passed
            // through to the binding unchecked.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Only the template layout is handled for view arrays. For example, the id of
            // fragment_afb_password gives index 13, which has no case here, so the call returns
            // null instead of throwing.
            switch(localizedLayoutId) {
                case  LAYOUT_AFBACTIVITYTEMPLATE: {
                    if("layout/afb_activity_template_0".equals(tag)) {
                        return new AfbActivityTemplateBindingImpl(component, views);
                    }
                    throw new IllegalArgumentException("The tag for afb_activity_template is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag returns 0, the same value as an unknown tag, so callers cannot tell the two
        // cases apart.
        if (tag == null) {
            return 0;
        }
        // HashMap.get gives null for an unknown tag; the ternary checks for that before unboxing,
        // so an unknown tag returns 0 instead of throwing a NullPointerException.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for an id that has no entry, such as 21 or -1, and that
        // null is passed on to the caller unchanged.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The base adapters mapper is the only dependency, and a new one is created on every call.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Lazily holds the names of binding variables indexed by their numeric ids; the table is
     * filled when the class is first used, on the first call to convertBrIdToString.
     */
    private static class InnerBrLookup {
        /**
         * Ids run from 0 to 20 with no gaps, and id 0 maps to "_all"; these ids must match the ids
         * the bindings use, or convertBrIdToString returns the wrong name.
         */
        static final SparseArray<String> sKeys = new SparseArray<String>(22);

        static {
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
        }
    }

    private static class InnerLayoutIdLookup {
        /**
         * The inverse of the tag checks in getDataBinder: each key is the exact tag string
         * expected on a root view and each value is the R.layout id, so the keys here must stay
         * identical to the strings in the switch cases.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

        static {
            // The table is filled on the first call to getLayoutId, and its thirteen entries match
            // the thirteen entries in INTERNAL_LAYOUT_ID_LOOKUP one for one.
            sKeys.put("layout/activity_afb_account_create_0", R.layout.activity_afb_account_create);
            sKeys.put("layout/activity_afb_almost_done_0", R.layout.activity_afb_almost_done);
            sKeys.put("layout/activity_afb_email_verif_0", R.layout.activity_afb_email_verif);
            sKeys.put("layout/activity_afb_forgot_password_0", R.layout.activity_afb_forgot_password);
            sKeys.put("layout/activity_afb_login_sign_up_0", R.layout.activity_afb_login_sign_up);
            sKeys.put("layout/activity_afb_password_0", R.layout.activity_afb_password);
            sKeys.put("layout/afb_activity_template_0", R.layout.afb_activity_template);
            sKeys.put("layout/fragment_afb_account_create_0", R.layout.fragment_afb_account_create);
            sKeys.put("layout/fragment_afb_almost_done_0", R.layout.fragment_afb_almost_done);
            sKeys.put("layout/fragment_afb_email_verif_0", R.layout.fragment_afb_email_verif);
            sKeys.put("layout/fragment_afb_forgot_password_0", R.layout.fragment_afb_forgot_password);
            sKeys.put("layout/fragment_afb_login_sign_up_0", R.layout.fragment_afb_login_sign_up);
            sKeys.put("layout/fragment_afb_password_0", R.layout.fragment_afb_password);
        }
    }
}
