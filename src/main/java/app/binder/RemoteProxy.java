/*
 * Client-side counterpart that wraps a remote IBinder and its interface descriptor. A caller
 * builds a request with newRequestParcel, which writes the token a stub checks. It then sends the
 * request with transactAndRead when it needs the reply, or with transactOneway when it does not.
 * Both send methods take ownership of the request parcel and recycle it.
 */
package app.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {
    public final int kind;
    public final IBinder remote;
    public final String descriptor;

    public RemoteProxy(IBinder remote, String descriptor, int kind) {
        this.kind = kind;
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        switch (kind) {
            case 0: {
                return this.remote;
            }
            case 1: {
                return this.remote;
            }
        }
        return this.remote;
    }

    public Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    /**
     * The returned reply belongs to the caller, who must recycle it. readException rethrows any
     * exception the remote side wrote into the reply. On a RuntimeException the reply is recycled
     * before rethrowing, and the data parcel is recycled in every case.
     */
    public Parcel transactAndRead(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        }
        catch (RuntimeException runtimeException) {
            reply.recycle();
            throw runtimeException;
        }
        finally {
            data.recycle();
        }
    }

    /**
     * Passes flags 0, so the call blocks until the remote returns, and readException rethrows any
     * exception the remote wrote. Both parcels are recycled first, and then any throwable, checked
     * ones included, propagates unchecked.
     */
    public void transactOneway(int code, Parcel data) {
        try {
            Parcel parcel = Parcel.obtain();
            try {
                this.remote.transact(code, data, parcel, 0);
                parcel.readException();
            }
            finally {
                data.recycle();
                parcel.recycle();
            }
        }
        catch (Throwable throwable) {
            // sneakyThrow always throws, so this outer throw is never reached; it only lets the
            // method end without a return value.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
