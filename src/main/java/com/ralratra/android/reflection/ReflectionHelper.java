package com.ralratra.android.reflection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReflectionHelper {

    /**
     * Groups the fields of the class and its superclasses by each annotation they carry, so a
     * field with two annotations is in two lists. Annotations nothing carries have no entry. The
     * class's own fields come before those of its superclasses. Without includeNonPublic only
     * public fields are taken.
     */
    public static Map<Class<? extends Annotation>, List<Field>> groupInheritedFieldsByAnnotation(Class<?> clazz, boolean includeNonPublic) {
        Map<Class<? extends Annotation>, List<Field>> groups = new HashMap<Class<? extends Annotation>, List<Field>>();
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (!includeNonPublic && !Modifier.isPublic(field.getModifiers())) {
                    continue;
                }
                for (Annotation annotation : field.getDeclaredAnnotations()) {
                    List<Field> fields = groups.get(annotation.annotationType());
                    if (fields == null) {
                        fields = new ArrayList<Field>();
                        groups.put(annotation.annotationType(), fields);
                    }
                    fields.add(field);
                }
            }
        }
        return groups;
    }
}
