/*
 * Binder interface that adds no members to those of IInterface.
 */
package app.binder;

import android.os.IInterface;

public interface BinderInterface extends IInterface {
}
