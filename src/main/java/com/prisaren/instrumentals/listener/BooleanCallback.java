/*
 * Receives a single true-or-false result when some state changes.
 */
package com.prisaren.instrumentals.listener;

public interface BooleanCallback {
    void onChanged(boolean result);
}
