/*
 * Builds and shows a two-button alert with the given texts in a single static call, running the
 * matching callback when a button is tapped.
 */
package com.prisaren.instrumentals.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.prisaren.instrumentals.listener.ActionCallback;

public class ConfirmDialog {

    /** Shows an alert whose two buttons run their callbacks. */
    public static void show(Activity activity, String message, String title, String okText,
                            String cancelText, final ActionCallback ok, final ActionCallback cancel,
                            boolean cancelable) {
        // Both callbacks are invoked without a null check, so each must be given. When the alert
        // is cancelable, closing it by back or by touching outside runs neither callback.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ok.onAction();
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel.onAction();
                    }
                })
                .show();
    }
}
