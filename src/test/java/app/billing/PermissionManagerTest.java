/*
 * Drives PermissionManager through two request rounds on a built-but-not-created TestActivity.
 * Each request is answered by hand through Activity.dispatchRequestPermissionsResult, which is the
 * path a system answer takes. The test checks that a request clears only its own flag. An answer
 * sets that flag back to true whether the permission was granted or refused, and leaves the other
 * flags alone.
 */
package app.billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    /** Checks what was asked for, then answers it the way the system does, through the activity. */
    private static void answer(TestActivity activity, String[] asked, int... results) {
        // Idling the main looper first runs any posted work, so the request has reached the
        // activity before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        // The recorded request holds the permission names and the request code; both are echoed
        // back so the activity routes the answer as it would a real one.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(asked, request.requestedPermissions);
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // dispatchRequestPermissionsResult is not public, so it is called by reflection; it
        // unpacks the names and results extras and passes them on with the request code.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, data));
    }

    @Test
    public void eachAnswerReleasesOnlyItsOwnWaitWhetherGrantedOrRefused() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).get();
        PermissionManager permissions = new PermissionManager(activity);
        // Sets the activity's permissions field to this manager, so the answer the activity
        // receives reaches the object the test inspects.
        ReflectionHelpers.setField(activity, "permissions", permissions);

        permissions.requestStorage(activity);
        assertFalse(permissions.storageGranted);
        // Both storage permissions are refused, yet storageGranted is expected to become true: the
        // flag marks the wait as over, not the grant.
        answer(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        assertTrue(permissions.storageGranted);
        assertFalse(permissions.cameraGranted);

        permissions.requestMicrophone(activity);
        assertFalse(permissions.microphoneGranted);
        // A granted microphone answer must leave the camera and notification flags still false.
        answer(activity, new String[]{Manifest.permission.RECORD_AUDIO}, PackageManager.PERMISSION_GRANTED);
        assertTrue(permissions.microphoneGranted);
        assertFalse(permissions.cameraGranted);
        assertFalse(permissions.notificationsGranted);
    }
}
