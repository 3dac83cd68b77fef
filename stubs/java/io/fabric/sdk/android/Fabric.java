// Stand-in for the Fabric SDK (not served here): a plain crash-reporting service entry point that keeps the kits it was given.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the started kits. Every call to with() adds the kits of a class not held
 * yet, so an activity that is created again does not start its kits twice.
 */
public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits = new ArrayList<>();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        if (singleton == null) {
            singleton = new Fabric();
        }
        // Later kits are kept too; Fabric's own with() ignores kits after its first call.
        for (Kit kit : kits) {
            singleton.add(kit);
        }
        return singleton;
    }

    private void add(Kit kit) {
        for (Kit held : kits) {
            if (held.getClass() == kit.getClass()) {
                return;
            }
        }
        kits.add(kit);
    }
}
