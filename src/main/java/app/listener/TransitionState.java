/*
 * Plain mutable holder for a kind, an Entry target and four int values.
 */
package app.listener;

public final class TransitionState {
    public int kind;

    public Entry target;

    public int enter;

    public int exit;

    public int popEnter;

    public int popExit;
}
