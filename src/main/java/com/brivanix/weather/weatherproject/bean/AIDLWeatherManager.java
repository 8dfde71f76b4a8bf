/*
 * Binder interface that lets a client, possibly in another process, fetch widget data: the current
 * conditions bean, the day and hour lists and a temperature icon code. Stub is the serving side: a
 * subclass implements the four getters, and onTransact checks the interface token, calls the
 * getter, writes a no-exception header and then the result. Proxy is the calling side: it writes
 * the token, makes a blocking transact with the matching code, rethrows any remote exception and
 * unmarshals the reply. asInterface chooses between the local object and a Proxy, and both sides
 * must agree on transaction codes and on write and read order.
 */
package com.brivanix.weather.weatherproject.bean;

import java.util.List;

public interface AIDLWeatherManager extends android.os.IInterface{

    /**
     * get weather Currently bean
     * @return
     * @throws android.os.RemoteException
     */
    WidgetNewCurrently getWeatherCurrentBean() throws android.os.RemoteException;

    /**
     * get weather day bean
     * @return
     * @throws android.os.RemoteException
     */
    List<WidgetNewDay> getWeatherDayBean() throws android.os.RemoteException;

    /**
     * get weather hour bean
     * @return
     * @throws android.os.RemoteException
     */
    List<WidgetNewHour> getWeatherHourBean() throws android.os.RemoteException;

    /**
     * get temperature icon code
     * @return
     * @throws android.os.RemoteException
     */
    String getTempIcon() throws android.os.RemoteException;


    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements AIDLWeatherManager
    {
        /**
         * Token written by Proxy and checked by Stub; if the client and server strings differ,
         * enforceInterface throws a SecurityException.
         */
        private static final String DESCRIPTOR = "com.brivanix.weather.weatherproject.bean.AIDLWeatherManager";

        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // finds it and calls skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an AIDLWeatherManager interface,
         * generating a proxy if needed.
         */
        public static AIDLWeatherManager asInterface(android.os.IBinder obj)
        {
            // A null binder yields null, not a proxy, so callers must check the result.
            if ((obj==null)) {
                return null;
            }
            // In the same process the Stub itself is returned, and calls then run directly on the
            // caller's thread.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof AIDLWeatherManager))) {
                return ((AIDLWeatherManager)iin);
            }
            // Otherwise the binder belongs to another process and every call is marshaled through
            // a Proxy.
            return new AIDLWeatherManager.Stub.Proxy(obj);
        }

        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                // Answers the framework's descriptor query without a token check.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getWeatherCurrentBean:
                {
                    data.enforceInterface(DESCRIPTOR);
                    WidgetNewCurrently _result = this.getWeatherCurrentBean();
                    // The no-exception header must come before the result because Proxy calls
                    // readException before reading anything else.
                    reply.writeNoException();
                    // Null is sent as a leading int flag, 1 followed by the parcel or 0 alone, and
                    // Proxy reads the same flag back.
                    if ((_result!=null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getWeatherDayBean:
                {
                    data.enforceInterface(DESCRIPTOR);
                    List<WidgetNewDay> _result = this.getWeatherDayBean();
                    reply.writeNoException();
                    // writeTypedList writes a null list as length -1, which createTypedArrayList
                    // on the Proxy side turns back into null.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getWeatherHourBean:
                {
                    data.enforceInterface(DESCRIPTOR);
                    List<WidgetNewHour> _result = this.getWeatherHourBean();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getTempIcon:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getTempIcon();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            // Codes not handled above fall through to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements AIDLWeatherManager
        {
            /**
             * Binder of the serving process; every call goes through it.
             */
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            /**
             * get weather Currently bean
             * @return
             * @throws android.os.RemoteException
             */
            public WidgetNewCurrently getWeatherCurrentBean() throws android.os.RemoteException
            {
                // Both parcels come from the shared pool and are recycled in finally even when
                // transact or reading throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                WidgetNewCurrently _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make a two-way call, so the calling thread blocks until the server's
                    // onTransact returns.
                    mRemote.transact(Stub.TRANSACTION_getWeatherCurrentBean, _data, _reply, 0);
                    // Rethrows any exception the server wrote in place of the no-exception header.
                    _reply.readException();
                    // Mirrors the Stub's flag: 1 means a parcel follows and is rebuilt with
                    // CREATOR, 0 means the server returned null.
                    if ((0!=_reply.readInt())) {
                        _result = WidgetNewCurrently.CREATOR.createFromParcel(_reply);
                    }
                    else {
                        _result = null;
                    }
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * get weather day bean
             * @return
             * @throws android.os.RemoteException
             */
            public List<WidgetNewDay> getWeatherDayBean() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                List<WidgetNewDay> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWeatherDayBean, _data, _reply, 0);
                    _reply.readException();
                    // Reads the list written by writeTypedList; a length of -1 gives null.
                    _result = _reply.createTypedArrayList(WidgetNewDay.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * get weather hour bean
             * @return
             * @throws android.os.RemoteException
             */
            public List<WidgetNewHour> getWeatherHourBean() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                List<WidgetNewHour> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWeatherHourBean, _data, _reply, 0);
                    _reply.readException();
                    // The hour list is read the same way, with the WidgetNewHour creator.
                    _result = _reply.createTypedArrayList(WidgetNewHour.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * get temperature icon code
             * @return
             * @throws android.os.RemoteException
             */
            public String getTempIcon() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getTempIcon, _data, _reply, 0);
                    _reply.readException();
                    // Returns whatever string the server wrote, null included.
                    _result = _reply.readString();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }
        /**
         * Codes are FIRST_CALL_TRANSACTION plus 0 to 3; renumbering on one side only would route
         * calls to the wrong getter.
         */
        static final int TRANSACTION_getWeatherCurrentBean = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getWeatherDayBean = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getWeatherHourBean = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getTempIcon = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    }
}
