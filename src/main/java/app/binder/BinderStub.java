package app.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

/**
 * The live binder of a BinderHolder: each transaction carries a code and a Bundle, which reach the
 * holder's handleBundle.
 */
public final class BinderStub extends Binder implements BinderInterface {
    public final BinderHolder holder;

    public BinderStub(BinderHolder holder) {
        this.holder = holder;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    protected final boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // Every code goes to the holder and is reported handled, so nothing reaches Binder's own
        // onTransact; reply is never written.
        holder.handleBundle(code, data.readBundle(BinderStub.class.getClassLoader()));
        return true;
    }
}
