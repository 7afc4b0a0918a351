// Stand-in for androidx RecyclerView, served here only as an .aar: the type alone.
package androidx.recyclerview.widget;

public class RecyclerView {
}
