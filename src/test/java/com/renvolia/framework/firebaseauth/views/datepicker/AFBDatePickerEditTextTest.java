/*
 * Checks the date field's two input modes: by default it is tapped to pick a date, and when bound
 * with TRUE it accepts typing instead.
 */
package com.renvolia.framework.firebaseauth.views.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import ie.dalmetix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AFBDatePickerEditTextTest {

    @Test
    public void dateFieldTakesNoTypingUntilKeypadEntryIsBound() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Confirms that the app's resources resolve even though the config swaps in a plain
        // Application.
        assertEquals("Live Radio", activity.getString(R.string.app_name));

        AFBDatePickerEditText field = new AFBDatePickerEditText(activity);
        assertFalse(field.isFocusable());
        assertTrue(field.hasOnClickListeners());

        // TRUE makes the field focusable for typing and removes its click listener; FALSE makes it
        // non-focusable again.
        AFBDatePickerEditText.setOnOkInSoftKeyboardListener(field, Boolean.TRUE);
        assertTrue(field.isFocusable());
        assertFalse(field.hasOnClickListeners());

        AFBDatePickerEditText.setOnOkInSoftKeyboardListener(field, Boolean.FALSE);
        assertFalse(field.isFocusable());
    }
}
