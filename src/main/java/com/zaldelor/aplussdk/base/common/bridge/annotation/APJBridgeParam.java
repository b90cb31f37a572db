package com.zaldelor.aplussdk.base.common.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The key of the parameter in the caller's JSON object; arrayClz is the element type of an array
 * parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface APJBridgeParam {
    String value() default "";

    Class<?> arrayClz() default Object.class;
}
