package d;

import android.app.Dialog;

import androidx.lifecycle.q_2;

public abstract class a_2 extends Dialog implements q_2, d_2, t0.d_2 {
    protected a_2() {
        // Passes a null Context to Dialog; subclasses are built only through this no-argument
        // constructor.
        super(null);
    }
}
