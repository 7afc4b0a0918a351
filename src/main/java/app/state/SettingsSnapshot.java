/*
 * A serializable value object of four nullable fields that compares by value. equals matches field
 * by field, treating two nulls as equal. hashCode combines the same fields, so equal snapshots
 * hash alike and the class works as a map key or set member. The lists are held as given, so later
 * changes to them also change equality and hash.
 */
package app.state;

import java.io.Serializable;
import java.util.List;

public final class SettingsSnapshot implements Serializable {
    public final List entries;
    public final Boolean enabled;
    public final String label;
    public final List tags;

    public SettingsSnapshot(List entries, Boolean enabled, String label, List tags) {
        this.entries = entries;
        this.enabled = enabled;
        this.label = label;
        this.tags = tags;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null) {
            // An exact class match rather than instanceof.
            if (SettingsSnapshot.class == o.getClass()) {
                SettingsSnapshot rhs = (SettingsSnapshot) o;
                if (this.entries != null ? this.entries.equals(rhs.entries) : rhs.entries == null) {
                    if (this.enabled != null ? this.enabled.equals(rhs.enabled) : rhs.enabled == null) {
                        if (this.label != null ? this.label.equals(rhs.label) : rhs.label == null) {
                            // Reached only when the other three fields matched.
                            if (this.tags != null) {
                                return this.tags.equals(rhs.tags);
                            }
                            if (rhs.tags == null) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field's hash is added, then multiplied by 31, with null counting as 0. With only
        // entries set to hash h the result is h×31×31×31 = 29791h, and int overflow wraps
        // silently.
        int hash = (this.entries != null ? this.entries.hashCode() : 0) * 31;
        hash = (hash + (this.enabled != null ? this.enabled.hashCode() : 0)) * 31;
        hash = (hash + (this.label != null ? this.label.hashCode() : 0)) * 31;
        return hash + (this.tags != null ? this.tags.hashCode() : 0);
    }
}
