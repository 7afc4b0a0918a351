/*
 * Dismiss callback for a dialog that keeps its DialogOwner but does nothing when the dialog is
 * dismissed.
 */
package app.listener;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final DialogOwner owner;

    public DismissListener(DialogOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
    }
}
