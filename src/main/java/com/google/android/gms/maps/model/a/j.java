/*
 * Declares a Binder interface with setters that take a float, two floats, a dynamic.d, a LatLng,
 * LatLngBounds or a boolean, and getters that return a String, a LatLng, LatLngBounds, floats, a
 * boolean and an int. a(j) takes another instance of the same interface and returns a boolean.
 * Every call can throw RemoteException.
 */
package com.google.android.gms.maps.model.a;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public interface j extends IInterface {
    void a() throws RemoteException;

    void a(float value) throws RemoteException;

    void a(float first, float second) throws RemoteException;

    void a(com.google.android.gms.dynamic.d wrapper) throws RemoteException;

    void a(LatLng latLng) throws RemoteException;

    void a(LatLngBounds bounds) throws RemoteException;

    void a(boolean value) throws RemoteException;

    boolean a(j other) throws RemoteException;

    String b() throws RemoteException;

    void b(float value) throws RemoteException;

    LatLng c() throws RemoteException;

    void c(float value) throws RemoteException;

    float d() throws RemoteException;

    void d(float value) throws RemoteException;

    float e() throws RemoteException;

    LatLngBounds f() throws RemoteException;

    float g() throws RemoteException;

    float h() throws RemoteException;

    boolean i() throws RemoteException;

    float j() throws RemoteException;

    int k() throws RemoteException;
}
