/*
 * Checks how IObjectWrapper.Stub.asInterface picks its result from the binder it is given. Null
 * gives null, and a binder that is itself a Stub comes back unchanged. Any other binder is wrapped
 * in an ObjectWrapperProxy whose asBinder returns that same binder.
 */
package com.google.android.gms.dynamic;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectWrapperStubTest {
    @Test
    public void asInterfaceGivesNullTheLocalStubOrAProxy() {
        assertNull(IObjectWrapper.Stub.asInterface(null));

        IObjectWrapper.Stub stub = new IObjectWrapper.Stub() {
        };
        assertSame(stub, IObjectWrapper.Stub.asInterface(stub));

        Binder remote = new Binder();
        IObjectWrapper proxy = IObjectWrapper.Stub.asInterface(remote);
        assertTrue(proxy instanceof ObjectWrapperProxy);
        assertSame(remote, proxy.asBinder());
    }
}
