package com.lordavia.longfigurecollage.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Alert dialog with a title, a message and ok/cancel buttons given by string resource.
 */
public class CustomDialog extends AlertDialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * textId must be a string resource, or getText throws. The buttons take effect only if set
     * before the dialog is shown.
     */
    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getContext().getText(textId), listener);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getText(textId), listener);
    }
}
