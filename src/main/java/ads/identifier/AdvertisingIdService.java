/*
 * Binder-facing contract for reading an advertising identifier and two ad-tracking flags; every
 * call may throw RemoteException.
 */
package ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {

    boolean isAdTrackingAllowed(boolean flag) throws RemoteException;

    boolean isLimitAdTrackingEnabled() throws RemoteException;

    String getAdvertisingId() throws RemoteException;
}
