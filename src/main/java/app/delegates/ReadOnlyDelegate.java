/*
 * Contract for a read-only property delegate, resolving a property's value per owner.
 */
package app.delegates;

import kotlin.reflect.KProperty;

public interface ReadOnlyDelegate {
    Object getValue(Object owner, KProperty propertyRef);
}
