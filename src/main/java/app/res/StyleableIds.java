/*
 * Attribute ids in a fixed order: index 0 is name and index 1 is tag.
 */
package app.res;

public abstract class StyleableIds {
    public static final int[] attrs = {android.R.attr.name, android.R.attr.tag};
}
