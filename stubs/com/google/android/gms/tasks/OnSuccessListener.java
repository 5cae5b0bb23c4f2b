/*
 * Stand-in for Google Play services' task listener, which no registry here serves (see Task).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
