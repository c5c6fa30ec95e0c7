/*
 * Declares the download service's remote calls and carries them across a binder. A caller gets an
 * IDownloadService from asInterface: in the service's own process that is the Stub itself,
 * elsewhere a Proxy that packs each call into a Parcel, sends it under a code taken from the
 * method's place in METHODS, and unpacks the boxed result. Stub.onTransact turns that code back
 * into a method, reads the arguments in the order the Proxy wrote them, calls the implementation
 * and writes the result. Adding a method means keeping its place in METHODS, its case in
 * onTransact and its Proxy index in step.
 */
package com.lenovo.music.business.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of DownloadService. The client (DownloadProxyIpc) calls the methods below;
 * DownloadServiceStub maps them onto the service's own calls (startSync, moveToNext, endSync and
 * the five-argument addDownload).
 */
public interface IDownloadService extends IInterface {
    /** Removes the download of the music (the list's delete). */
    void deleteDownload(long musicId, String bitRate) throws RemoteException;

    /**
     * In DownloadServiceStub this becomes stopDownload with the same music id and bit rate.
     */
    void pauseDownload(long musicId, String bitRate) throws RemoteException;

    void resumeDownload(long musicId, String bitRate) throws RemoteException;

    /**
     * Returns the id that hasNext, remove and the getters below take; DownloadServiceStub answers
     * it with startSync.
     */
    int newSyncId() throws RemoteException;

    /**
     * DownloadServiceStub passes this to moveToNext with the same id and returns its answer.
     */
    boolean hasNext(int syncId) throws RemoteException;

    void remove(int syncId) throws RemoteException;

    long getMusicId(int syncId) throws RemoteException;

    int getState(int syncId) throws RemoteException;

    String getTitle(int syncId) throws RemoteException;

    String getArtist(int syncId) throws RemoteException;

    /**
     * Byte counts travel as int, so a value above Integer.MAX_VALUE cannot be carried.
     */
    int getCurrentBytes(int syncId) throws RemoteException;

    int getTotalBytes(int syncId) throws RemoteException;

    String getBitRate(int syncId) throws RemoteException;

    /**
     * The binder side. Each call arrives as a transaction whose code is the method's place in
     * METHODS; the arguments and the result travel as Parcel values.
     */
    abstract class Stub extends Binder implements IDownloadService {
        /**
         * Written as the interface token by every Proxy call and checked by onTransact; it is also
         * the key under which the Stub registers itself for queryLocalInterface.
         */
        static final String DESCRIPTOR = "com.lenovo.music.business.service.IDownloadService";
        /**
         * The order is the wire protocol: a method's index plus FIRST_CALL_TRANSACTION is its
         * transaction code, so getState (index 7) travels as FIRST_CALL_TRANSACTION + 7. The
         * switch in onTransact and the indexes in Proxy follow the same order.
         */
        static final String[] METHODS = {"deleteDownload", "pauseDownload", "resumeDownload",
                "newSyncId", "hasNext", "remove", "getMusicId", "getState", "getTitle",
                "getArtist", "getCurrentBytes", "getTotalBytes", "getBitRate"};

