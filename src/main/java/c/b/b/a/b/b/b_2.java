package c.b.b.a.b.b;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class b_2 extends Binder implements IInterface {
    /**
     * Registers this binder as the local interface for the descriptor, so a same-process
     * queryLocalInterface with that descriptor returns it.
     */
    public b_2(String str) {
        attachInterface(this, str);
    }

    public IBinder asBinder() {
        return this;
    }
}
