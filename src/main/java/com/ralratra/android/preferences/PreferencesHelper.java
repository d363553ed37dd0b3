/*
 * Copies values between object fields and the default SharedPreferences, using field annotations
 * that give each field a preference key and a default. ReflectionHelper gathers the annotated
 * fields into one list per annotation type. Load and save then walk the five type groups in the
 * same order (strings, booleans, floats, ints, longs), each through its own typed helper. Loads
 * write straight into the object as they go, while saves collect into one editor that is applied
 * only after every group succeeds.
 */
package com.ralratra.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralratra.android.reflection.ReflectionHelper;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PreferencesHelper {

    /**
     * RUNTIME retention is required so getAnnotation can read key and defaultValue through
     * reflection. The default is used only on load, when the key is absent.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface StringPreference {
        String key();
        String defaultValue() default "";
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface BooleanPreference {
        String key();
        boolean defaultValue() default false;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface FloatPreference {
        String key();
        float defaultValue() default 0f;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface IntPreference {
        String key();
        int defaultValue() default 0;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface LongPreference {
        String key();
        long defaultValue() default 0;
    }

    public static boolean loadFieldsFromSharedPreferences(Context context, Object object, Class clazz) {
        // The field lists come from clazz, not from the object's runtime class. The object must
        // therefore be an instance of the class that declares those fields, or Field.get and
        // Field.set throw IllegalArgumentException, which is not caught here.
        Map<? extends Class<? extends Annotation>, List<Field>> annotationFields = ReflectionHelper.groupInheritedFieldsByAnnotation(clazz, true);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            // A map entry is null when no field carries that annotation, and each helper treats
            // null as an empty list.
            loadStringsFromSharedPrefs(object, annotationFields.get(StringPreference.class), sp);
            loadBooleansFromSharedPrefs(object, annotationFields.get(BooleanPreference.class), sp);
            loadFloatsFromSharedPrefs(object, annotationFields.get(FloatPreference.class), sp);
            loadIntsFromSharedPrefs(object, annotationFields.get(IntPreference.class), sp);
            loadLongsFromSharedPrefs(object, annotationFields.get(LongPreference.class), sp);
        } catch (IllegalAccessException e) {
            // Groups and fields loaded before the exception keep their new values, so a false
            // result can leave the object partly updated.
            Log.e("PreferencesHelper", Log.getStackTraceString(e), e);
            return false;
        }

        return true;
    }

    public static boolean saveFieldsToSharedPreferences(Context context, Object object, Class clazz) {
        Map<? extends Class<? extends Annotation>, List<Field>> annotationFields = ReflectionHelper.groupInheritedFieldsByAnnotation(clazz, true);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor collects the puts for all five groups, so they are committed together or not
        // at all.
        SharedPreferences.Editor spEditor = sp.edit();

        boolean success = true;

        try {
            saveStringsToSharedPrefs(object, annotationFields.get(StringPreference.class), spEditor);
            saveBooleansToSharedPrefs(object, annotationFields.get(BooleanPreference.class), spEditor);
            saveFloatsToSharedPrefs(object, annotationFields.get(FloatPreference.class), spEditor);
            saveIntsToSharedPrefs(object, annotationFields.get(IntPreference.class), spEditor);
            saveLongsToSharedPrefs(object, annotationFields.get(LongPreference.class), spEditor);
        } catch (IllegalAccessException e) {
            Log.e("PreferencesHelper", Log.getStackTraceString(e), e);
            success = false;
        }

        // Applying only on success means a failed save writes nothing, and the editor with its
        // partial puts is dropped. apply updates the in-memory preferences at once and writes them
        // to disk in the background.
        if (success) {
            spEditor.apply();
        }

        return success;
    }

    /**
     * The editor only stages puts until the caller applies it. setAccessible lets private fields
     * be read as well.
     */
    protected static void saveStringsToSharedPrefs(Object object, List<Field> fields, SharedPreferences.Editor sp) throws IllegalAccessException {
        fields = fields != null ? fields : Collections.<Field>emptyList();
        for (Field field : fields) {
            field.setAccessible(true);
            sp.putString(field.getAnnotation(StringPreference.class).key(), (String) field.get(object));
        }
    }

    protected static void saveBooleansToSharedPrefs(Object object, List<Field> fields, SharedPreferences.Editor sp) throws IllegalAccessException {
        fields = fields != null ? fields : Collections.<Field>emptyList();
        for (Field field : fields) {
            field.setAccessible(true);
            // The cast unboxes the field value, so the field must hold a boolean or a non-null
            // Boolean. Anything else throws ClassCastException or NullPointerException, and
            // saveFieldsToSharedPreferences does not catch either.
            sp.putBoolean(field.getAnnotation(BooleanPreference.class).key(), (boolean) field.get(object));
        }
    }

    protected static void saveFloatsToSharedPrefs(Object object, List<Field> fields, SharedPreferences.Editor sp) throws IllegalAccessException {
        fields = fields != null ? fields : Collections.<Field>emptyList();
        for (Field field : fields) {
            field.setAccessible(true);
            // The field must be a float: an int field's boxed Integer is not a Float, so this cast
            // would throw.
            sp.putFloat(field.getAnnotation(FloatPreference.class).key(), (float) field.get(object));
        }
    }

    protected static void saveIntsToSharedPrefs(Object object, List<Field> fields, SharedPreferences.Editor sp) throws IllegalAccessException {
        fields = fields != null ? fields : Collections.<Field>emptyList();
        for (Field field : fields) {
            field.setAccessible(true);
            sp.putInt(field.getAnnotation(IntPreference.class).key(), (int) field.get(object));
        }
    }

    protected static void saveLongsToSharedPrefs(Object object, List<Field> fields, SharedPreferences.Editor sp) throws IllegalAccessException {
        fields = fields != null ? fields : Collections.<Field>emptyList();
        for (Field field : fields) {
            field.setAccessible(true);
            sp.putLong(field.getAnnotation(LongPreference.class).key(), (long) field.get(object));
        }
    }

    protected static void loadStringsFromSharedPrefs(Object object, List<Field> fields, SharedPreferences sp) throws IllegalAccessException {
        fields = fields != null ? fields : Collections.<Field>emptyList();
        for (Field field : fields) {
            field.setAccessible(true);
            // When the key is missing, the annotation's defaultValue is written into the field
            // rather than leaving the field's current value.
            field.set(object, sp.getString(field.getAnnotation(StringPreference.class).key(), field.getAnnotation(StringPreference.class).defaultValue()));
        }
    }

    protected static void loadBooleansFromSharedPrefs(Object object, List<Field> fields, SharedPreferences sp) throws IllegalAccessException {
        fields = fields != null ? fields : Collections.<Field>emptyList();
        for (Field field : fields) {
            field.setAccessible(true);
            // SharedPreferences getters throw ClassCastException when the key holds a value of
            // another type, for example a key saved as an int and read here as a boolean.
            field.set(object, sp.getBoolean(field.getAnnotation(BooleanPreference.class).key(), field.getAnnotation(BooleanPreference.class).defaultValue()));
        }
    }

    protected static void loadFloatsFromSharedPrefs(Object object, List<Field> fields, SharedPreferences sp) throws IllegalAccessException {
        fields = fields != null ? fields : Collections.<Field>emptyList();
        for (Field field : fields) {
            field.setAccessible(true);
            field.set(object, sp.getFloat(field.getAnnotation(FloatPreference.class).key(), field.getAnnotation(FloatPreference.class).defaultValue()));
        }
    }

    protected static void loadIntsFromSharedPrefs(Object object, List<Field> fields, SharedPreferences sp) throws IllegalAccessException {
        fields = fields != null ? fields : Collections.<Field>emptyList();
        for (Field field : fields) {
            field.setAccessible(true);
            // Field.set unboxes the returned Integer into a primitive int field.
            field.set(object, sp.getInt(field.getAnnotation(IntPreference.class).key(), field.getAnnotation(IntPreference.class).defaultValue()));
        }
    }

    protected static void loadLongsFromSharedPrefs(Object object, List<Field> fields, SharedPreferences sp) throws IllegalAccessException {
        fields = fields != null ? fields : Collections.<Field>emptyList();
        for (Field field : fields) {
            field.setAccessible(true);
            // Longs come last, so a failure here happens after every other group has already been
            // loaded into the object.
            field.set(object, sp.getLong(field.getAnnotation(LongPreference.class).key(), field.getAnnotation(LongPreference.class).defaultValue()));
        }
    }
}
