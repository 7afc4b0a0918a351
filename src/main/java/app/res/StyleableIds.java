package app.res;

public abstract class StyleableIds {
    /**
     * Framework attribute ids; the order of this array fixes the index each attribute is read at.
     */
    public static final int[] attrs = {16842755, 16842961};
}
