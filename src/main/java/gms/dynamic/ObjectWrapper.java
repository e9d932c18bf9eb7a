/*
 * Binder interface glue for the IObjectWrapper descriptor: the stub base class registers the
 * descriptor, and asInterface gives callers either the local implementation or a proxy.
 */
package gms.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import v7.BinderStub;

public interface ObjectWrapper extends IInterface
{
    abstract class ObjectWrapperStub
            extends BinderStub implements ObjectWrapper
    {
        public ObjectWrapperStub()
        {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static ObjectWrapper asInterface(IBinder binder)
        {
            if (binder == null) return null;

            // A binder from the same process returns its local object here; any other binder is
            // wrapped in a proxy.
            IInterface iface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");

            if ((iface instanceof ObjectWrapper))
                return (ObjectWrapper) iface;
            return new ObjectWrapperProxy(binder);
        }
    }
}
