package creator;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.binder.BinderHolder;

/**
 * Rebuilds a BinderHolder around the binder read from the parcel, so transactions sent through the
 * copy reach the holder that was written.
 */
public final class CreatorFactory implements Parcelable.Creator<BinderHolder> {
    public final int kind;

    public CreatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final BinderHolder createFromParcel(Parcel in) {
        IBinder binder = in.readStrongBinder();
        BinderHolder holder = new BinderHolder();
        // The copy wraps the same binder, so transactions sent through copy.stub reach the written
        // holder's handleBundle.
        holder.stub = () -> binder;
        return holder;
    }

    @Override
    public final BinderHolder[] newArray(int size) {
        return new BinderHolder[size];
    }
}
