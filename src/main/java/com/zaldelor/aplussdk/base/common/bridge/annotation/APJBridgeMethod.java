/*
 * Kept at runtime so that reflection can read it; APJBridgeManager.findMethod returns the first
 * public method whose value matches.
 */
package com.zaldelor.aplussdk.base.common.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The method name the caller uses.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface APJBridgeMethod {
    /**
     * Compared with equals, so case and spaces must match exactly.
     */
    String value();
}
