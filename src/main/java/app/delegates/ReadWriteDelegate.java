/*
 * Adds storing a value for an owner and property to the read-only delegate.
 */
package app.delegates;

import kotlin.reflect.KProperty;

public interface ReadWriteDelegate extends ReadOnlyDelegate {
    void setValue(Object owner, KProperty propertyRef, Object value);
}
