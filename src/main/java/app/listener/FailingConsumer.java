/*
 * Consumer whose accept never returns normally. A null argument throws NullPointerException and
 * any other value throws ClassCastException, in both kind branches. The ConfigHost passed to the
 * constructor is not kept.
 */
package app.listener;

import host.ConfigHost;

import java.util.function.Consumer;

public final class FailingConsumer implements Consumer {
    public final int kind;

    public FailingConsumer(ConfigHost configHost, int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object obj) {
        // Every value is rejected, whatever the kind.
        switch (kind) {
            case 0:
                if (obj == null) {
                    throw new NullPointerException();
                }
                throw new ClassCastException();
            default:
                if (obj == null) {
                    throw new NullPointerException();
                }
                throw new ClassCastException();
        }
    }
}
