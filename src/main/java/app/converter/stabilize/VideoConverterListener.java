/*
 * Binder contract that carries conversion progress, completion and errors back to a client. The
 * service side holds a Proxy that calls the client's Stub. The codes are 1 for onComplete, 2 for
 * onProgress and 3 for onError. This mapping differs from the order the methods are declared in,
 * so the Stub's branches and the Proxy's transact calls must be kept in agreement. Each call
 * carries the interface token and one value, either a string or an int.
 */
package app.converter.stabilize;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VideoConverterListener extends IInterface {
    void onComplete(String result) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    void onProgress(int progress) throws RemoteException;

    public static abstract class Stub extends Binder implements VideoConverterListener {
        public Stub() {
            // The attached descriptor is what asInterface looks up to return this object to
            // callers in the same process.
            attachInterface(this, "com.torletro.service.IVideoConverterListener");
        }

        public static VideoConverterListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.torletro.service.IVideoConverterListener");
            // If no local object exists, or it is of another type, calls are marshalled through a
            // Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof VideoConverterListener)) {
                return new Proxy(iBinder);
            }
            return (VideoConverterListener) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 carries a string; the other two codes carry an int.
            if (code == 1) {
                data.enforceInterface("com.torletro.service.IVideoConverterListener");
                onComplete(data.readString());
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                data.enforceInterface("com.torletro.service.IVideoConverterListener");
                // Code 2 is progress, not error, and must match the code the Proxy's onProgress
                // sends.
                onProgress(data.readInt());
                reply.writeNoException();
                return true;
            } else if (code == 3) {
                data.enforceInterface("com.torletro.service.IVideoConverterListener");
                onError(data.readInt());
                reply.writeNoException();
                return true;
            } else if (code != 1598968902) {
                // Any code other than these three and the descriptor query goes to Binder's
                // default handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                // Interface descriptor query
                reply.writeString("com.torletro.service.IVideoConverterListener");
                return true;
            }
        }

        public static VideoConverterListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements VideoConverterListener {
            /**
             * This field is static, so it is shared by every Proxy of this listener; it is used
             * only when transact returns false.
             */
            public static VideoConverterListener sDefaultImpl;
            public IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onComplete(String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.torletro.service.IVideoConverterListener");
                    data.writeString(result);
                    // If transact returns false and a default implementation is set, the call runs
                    // on that implementation instead. Otherwise readException rethrows any
                    // exception the client side wrote.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onComplete(result);
                    }
                } finally {
                    // The pooled parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.torletro.service.IVideoConverterListener");
                    data.writeInt(errorCode);
                    // Code 3 is onError on the Stub side.
                    if (this.mRemote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onError(errorCode);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgress(int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.torletro.service.IVideoConverterListener");
                    data.writeInt(progress);
                    // Code 2 is onProgress on the Stub side.
                    if (this.mRemote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onProgress(progress);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
