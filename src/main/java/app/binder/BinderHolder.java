/*
 * Parcelable that writes itself into a Parcel as a binder. writeToParcel creates a BinderStub
 * wrapping this holder on first use and then writes that stub's binder, so every later write
 * reuses the same stub.
 */
package app.binder;

import android.os.Bundle;
import android.os.Parcel;

import creator.CreatorFactory;

public class BinderHolder implements android.os.Parcelable {
    public BinderInterface stub;

    
    @Override
    public final int describeContents() {
        return 0;
    }

    
    public void handleBundle(int code, Bundle data) {
    }

    
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The lock stops two threads writing at once from each creating their own stub.
        synchronized (this) {
            if (this.stub == null) {
                this.stub = new BinderStub(this);
            }
            out.writeStrongBinder(this.stub.asBinder());
        }
    }
    public static final android.os.Parcelable.Creator<BinderHolder> CREATOR = new CreatorFactory(27);
}
