// Stand-in for the Crashlytics kit (not served here): the crash-reporting kit handed to Fabric.with.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash reporter kit. The stand-in reports nothing: with no reporting service here, being
 * kept by Fabric is all it does.
 */
public class Crashlytics extends Kit {
}
