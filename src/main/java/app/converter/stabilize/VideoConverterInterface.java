/*
 * Defines the binder contract for the converter service and both of its ends. Stub runs on the
 * service side. Its onTransact checks the interface token, reads an optional ConverterRequest and
 * a listener binder, then calls the matching method. Proxy runs on the client side and writes the
 * same fields in the same order before calling transact. asInterface picks the end: a matching
 * object in the same process is returned directly, and any other binder is wrapped in a Proxy.
 */
package app.converter.stabilize;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.converter.stabilize.model.ConverterRequest;

/**
 * Binder interface for the converter service. The transaction codes are 1 transcodeMedia, 2
 * convertVideo, 3 stabilizeVideo and 4 cancel. Stub and Proxy must agree on these codes and on
 * the descriptor string.
 */
public interface VideoConverterInterface extends IInterface {
    void cancel() throws RemoteException;

    /**
     * The request can arrive as null, because a null request is sent as a 0 flag with no fields.
     */
    void convertVideo(ConverterRequest converterRequest, VideoConverterListener videoConverterListener) throws RemoteException;

    void stabilizeVideo(ConverterRequest converterRequest, VideoConverterListener videoConverterListener) throws RemoteException;

    void transcodeMedia(ConverterRequest converterRequest, VideoConverterListener videoConverterListener) throws RemoteException;

    public static abstract class Stub extends Binder implements VideoConverterInterface {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process, which skips parceling.
            attachInterface(this, "com.torletro.service.IVideoConverter");
        }

        public static VideoConverterInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.torletro.service.IVideoConverter");
            // If no local object exists, or it is of another type, calls are marshalled through a
            // Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof VideoConverterInterface)) {
                return new Proxy(iBinder);
            }
            return (VideoConverterInterface) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This stays null when the sender wrote a 0 presence flag.
            ConverterRequest converterRequest = null;
            if (code != 1) {
                if (code != 2) {
                    if (code == 3) {
                        // enforceInterface throws SecurityException when the caller's token does
                        // not match this descriptor.
                        data.enforceInterface("com.torletro.service.IVideoConverter");
                        // A nonzero flag means the ConverterRequest fields follow in the parcel.
                        if (data.readInt() != 0) {
                            converterRequest = ConverterRequest.CREATOR.createFromParcel(data);
                        }
                        // The listener binder is read after the request; this order must match the
                        // order the Proxy writes.
                        stabilizeVideo(converterRequest, VideoConverterListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    } else if (code == 4) {
                        data.enforceInterface("com.torletro.service.IVideoConverter");
                        // Code 4 carries only the interface token and no arguments.
                        cancel();
                        reply.writeNoException();
                        return true;
                    } else if (code != 1598968902) {
                        // Any code other than the four methods and the descriptor query goes to
                        // Binder's default handling.
                        return super.onTransact(code, data, reply, flags);
                    } else {
                        // Interface descriptor query
                        reply.writeString("com.torletro.service.IVideoConverter");
                        return true;
                    }
                } else {
                    data.enforceInterface("com.torletro.service.IVideoConverter");
                    if (data.readInt() != 0) {
                        converterRequest = ConverterRequest.CREATOR.createFromParcel(data);
                    }
                    convertVideo(converterRequest, VideoConverterListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
            } else {
                data.enforceInterface("com.torletro.service.IVideoConverter");
                if (data.readInt() != 0) {
                    converterRequest = ConverterRequest.CREATOR.createFromParcel(data);
                }
                transcodeMedia(converterRequest, VideoConverterListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
        }

        /**
         * Returns the static fallback the Proxy uses when transact reports that the code was not
         * handled.
         */
        public static VideoConverterInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements VideoConverterInterface {
            /**
             * This field is static, so it is shared by every Proxy of this interface; it stays
             * null unless something assigns it.
             */
            public static VideoConverterInterface sDefaultImpl;
            public IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void cancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.torletro.service.IVideoConverter");
                    // If transact returns false and a default implementation is set, the call runs
                    // on that implementation instead. Otherwise readException rethrows any
                    // exception the remote side wrote.
                    if (this.mRemote.transact(4, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().cancel();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void convertVideo(ConverterRequest converterRequest, VideoConverterListener videoConverterListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.torletro.service.IVideoConverter");
                    // A request is written as flag 1 followed by its fields, and a null request as
                    // a lone 0; the Stub reads it back with readInt.
                    if (converterRequest != null) {
                        data.writeInt(1);
                        converterRequest.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null listener is sent as a null binder, which Stub.asInterface turns back
                    // into null.
                    data.writeStrongBinder(videoConverterListener != null ? videoConverterListener.asBinder() : null);
                    if (this.mRemote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().convertVideo(converterRequest, videoConverterListener);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stabilizeVideo(ConverterRequest converterRequest, VideoConverterListener videoConverterListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.torletro.service.IVideoConverter");
                    if (converterRequest != null) {
                        data.writeInt(1);
                        converterRequest.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(videoConverterListener != null ? videoConverterListener.asBinder() : null);
                    // Code 3 must match the branch the Stub routes to stabilizeVideo.
                    if (this.mRemote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().stabilizeVideo(converterRequest, videoConverterListener);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void transcodeMedia(ConverterRequest converterRequest, VideoConverterListener videoConverterListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.torletro.service.IVideoConverter");
                    if (converterRequest != null) {
                        data.writeInt(1);
                        converterRequest.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(videoConverterListener != null ? videoConverterListener.asBinder() : null);
                    // Code 1 maps to transcodeMedia on the Stub side.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().transcodeMedia(converterRequest, videoConverterListener);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
