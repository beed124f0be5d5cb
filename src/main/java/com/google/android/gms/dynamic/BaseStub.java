package com.google.android.gms.dynamic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class BaseStub extends Binder implements IInterface {
    /**
     * Registers this binder as the local interface for the descriptor, so a same-process
     * queryLocalInterface with that descriptor returns it.
     */
    public BaseStub(String str) {
        attachInterface(this, str);
    }

    public IBinder asBinder() {
        return this;
    }
}
