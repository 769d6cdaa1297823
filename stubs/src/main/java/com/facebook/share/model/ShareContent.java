// Stand-in for the Facebook Android SDK: content a share dialog shows.
package com.facebook.share.model;

public abstract class ShareContent {
}
