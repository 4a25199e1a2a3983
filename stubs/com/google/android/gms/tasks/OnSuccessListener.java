// Stand-in for Google Play services' OnSuccessListener (the service is not rebuilt).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
