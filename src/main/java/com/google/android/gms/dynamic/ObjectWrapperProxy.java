package com.google.android.gms.dynamic;

import android.os.IBinder;

/**
 * Wraps a binder from another process as an IObjectWrapper.
 */
public final class ObjectWrapperProxy implements IObjectWrapper {
    private final IBinder remote;

    ObjectWrapperProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    public IBinder asBinder() {
        return this.remote;
    }
}
