/*
 * Marks annotation types as constraints, each carrying one required string value that stays
 * readable at runtime through reflection.
 */
package com.jalsalio.droidvalidate.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

 /**
  *  Meta annotation for constraint annotations. 
  *  
  */
@Target({ ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface DVConstraint {
    
    String value();
    
}
