/*
 * Declares a runtime-retained annotation for methods, holding one class in name and a class array
 * in value, both defaulting to Activity.class.
 */
package com.dordavo.anno;

import android.app.Activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)  //作用方法上
@Retention(RetentionPolicy.RUNTIME)//运行时
public @interface FCallback {
public Class<?>name() default Activity.class;
public Class<?>[]value() default Activity.class;
}
