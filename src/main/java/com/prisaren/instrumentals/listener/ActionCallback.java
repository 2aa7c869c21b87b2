/*
 * A no-argument action to run, such as a ConfirmDialog button's callback.
 */
package com.prisaren.instrumentals.listener;

public interface ActionCallback {
    void onAction();
}
