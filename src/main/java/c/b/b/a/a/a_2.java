package c.b.b.a.a;

import android.os.IBinder;
import android.os.IInterface;

import androidx.annotation.RecentlyNonNull;

public interface a_2 extends IInterface {
    abstract class a_3 extends c.b.b.a.b.b.b_2 implements a_2 {
        public a_3() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        /**
         * A null binder gives null. A same-process binder exposing this descriptor is returned as
         * is. Any other binder is passed to d.
         */
        @RecentlyNonNull
        public static a_2 s0(@RecentlyNonNull IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (queryLocalInterface instanceof a_2) {
                return (a_2) queryLocalInterface;
            }
            return new d(iBinder);
        }
    }
}
