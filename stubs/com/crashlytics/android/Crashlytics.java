// Stand-in for Crashlytics (legacy Fabric kit): handed to Fabric.with, reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
