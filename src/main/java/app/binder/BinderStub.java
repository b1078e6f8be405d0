/*
 * Server-side base for a Binder interface. The constructor registers the instance as the local
 * interface for its descriptor. onTransact then routes each incoming call to one of three subclass
 * hooks, chosen by the type fixed at construction: type 0 goes to handleRequest, type 1 to
 * handleExtra, and any other value to handleOneway. In every branch, a code in the user range must
 * carry the matching interface token, while higher codes are first offered to Binder's own
 * onTransact.
 */
package app.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {
    /**
     * Selects the hook onTransact uses; it is final, so a stub's routing never changes after
     * construction.
     */
    public final int type;

    public BinderStub(String descriptor, int type) {
        super();
        this.type = type;
        // attachInterface makes queryLocalInterface on this Binder return this object for the
        // descriptor, so in-process callers get the stub itself.
        this.attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    /**
     * Returns false, meaning unhandled, so a type-1 stub that does not override this rejects every
     * user-range code.
     */
    public boolean handleExtra(int code, Parcel data, Parcel reply) {
        return false;
    }

    public abstract boolean handleOneway(int code, Parcel data);

    public abstract boolean handleRequest(int code, Parcel data, Parcel reply);

    // Codes above LAST_CALL_TRANSACTION are system transactions handled by Binder itself
    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (this.type) {
            case 0: {
                // A system code that Binder does not handle still reaches the handler, without any
                // interface check.
                if (code > IBinder.LAST_CALL_TRANSACTION) {
                    if (super.onTransact(code, data, reply, flags)) return true;
                } else {
                    // enforceInterface throws SecurityException when the parcel's token does not
                    // match this descriptor, so a mismatched caller never reaches handleRequest.
                    data.enforceInterface(this.getInterfaceDescriptor());
                }
                return this.handleRequest(code, data, reply);
            }
            case 1: {
                if (code > IBinder.LAST_CALL_TRANSACTION) {
                    if (super.onTransact(code, data, reply, flags)) return true;
                } else {
                    data.enforceInterface(this.getInterfaceDescriptor());
                }
                return this.handleExtra(code, data, reply);
            }
        }
        // Reached for any type other than 0 or 1.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) return true;
        } else {
            data.enforceInterface(this.getInterfaceDescriptor());
        }
        // The reply parcel is not passed on, so this path writes nothing back to the caller.
        return this.handleOneway(code, data);
    }
}
