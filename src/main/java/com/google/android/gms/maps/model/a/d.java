/*
 * Declares a Binder interface whose seven methods each return a dynamic.d, built from nothing, a
 * float, an int, a Bitmap or a String passed to one of three methods; any call may throw
 * RemoteException.
 */
package com.google.android.gms.maps.model.a;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

public interface d extends IInterface {
    com.google.android.gms.dynamic.d a() throws RemoteException;

    com.google.android.gms.dynamic.d a(float value) throws RemoteException;

    com.google.android.gms.dynamic.d a(int value) throws RemoteException;

    com.google.android.gms.dynamic.d a(Bitmap bitmap) throws RemoteException;

    com.google.android.gms.dynamic.d a(String name) throws RemoteException;

    com.google.android.gms.dynamic.d b(String name) throws RemoteException;

    com.google.android.gms.dynamic.d c(String name) throws RemoteException;
}
