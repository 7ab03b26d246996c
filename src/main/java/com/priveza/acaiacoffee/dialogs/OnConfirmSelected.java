/*
 * Callback that AlertDialogHelper invokes when the user confirms the delete dialog.
 */
package com.priveza.acaiacoffee.dialogs;

public interface OnConfirmSelected {
    public void onConfirm();
}
