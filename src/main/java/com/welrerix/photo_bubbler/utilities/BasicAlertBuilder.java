package com.welrerix.photo_bubbler.utilities;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builds the plain dialogs of the app: a title, a message and one button that closes the dialog.
 */
public final class BasicAlertBuilder {
    private BasicAlertBuilder() {
        throw new AssertionError();
    }

    /**
     * The dialog is returned unshown; the caller calls show() on it.
     */
    public static AlertDialog createBasicAlert(Context context, int titleRes, int bodyRes) {
        return new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(bodyRes)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
