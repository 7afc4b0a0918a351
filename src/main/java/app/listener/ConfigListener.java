/*
 * Consumer that forwards events to a ConfigHost based on kind. Kind 0 expects a Configuration and
 * calls handleConfigurationChanged(false). Any other kind expects an Integer trim level.
 */
package app.listener;

import host.ConfigHost;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import java.util.function.Consumer;

public final class ConfigListener implements Consumer {
    public final int kind;
    public final ConfigHost target;

    public ConfigListener(ConfigHost configHost, int kind) {
        this.kind = kind;
        this.target = configHost;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 0:
                Configuration configuration = (Configuration) obj;
                target.handleConfigurationChanged(false);
                break;
            default:
                // A null value throws NullPointerException when unboxed. Levels other than
                // TRIM_MEMORY_COMPLETE are ignored.
                if (((Integer) obj).intValue() == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
                    target.handleLowMemory(false);
                    break;
                }
                break;
        }
    }
}
