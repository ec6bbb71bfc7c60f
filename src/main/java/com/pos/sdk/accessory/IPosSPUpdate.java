/*
 * Defines a Binder interface of six void calls: three each send one int, two send a listener, and
 * one sends a string. Proxy turns each call into a Parcel holding the interface token and the
 * argument, and transacts it on a remote IBinder under a numbered code. Stub, on the receiving
 * side, checks the token, reads the argument in the same order, calls its own implementation and
 * writes an empty success reply. Both sides must share DESCRIPTOR and the transaction numbers. A
 * static default implementation serves calls the remote side reports as unhandled.
 */
package com.pos.sdk.accessory;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPosSPUpdate extends IInterface {
    void setUpdateMode(int mode) throws RemoteException;

    void setNeedToVerify(int needToVerify) throws RemoteException;

    void setReboot(int reboot) throws RemoteException;

    void registerListener(IPosSPUpdateListener listener) throws RemoteException;

    void unregisterListener(IPosSPUpdateListener listener) throws RemoteException;

    void updateSpFirmware(String firmware) throws RemoteException;

    abstract class Stub extends Binder implements IPosSPUpdate {
        /**
         * Written first by every Proxy call and checked by enforceInterface in onTransact. A
         * mismatch makes the receiver throw instead of running the call, so both processes must
         * use the same string.
         */
        private static final String DESCRIPTOR = "com.pos.sdk.accessory.IPosSPUpdate";

        /**
         * Codes 1 to 6 name each call on the wire. The proxy sends these numbers and the stub
         * switches on them, so renumbering one side alone routes calls to the wrong method.
         */
        static final int TRANSACTION_setUpdateMode = 1;

        static final int TRANSACTION_setNeedToVerify = 2;

        static final int TRANSACTION_setReboot = 3;

        static final int TRANSACTION_registerListener = 4;

        static final int TRANSACTION_unregisterListener = 5;

        static final int TRANSACTION_updateSpFirmware = 6;

        /**
         * attachInterface registers this object under DESCRIPTOR. That is what lets
         * queryLocalInterface in asInterface find it when caller and stub share a process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A same-process binder yields the stub itself, so calls run
         * directly without parceling. Any other binder is wrapped in a new Proxy on each call.
         */
        public static IPosSPUpdate asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IPosSPUpdate)
                return (IPosSPUpdate) iInterface;
            return new Proxy(binder);
        }

        public static IPosSPUpdate getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The fallback can be set once. A second call after a non-null value throws. A null
         * argument returns false and leaves the slot empty, so a later call may still set it.
         */
        public static boolean setDefaultImpl(IPosSPUpdate impl) {
            if (Proxy.sDefaultImpl != null)
                throw new IllegalStateException("setDefaultImpl() called twice");
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    default:
                        return super.onTransact(code, data, reply, flags);
                    case TRANSACTION_updateSpFirmware:
                        data.enforceInterface(DESCRIPTOR);
                        updateSpFirmware(data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_unregisterListener:
                        data.enforceInterface(DESCRIPTOR);
                        // The listener arrives as a strong binder and is turned back into an
                        // interface by the listener's own asInterface.
                        unregisterListener(IPosSPUpdateListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_registerListener:
                        data.enforceInterface(DESCRIPTOR);
                        registerListener(IPosSPUpdateListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setReboot:
                        data.enforceInterface(DESCRIPTOR);
                        setReboot(data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setNeedToVerify:
                        data.enforceInterface(DESCRIPTOR);
                        setNeedToVerify(data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setUpdateMode:
                        data.enforceInterface(DESCRIPTOR);
                        setUpdateMode(data.readInt());
                        reply.writeNoException();
                        return true;
                }
            }
            // Reached only for INTERFACE_TRANSACTION, which asks for the descriptor.
            reply.writeString(DESCRIPTOR);
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side. Every method obtains two Parcels, writes the token and one argument,
         * transacts synchronously and recycles both Parcels in finally.
         */
        public static class Proxy implements IPosSPUpdate {
            /**
             * Shared by all proxies. It is used only when transact reports a code as unhandled,
             * and it is set through Stub.setDefaultImpl.
             */
            public static IPosSPUpdate sDefaultImpl;

            /**
             * Every call goes through this binder. asBinder returns it so the proxy itself can be
             * sent in a Parcel.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void setUpdateMode(int mode) throws RemoteException {
                // Parcels come from a pool and must be recycled. The finally block does this on
                // every path, including when readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(mode);
                    // Flag 0 makes the call synchronous, so the reply is filled before transact
                    // returns. Only when transact returns false and a default implementation is
                    // set does the call run locally instead.
                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_setUpdateMode, data, reply, 0);
                    if (!handled && IPosSPUpdate.Stub.getDefaultImpl() != null) {
                        IPosSPUpdate.Stub.getDefaultImpl().setUpdateMode(mode);
                        return;
                    }
                    // Rethrows an exception the stub wrote into the reply; after writeNoException
                    // it returns quietly.
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setNeedToVerify(int needToVerify) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(needToVerify);
                    // Same sequence as setUpdateMode, under code 2.
                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_setNeedToVerify, data, reply, 0);
                    if (!handled && IPosSPUpdate.Stub.getDefaultImpl() != null) {
                        IPosSPUpdate.Stub.getDefaultImpl().setNeedToVerify(needToVerify);
                        return;
                    }
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setReboot(int reboot) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(reboot);
                    // Code 3; the int is read back by setReboot in onTransact.
                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_setReboot, data, reply, 0);
                    if (!handled && IPosSPUpdate.Stub.getDefaultImpl() != null) {
                        IPosSPUpdate.Stub.getDefaultImpl().setReboot(reboot);
                        return;
                    }
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerListener(IPosSPUpdateListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null listener is written as a null binder rather than failing here.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_registerListener, data, reply, 0);
                    if (!handled && IPosSPUpdate.Stub.getDefaultImpl() != null) {
                        IPosSPUpdate.Stub.getDefaultImpl().registerListener(listener);
                        return;
                    }
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterListener(IPosSPUpdateListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 5, with the listener's binder written the same way as in
                    // registerListener.
                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_unregisterListener, data, reply, 0);
                    if (!handled && IPosSPUpdate.Stub.getDefaultImpl() != null) {
                        IPosSPUpdate.Stub.getDefaultImpl().unregisterListener(listener);
                        return;
                    }
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateSpFirmware(String firmware) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // writeString accepts null, so a null firmware string is sent, and readString
                    // on the stub side gives back null.
                    data.writeString(firmware);
                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_updateSpFirmware, data, reply, 0);
                    if (!handled && IPosSPUpdate.Stub.getDefaultImpl() != null) {
                        IPosSPUpdate.Stub.getDefaultImpl().updateSpFirmware(firmware);
                        return;
                    }
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation: every method ignores its argument and asBinder returns null. It has no
     * Binder behind it and fits the local fallback slot of setDefaultImpl.
     */
    class Default implements IPosSPUpdate {
        @Override
        public void setUpdateMode(int mode) {
        }

        @Override
        public void setNeedToVerify(int needToVerify) {
        }

        @Override
        public void setReboot(int reboot) {
        }

        @Override
        public void registerListener(IPosSPUpdateListener listener) {
        }

        @Override
        public void unregisterListener(IPosSPUpdateListener listener) {
        }

        @Override
        public void updateSpFirmware(String firmware) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
