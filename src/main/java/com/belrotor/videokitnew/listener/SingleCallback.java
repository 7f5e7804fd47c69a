/*
 * Callback that passes three values of caller-chosen types in one call.
 */
package com.belrotor.videokitnew.listener;

public interface SingleCallback<A, B, C> {
    void onSingleCallback(A a, B b, C c);
}
