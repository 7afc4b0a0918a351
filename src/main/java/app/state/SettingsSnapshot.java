package app.state;

import java.io.Serializable;
import java.util.List;

/**
 * Value holder compared field by field; any of the four fields may be null.
 */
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

    /**
     * Requires the exact same class, so a subclass instance never equals this one.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null) {
            Class cls = o.getClass();
            if (SettingsSnapshot.class == cls) {
                SettingsSnapshot rhs = (SettingsSnapshot) o;
                List thisTags = this.tags;
                String thisLabel = this.label;
                Boolean thisEnabled = this.enabled;
                List thisEntries = this.entries;
                List rhsEntries = rhs.entries;
                if (thisEntries != null ? thisEntries.equals(rhsEntries) : rhsEntries == null) {
                    Boolean rhsEnabled = rhs.enabled;
                    if (thisEnabled != null ? thisEnabled.equals(rhsEnabled) : rhsEnabled == null) {
                        String rhsLabel = rhs.label;
                        if (thisLabel != null ? thisLabel.equals(rhsLabel) : rhsLabel == null) {
                            List rhsTags = rhs.tags;
                            // A null tags list matches only another null tags list.
                            if (thisTags != null) {
                                return thisTags.equals(rhsTags);
                            }
                            if (rhsTags == null) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Null fields contribute 0; each step multiplies by 31, so field order changes the hash and
     * must stay in line with equals.
     */
    @Override
    public final int hashCode() {
        List list = this.entries;
        int i = (list != null ? list.hashCode() : 0) * 31;
        Boolean bool = this.enabled;
        int i2 = (i + (bool != null ? bool.hashCode() : 0)) * 31;
        String str = this.label;
        int i3 = (i2 + (str != null ? str.hashCode() : 0)) * 31;
        List list2 = this.tags;
        return i3 + (list2 != null ? list2.hashCode() : 0);
    }
}
