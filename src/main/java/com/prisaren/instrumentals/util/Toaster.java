/*
 * Shows short toasts through one lazily created shared instance.
 */
package com.prisaren.instrumentals.util;

import android.content.Context;
import android.widget.Toast;

public class Toaster {

    private static Toaster instance;
    private final Context context;

    private Toaster(Context context) {
        this.context = context;
    }

    public static Toaster getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context instead of the caller's, so the shared instance never
            // holds on to an activity.
            instance = new Toaster(context.getApplicationContext());
        }
        return instance;
    }

    public void show(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
