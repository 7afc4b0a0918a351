/*
 * Loading this class constructs one FragmentLogger(0) and throws it away.
 */
package app.listener;

import logging.FragmentLogger;

public final class FragmentLogConfig {
    static {
        new FragmentLogger(0);
    }
}
