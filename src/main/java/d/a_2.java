package d;

import android.app.Dialog;
import android.content.Context;

import androidx.lifecycle.q_2;

public abstract class a_2 extends Dialog implements q_2, d_2, t0.d_2 {
    protected a_2(Context context) {
        // Subclasses are built only through this constructor and hand it the Context to show in.
        super(context);
    }
}
