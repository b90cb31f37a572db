/*
 * The constants carry no values; only their names and ordinals tell them apart.
 */
package com.zaldelor.aplussdk.base.common;

/**
 * 打点事件发送的平台。
 */
public enum APJEventPlatform {
    FirebaseEvent,
    AppsflyerEvent,
    SegmentEvent,
    SingularEvent,
    ThinkingDataEvent,
}