        public Stub() {
            // Registers this object under DESCRIPTOR, so that asInterface in the same process
            // finds it and skips the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadService asInterface(IBinder obj) {
            // A null binder gives a null interface rather than a Proxy.
            if (obj == null) {
                return null;
            }
            // In the service's own process this returns the Stub, and calls then run directly
            // without parcels. In any other process it returns null and a Proxy is built.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDownloadService) {
                return (IDownloadService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Turns the code back into a METHODS index. Codes below FIRST_CALL_TRANSACTION or past
            // the last method, such as the binder's own interface query, go to Binder's handling.
            int index = code - FIRST_CALL_TRANSACTION;
            if (index < 0 || index >= METHODS.length) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token is not DESCRIPTOR, before any
            // argument is read.
            data.enforceInterface(DESCRIPTOR);
            // Stays null for the methods with no result, so the reply then carries a null value
            // that the Proxy discards.
            Object result = null;
            switch (index) {
                // Arguments are read in the order Proxy.call wrote them: the music id as a long,
                // then the bit rate as a string.
                case 0: deleteDownload(data.readLong(), data.readString()); break;
                case 1: pauseDownload(data.readLong(), data.readString()); break;
                case 2: resumeDownload(data.readLong(), data.readString()); break;
                case 3: result = newSyncId(); break;
                case 4: result = hasNext(data.readInt()); break;
                case 5: remove(data.readInt()); break;
                case 6: result = getMusicId(data.readInt()); break;
                case 7: result = getState(data.readInt()); break;
                case 8: result = getTitle(data.readInt()); break;
                case 9: result = getArtist(data.readInt()); break;
                case 10: result = getCurrentBytes(data.readInt()); break;
                case 11: result = getTotalBytes(data.readInt()); break;
                // The range check above leaves only index 12 for this branch, which is getBitRate.
                default: result = getBitRate(data.readInt()); break;
            }
            reply.writeNoException();
            // writeValue tags the boxed result with its type, so Proxy's readValue gets back an
            // Integer, Boolean, Long or String that its cast unboxes.
            reply.writeValue(result);
            return true;
        }

        private static class Proxy implements IDownloadService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends one call: the token, then each argument written according to its runtime type,
             * then blocks for the reply.
             */
            private Object call(int index, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (Object arg : args) {
                        // Boxed long and int parameters are written as long and int. Everything
                        // else, including a null bit rate, goes through writeString, which matches
                        // the reads in onTransact.
                        if (arg instanceof Long) {
                            data.writeLong((Long) arg);
                        } else if (arg instanceof Integer) {
                            data.writeInt((Integer) arg);
                        } else {
                            data.writeString((String) arg);
                        }
                    }
                    // Flags 0 make this a two-way call that waits until the other side's
                    // onTransact returns.
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    // Rethrows an exception the service side wrote into the reply; otherwise the
                    // reply's value is read next.
                    reply.readException();
                    return reply.readValue(getClass().getClassLoader());
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void deleteDownload(long musicId, String bitRate) throws RemoteException {
                call(0, musicId, bitRate);
            }

            public void pauseDownload(long musicId, String bitRate) throws RemoteException {
                call(1, musicId, bitRate);
            }

            public void resumeDownload(long musicId, String bitRate) throws RemoteException {
                call(2, musicId, bitRate);
            }

            public int newSyncId() throws RemoteException {
                return (Integer) call(3);
            }

            public boolean hasNext(int syncId) throws RemoteException {
                return (Boolean) call(4, syncId);
            }

            public void remove(int syncId) throws RemoteException {
                call(5, syncId);
            }

            public long getMusicId(int syncId) throws RemoteException {
                return (Long) call(6, syncId);
            }

            public int getState(int syncId) throws RemoteException {
                return (Integer) call(7, syncId);
            }

            public String getTitle(int syncId) throws RemoteException {
                return (String) call(8, syncId);
            }

            public String getArtist(int syncId) throws RemoteException {
                return (String) call(9, syncId);
            }

            public int getCurrentBytes(int syncId) throws RemoteException {
                return (Integer) call(10, syncId);
            }

            public int getTotalBytes(int syncId) throws RemoteException {
                return (Integer) call(11, syncId);
            }

            public String getBitRate(int syncId) throws RemoteException {
                return (String) call(12, syncId);
            }
        }
    }

    /**
     * What DownloadService implements: its own calls, onto which the client's calls are mapped.
     */
    abstract class DownloadServiceStub extends Stub {
        public abstract void addDownload(long musicId, boolean isHD, String title, String artist,
                String bitRate) throws RemoteException;

        public abstract void stopDownload(long musicId, String bitRate) throws RemoteException;

        public abstract void stopDownloadById(long musicId, String bitRate)
                throws RemoteException;

        public abstract void deleteDownload(long musicId, String bitRate) throws RemoteException;

        public abstract int startSync();

        public abstract boolean moveToNext(int syncId);

        public abstract void endSync(int syncId);

        public abstract boolean isHd(int syncId);

        @Override
        public void pauseDownload(long musicId, String bitRate) throws RemoteException {
            // A pause reaches the service as stopDownload with the same arguments. resumeDownload
            // and the getters are left for the service itself to implement.
            stopDownload(musicId, bitRate);
        }

        @Override
        public int newSyncId() {
            // Each remote newSyncId starts a new sync through startSync. The client then passes
            // that id to hasNext, remove and the getters.
            return startSync();
        }

        @Override
        public boolean hasNext(int syncId) {
            // The boolean from moveToNext is returned unchanged and sent back in the reply.
            return moveToNext(syncId);
        }

        @Override
        public void remove(int syncId) {
            endSync(syncId);
        }
    }
}
