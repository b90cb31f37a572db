/*
 * Kept at runtime on types; APJBridgeManager.register reads it from each directly implemented
 * interface and keys the service by it.
 */
package com.zaldelor.aplussdk.base.common.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The service name the caller uses.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface APJBridgeService {
    String value();
}
