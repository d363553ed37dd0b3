package com.jalsalio.droidvalidate.helper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReflectionHelper {
    
    /**
     * Get all declared fields from the class and its super classes 
     * whose declaring class is annotated with the specified annotation.
     * 
     * @param clazz the Class for which fields to be obtained.
     * @param annotationClass The annotation that the declaring class should have.
     * @return a list of Fields declared in classes carrying the specified annotation.
     */
    public static List<Field> getInheritedFields(Class clazz, Class<? extends Annotation> annotationClass) {
        List <Field> inheritedFields = new ArrayList<Field> ();
        Class superClass;
        
        // Only classes carrying the annotation contribute fields. Unannotated classes are skipped,
        // but their superclasses are still searched.
        if (clazz.isAnnotationPresent(annotationClass)) {
            // Declared fields include private ones but exclude inherited ones. The subclass's
            // fields come before its superclasses' fields.
            inheritedFields.addAll(new ArrayList(Arrays.asList(clazz.getDeclaredFields())));
        }

        superClass = clazz.getSuperclass();
        // The recursion ends once getSuperclass returns null, which happens past Object.
        if (superClass != null) {
            inheritedFields.addAll(getInheritedFields(superClass, annotationClass));
        }
        
        return inheritedFields;
    }
    
    /**
     * Check whether a specified meta-annotation is present on the field.
     * 
     * That is, check if a field is annotated with an annotation that is annotated
     * with the specified metaAnnotation
     * 
     * @param field The field to test for.
     * @param metaAnnotation the annotation that should be used for meta-annotation test.
     * @return true if the field has an annotation that is annotated with the specified metaAnnotation.
     *         false otherwise
     */
    public static boolean isMetaAnnotationPresent(Field field, Class<? extends Annotation> metaAnnotation) {
        boolean isMetaPresent = false;
        
        Annotation[] annotations = field.getDeclaredAnnotations(); // only the annotation is on the given field level
        for (Annotation annotation : annotations) {
            
            // Only one level is checked: the field's annotation must itself carry the
            // meta-annotation. The first match is enough.
            if (annotation.annotationType().isAnnotationPresent(metaAnnotation)) {
                isMetaPresent = true;
                break;
            }
        }
        
        return isMetaPresent;
    }
    
    
}
