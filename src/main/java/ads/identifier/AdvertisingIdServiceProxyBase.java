/*
 * Shared plumbing for the binder proxy: it holds the remote IBinder, writes the interface token
 * into each new request and runs a synchronous transaction whose reply is handed back to the
 * caller.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AdvertisingIdServiceProxyBase implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected AdvertisingIdServiceProxyBase(IBinder binder, String interfaceDescriptor) {
        this.binder = binder;
        descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    protected final Parcel createRequestParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(descriptor);
        return request;
    }

    /**
     * Always recycles req. Returns the reply only after readException has rethrown any exception
     * the service wrote, and the caller must recycle it. On a RuntimeException the reply is
     * recycled here before the exception is rethrown. Flag 0 makes the call wait for the reply.
     */
    protected final Parcel transactAndRead(int transactionId, Parcel req) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(transactionId, req, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            req.recycle();
        }
    }
}
