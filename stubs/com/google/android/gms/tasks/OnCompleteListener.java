/*
 * Stand-in for Google Play services' task listener, which no registry here serves (see Task).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
