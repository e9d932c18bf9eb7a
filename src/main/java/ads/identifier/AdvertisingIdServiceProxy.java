/*
 * Client-side binder proxy for the service. Each method builds a request parcel stamped with the
 * interface token, sends it under a fixed transaction code through the base class, reads one value
 * from the reply and recycles the reply. The base class recycles the request, so these methods own
 * only the reply.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdServiceProxy extends AdvertisingIdServiceProxyBase implements AdvertisingIdService {

    AdvertisingIdServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean isAdTrackingAllowed(boolean b) throws RemoteException {
        Parcel req = super.createRequestParcel();
        ParcelUtils.writeBoolean(req, true);
        // Transaction code 2; by the time the boolean is read, the base has already rethrown any
        // exception the service reported.
        Parcel svc = super.transactAndRead(2, req);
        boolean result = ParcelUtils.readBoolean(svc);
        svc.recycle();
        return result;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel req = super.createRequestParcel();
        // Transaction code 6 with an empty request body apart from the interface token.
        Parcel svc = super.transactAndRead(6, req);
        boolean result = ParcelUtils.readBoolean(svc);
        svc.recycle();
        return result;
    }

    @Override
    public final String getAdvertisingId() throws RemoteException {
        Parcel req = super.createRequestParcel();
        // Transaction code 1; the reply carries the identifier as a single string.
        Parcel svc = super.transactAndRead(1, req);
        String str = svc.readString();
        svc.recycle();
        return str;
    }
}
