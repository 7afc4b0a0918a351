/*
 * Cancel callback for a dialog that keeps its DialogOwner but does nothing when the dialog is
 * cancelled.
 */
package app.listener;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final DialogOwner owner;

    public CancelListener(DialogOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
    }
}
