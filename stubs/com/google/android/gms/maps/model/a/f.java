/*
 * Stand-in for the Play-services binder proxy of the bitmap descriptor factory delegate (obfuscated
 * name maps.model.a.f, as the first commit's e calls it): each call of d is written to the remote
 * binder under the transaction code that e.onTransact reads, and its binder reply is the result.
 */
package com.google.android.gms.maps.model.a;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class f implements d {
    private static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate";
    private final IBinder remote;

    public f(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private interface Arguments {
        void writeTo(Parcel data);
    }

    private com.google.android.gms.dynamic.d call(int code, Arguments arguments) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            arguments.writeTo(data);
            remote.transact(code, data, reply, 0);
            reply.readException();
            final IBinder result = reply.readStrongBinder();
            return result == null ? null : () -> result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public com.google.android.gms.dynamic.d a(int value) throws RemoteException {
        return call(1, data -> data.writeInt(value));
    }

    @Override
    public com.google.android.gms.dynamic.d a(String name) throws RemoteException {
        return call(2, data -> data.writeString(name));
    }

    @Override
    public com.google.android.gms.dynamic.d b(String name) throws RemoteException {
        return call(3, data -> data.writeString(name));
    }

    @Override
    public com.google.android.gms.dynamic.d a() throws RemoteException {
        return call(4, data -> { });
    }

    @Override
    public com.google.android.gms.dynamic.d a(float value) throws RemoteException {
        return call(5, data -> data.writeFloat(value));
    }

    @Override
    public com.google.android.gms.dynamic.d a(Bitmap bitmap) throws RemoteException {
        return call(6, data -> {
            data.writeInt(bitmap == null ? 0 : 1);
            if (bitmap != null) {
                bitmap.writeToParcel(data, 0);
            }
        });
    }

    @Override
    public com.google.android.gms.dynamic.d c(String name) throws RemoteException {
        return call(7, data -> data.writeString(name));
    }
}
