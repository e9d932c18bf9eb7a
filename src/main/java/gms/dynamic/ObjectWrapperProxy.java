/*
 * Wrapper that asInterface returns for a binder with no local ObjectWrapper implementation.
 */
package gms.dynamic;

import android.os.IBinder;

import v7.BinderProxy;

public final class ObjectWrapperProxy extends BinderProxy implements ObjectWrapper {
    ObjectWrapperProxy(IBinder binder) {
        super(binder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
