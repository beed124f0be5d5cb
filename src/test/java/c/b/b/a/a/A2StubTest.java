package c.b.b.a.a;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class A2StubTest {
    @Test
    public void asInterfaceGivesNullTheLocalStubOrAProxy() {
        assertNull(a_2.a_3.s0(null));

        a_2.a_3 stub = new a_2.a_3() {
        };
        assertSame(stub, a_2.a_3.s0(stub));

        Binder remote = new Binder();
        a_2 proxy = a_2.a_3.s0(remote);
        assertTrue(proxy instanceof d);
        assertSame(remote, proxy.asBinder());
    }
}
