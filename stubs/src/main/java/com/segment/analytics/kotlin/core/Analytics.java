// Stand-in for Segment analytics-kotlin's Analytics (no Segment on this machine): the handle JavaAnalytics wraps.
package com.segment.analytics.kotlin.core;

public class Analytics {
}
