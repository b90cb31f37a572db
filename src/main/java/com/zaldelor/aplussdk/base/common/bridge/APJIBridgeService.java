package com.zaldelor.aplussdk.base.common.bridge;

/**
 * Base type of the services APJBridgeManager calls; a service interface carries @APJBridgeService.
 */
public interface APJIBridgeService {
}
