/*
 * Runs DVProcessor.validate on a form with one constrained field. Required carries DVConstraint
 * NOT_EMPTY, so the name field is checked and the unannotated comment field is not, and a failure
 * message names the field by its content description.
 */
package com.jalsalio.droidvalidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jalsalio.droidvalidate.annotations.DVConstraint;
import com.jalsalio.droidvalidate.annotations.DroidValidate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DVProcessorTest {

    /**
     * Runtime retention keeps the annotation readable by reflection when the form is validated.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @DVConstraint(DVProcessor.NOT_EMPTY)
    @interface Required {
    }

    @DroidValidate
    static class Form {
        @Required
        EditText name = new EditText(RuntimeEnvironment.getApplication());
        /**
         * Empty in both runs yet never reported, as it carries no constraint.
         */
        EditText comment = new EditText(RuntimeEnvironment.getApplication());
    }

    @Test
    public void filledFieldsPassAndAnEmptyRequiredFieldYieldsItsMessage() {
        Form form = new Form();
        form.name.setContentDescription("Name");
        DVProcessor processor = new DVProcessor();

        form.name.setText("Ann");
        assertTrue(processor.validate(form).isEmpty());

        // A value of only spaces counts as empty, so this run reports exactly one error.
        form.name.setText("  ");
        List<Exception> errors = processor.validate(form);
        assertEquals(1, errors.size());
        String expected = String.format(RuntimeEnvironment.getApplication()
                .getString(R.string.droidvalidate_error_textview_cannot_be_empty), "Name");
        assertEquals(expected, errors.get(0).getMessage());
    }
}
