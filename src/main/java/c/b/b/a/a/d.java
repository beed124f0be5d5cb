package c.b.b.a.a;

import android.os.IBinder;

/**
 * Wraps a binder from another process as an a_2.
 */
public final class d implements a_2 {
    private final IBinder a;

    d(IBinder iBinder) {
        this.a = iBinder;
    }

    public IBinder asBinder() {
        return this.a;
    }
}
