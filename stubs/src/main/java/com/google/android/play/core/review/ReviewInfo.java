// Stand-in for Play In-App Review's ReviewInfo (no Play Store on this machine): an opaque handle for one review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
