// Stand-in for androidx CoordinatorLayout, served here only as an .aar. p(int) stands for the
// renamed pre-draw pass that the real class keeps private: here it asks for a new layout.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.view.ViewGroup;

public class CoordinatorLayout extends ViewGroup {
    public CoordinatorLayout(Context context) {
        super(context);
    }

    public final void p(int type) {
        requestLayout();
    }

    /**
     * Lays out no children here, unlike the real CoordinatorLayout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
