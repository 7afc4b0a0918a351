/*
 * Holds one immutable int set at construction, and has no behavior.
 */
package logging;

public final class FragmentLogger {
    public final int kind;

    public FragmentLogger(int kind) {
        this.kind = kind;
    }
}
