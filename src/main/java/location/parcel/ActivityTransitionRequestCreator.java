/*
 * Rebuilds an ActivityTransitionRequest from a Parcel by looping over tagged entries up to the
 * bound from SafeParcelReader.M. Each known field id is routed to one of the four constructor
 * arguments.
 */
package location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;

import java.util.ArrayList;

import d7.SafeParcelReader;

public final class ActivityTransitionRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.M(parcel);
        // Any field not present stays null and is passed to the constructor as null. A repeated id
        // replaces the earlier value.
        String tag = null;
        ArrayList transitions = null;
        ArrayList clientIdentities = null;
        String attributionTag = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.D(parcel);
            int fieldId = SafeParcelReader.w(header);
            // Field 1 is the ActivityTransition list and 2 the tag. Field 3 is the ClientIdentity
            // list and 4 the attribution tag. Both lists are read with their element types'
            // CREATOR, and other ids go to SafeParcelReader.L.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            SafeParcelReader.L(parcel, header);
                        } else {
                            attributionTag = SafeParcelReader.q(parcel, header);
                        }
                    } else {
                        clientIdentities = SafeParcelReader.u(parcel, header, ClientIdentity.CREATOR);
                    }
                } else {
                    tag = SafeParcelReader.q(parcel, header);
                }
            } else {
                transitions = SafeParcelReader.u(parcel, header, ActivityTransition.CREATOR);
            }
        }
        SafeParcelReader.v(parcel, end);
        // The argument order puts transitions before tag, even though both come from separate
        // field ids.
        return new ActivityTransitionRequest(transitions, tag, clientIdentities, attributionTag);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ActivityTransitionRequest[size];
    }
}
