/*
 * A pre-draw listener whose mode decides what the target is. In mode 0 the target must be a
 * MainActivity, and any other mode needs a CoordinatorLayout; a mismatch throws ClassCastException
 * at the cast. In mode 0 it fires once at the first frame: it records a startup phase, sets the
 * deep-link flag and notifies Flutter over the deep-link channel.
 */
package app.startup;

import android.view.KeyEvent;
import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.quasaro.evplug.MainActivity;

import io.flutter.plugin.common.MethodChannel;

// Mode 0 signals the main activity's first frame; any other mode forwards pre-draw to a CoordinatorLayout.
public final class PreDrawGate implements ViewTreeObserver.OnPreDrawListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public PreDrawGate(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onPreDraw() {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                // Once the flag is set, later calls do nothing but allow the draw.
                if (!mainActivity.deepLinkHandled) {
                    // Unregistering here keeps the startup work from repeating on every later
                    // frame.
                    mainActivity.getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                    mainActivity.markStartupPhase("first_frame_pre_draw");
                    // Checked again because markStartupPhase runs in between.
                    if (!mainActivity.deepLinkHandled) {
                        mainActivity.deepLinkHandled = true;
                        MethodChannel deepLinkChannel = mainActivity.deepLinkChannel;
                        if (deepLinkChannel != null) {
                            deepLinkChannel.invokeMethod("onFirstFrameSafe", null, null);
                        }
                    }
                }
                // Returning true lets the frame draw in every case.
                return true;
            default:
                ((CoordinatorLayout) this.target).p(0);
                return true;
        }
    }
}
