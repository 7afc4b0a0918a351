// Stand-in for androidx StaggeredGridLayoutManager, served here only as an .aar: the type alone.
package androidx.recyclerview.widget;

public class StaggeredGridLayoutManager {
}
