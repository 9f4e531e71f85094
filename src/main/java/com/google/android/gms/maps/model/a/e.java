/*
 * Receives calls on the d interface over Binder and turns each incoming transaction into a call on
 * the abstract methods a subclass supplies. a(IBinder) gives callers a d for a binder, and
 * onTransact unpacks the arguments, invokes the matching method and writes the returned object's
 * binder back. Callers and this class must agree on the codes: 1 is a(int), 2 a(String), 3
 * b(String), 4 a(), 5 a(float), 6 a(Bitmap) and 7 c(String).
 */
package com.google.android.gms.maps.model.a;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class e extends Binder implements d {
    /**
     * A null binder yields null instead of a wrapper.
     */
    public static d a(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
        // When the binder lives in this process, queryLocalInterface returns the object itself and
        // it is used directly; otherwise the binder is wrapped in a new f.
        return (queryLocalInterface == null || !(queryLocalInterface instanceof d)) ? new f(iBinder) : (d) queryLocalInterface;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        IBinder iBinder = null;
        com.google.android.gms.dynamic.d result;
        switch (code) {
            case 1:
                // Rejects a parcel whose interface token does not match the descriptor, so data
                // written for another interface is not read as an int.
                data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                result = a(data.readInt());
                // The no-exception header is written first because the caller reads it before the
                // binder; a null result is sent as a null binder.
                reply.writeNoException();
                if (result != null) {
                    iBinder = result.asBinder();
                }
                reply.writeStrongBinder(iBinder);
                return true;
            case 2:
                data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                result = a(data.readString());
                reply.writeNoException();
                if (result != null) {
                    iBinder = result.asBinder();
                }
                reply.writeStrongBinder(iBinder);
                return true;
            case 3:
                data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                result = b(data.readString());
                reply.writeNoException();
                if (result != null) {
                    iBinder = result.asBinder();
                }
                reply.writeStrongBinder(iBinder);
                return true;
            case 4:
                data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                result = a();
                reply.writeNoException();
                if (result != null) {
                    iBinder = result.asBinder();
                }
                reply.writeStrongBinder(iBinder);
                return true;
            case 5:
                data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                result = a(data.readFloat());
                reply.writeNoException();
                if (result != null) {
                    iBinder = result.asBinder();
                }
                reply.writeStrongBinder(iBinder);
                return true;
            case 6:
                Bitmap bitmap = null;
                data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                // A leading int of zero means the caller sent no Bitmap, so a(null) is called; any
                // other value means a Bitmap follows in the parcel.
                if (data.readInt() != 0) {
                    bitmap = Bitmap.CREATOR.createFromParcel(data);
                }
                result = a(bitmap);
                reply.writeNoException();
                if (result != null) {
                    iBinder = result.asBinder();
                }
                reply.writeStrongBinder(iBinder);
                return true;
            case 7:
                data.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                result = c(data.readString());
                reply.writeNoException();
                if (result != null) {
                    iBinder = result.asBinder();
                }
                reply.writeStrongBinder(iBinder);
                return true;
            // This is IBinder.INTERFACE_TRANSACTION, answered with the descriptor string alone and
            // no interface check.
            case 1598968902:
                reply.writeString("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                return true;
            default:
                // Unknown codes fall back to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
