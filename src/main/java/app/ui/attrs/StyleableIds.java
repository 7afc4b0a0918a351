package app.ui.attrs;

// Framework attribute ids followed by app attribute ids, in styleable order.
public abstract class StyleableIds {
    /**
     * Positions matter: each id's index here is the index used to read its value back, so new ids
     * go at the end.
     */
    public static final int[] attributeIds = {android.R.attr.orientation, android.R.attr.clipToPadding,
            android.R.attr.descendantFocusability, 2130903457, 2130903458, 2130903459,
            2130903460, 2130903461, 2130903611, 2130903898, 2130903956, 2130903969};
}
