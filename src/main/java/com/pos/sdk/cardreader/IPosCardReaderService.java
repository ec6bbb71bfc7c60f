/*
 * Binder interface through which a client asks a card reader service which reader types it
 * supports and gets the binder of one reader by type. Stub is the service side: onTransact picks
 * the method by transaction code, reads the arguments and writes the result into the reply. Proxy
 * is the client side: it writes the interface token and arguments, calls transact, and reads the
 * result in the same order. When transact returns false, Proxy falls back to a process-wide
 * default implementation if one is set. Default answers every call with 0 or null.
 */
package com.pos.sdk.cardreader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPosCardReaderService extends IInterface {
    IBinder getCardReaderByType(int type) throws RemoteException;

    int getSupportTypes() throws RemoteException;

    abstract class Stub extends Binder implements IPosCardReaderService {
        private static final String DESCRIPTOR = "com.pos.sdk.cardreader.IPosCardReaderService";
        /**
         * These codes must match the remote side's. A different code sends calls to the wrong
         * method.
         */
        static final int TRANSACTION_getCardReaderByType = 2;
        static final int TRANSACTION_getSupportTypes = 1;

        public static IPosCardReaderService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Can be set once per process: a second call after a successful set throws, while passing
         * null before any set just returns false.
         */
        public static boolean setDefaultImpl(IPosCardReaderService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A caller in the same process gets the Stub object itself, with no parceling. Any other
         * binder is wrapped in a Proxy, and a null binder gives null.
         */
        public static IPosCardReaderService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IPosCardReaderService)) {
                return new Proxy(binder);
            }
            return (IPosCardReaderService) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * enforceInterface checks the token the Proxy wrote first and throws on a different
         * descriptor, before the method runs.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getSupportTypes) {
                data.enforceInterface(DESCRIPTOR);
                int supportTypes = getSupportTypes();
                reply.writeNoException();
                reply.writeInt(supportTypes);
                return true;
            } else if (code == TRANSACTION_getCardReaderByType) {
                data.enforceInterface(DESCRIPTOR);
                IBinder cardReaderByType = getCardReaderByType(data.readInt());
                reply.writeNoException();
                reply.writeStrongBinder(cardReaderByType);
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        public static class Proxy implements IPosCardReaderService {
            /**
             * Used only when transact returns false, which in the Binder API means the remote side
             * did not handle the code.
             */
            public static IPosCardReaderService sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public int getSupportTypes() throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // When transact succeeds, readException first rethrows any exception the
                    // service wrote, and the int follows in the order onTransact wrote them.
                    if (this.mRemote.transact(Stub.TRANSACTION_getSupportTypes, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                    } else {
                        result = getDefaultImpl().getSupportTypes();
                    }
                    return result;
                } finally {
                    // The parcels come from a pool and are returned to it even when the call
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder getCardReaderByType(int type) throws RemoteException {
                IBinder result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The type is written after the token, matching the readInt that onTransact
                    // does after enforceInterface.
                    data.writeInt(type);
                    if (this.mRemote.transact(Stub.TRANSACTION_getCardReaderByType, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readStrongBinder();
                    } else {
                        result = getDefaultImpl().getCardReaderByType(type);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Returns 0 for the supported types and null for every binder, including its own asBinder.
     */
    class Default implements IPosCardReaderService {
        public Default() {
        }

        public int getSupportTypes() {
            return 0;
        }

        public IBinder getCardReaderByType(int type) {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
