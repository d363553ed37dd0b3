package com.jalsalio.droidvalidate;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalsalio.droidvalidate.annotations.DVConstraint;
import com.jalsalio.droidvalidate.annotations.DroidValidate;
import com.jalsalio.droidvalidate.helper.ReflectionHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks the constraint-annotated fields of a {@link DroidValidate} object. A constraint
 * annotation carries {@link DVConstraint}, whose value names its rule; "NotEmpty" requires a
 * TextView with text.
 */
public class DVProcessor {

    public static final String NOT_EMPTY = "NotEmpty";

    /**
     * One exception per failed constraint, in field order. The list can be added to.
     */
    public List<Exception> validate(Object target) {
        List<Exception> errors = new ArrayList<Exception>();
        for (Field field : ReflectionHelper.getInheritedFields(target.getClass(), DroidValidate.class)) {
            if (!ReflectionHelper.isMetaAnnotationPresent(field, DVConstraint.class)) {
                continue;
            }
            field.setAccessible(true);
            Object value;
            try {
                value = field.get(target);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            for (Annotation annotation : field.getDeclaredAnnotations()) {
                DVConstraint constraint = annotation.annotationType().getAnnotation(DVConstraint.class);
                if (constraint != null && NOT_EMPTY.equals(constraint.value()) && value instanceof TextView
                        && TextUtils.isEmpty(((TextView) value).getText().toString().trim())) {
                    errors.add(new DVExceptions.TextViewValidationException((TextView) value,
                            R.string.droidvalidate_error_textview_cannot_be_empty));
                }
            }
        }
        return errors;
    }

    /**
     * A builder for an alert that lists the messages of the errors, one a line, in list order.
     */
    public AlertDialog.Builder getValidationAlert(Context context, List<Exception> errors) {
        StringBuilder message = new StringBuilder();
        for (Exception error : errors) {
            if (message.length() > 0) {
                message.append('\n');
            }
            message.append(error.getMessage());
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.droidvalidate_default_alert_title)
                .setMessage(message.length() > 0 ? message.toString() : context.getString(R.string.droidvalidate_default_alert_message))
                .setPositiveButton(R.string.droidvalidate_text_OK, null);
    }
}
