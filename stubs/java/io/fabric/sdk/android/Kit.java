// Stand-in for the Fabric SDK's kit base class (not served here): a kit is a service that Fabric.with starts.
package io.fabric.sdk.android;

/**
 * One service started through Fabric.with; the stand-in only needs to tell kits apart by class.
 */
public abstract class Kit {
}
