package app.billing;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import app.core.BaseActivity;

/**
 * Asks for the runtime permissions, one request per group. A group's flag turns true once its
 * request has been answered, granted or refused, so LoadingScreen, which asks for the groups in
 * turn and waits on each flag, moves on either way.
 */
public class PermissionManager {
    private static final int STORAGE = 1;
    private static final int CAMERA = 2;
    private static final int MICROPHONE = 3;
    private static final int LOCATION = 4;
    private static final int PHONE = 5;
    private static final int NOTIFICATIONS = 6;

    public boolean storageGranted = false;
    public boolean cameraGranted = false;
    public boolean microphoneGranted = false;
    public boolean locationGranted = false;
    public boolean phoneGranted = false;
    public boolean notificationsGranted = false;

    public PermissionManager(BaseActivity activity) {
    }

    public void requestStorage(BaseActivity activity) {
        request(activity, STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void requestCamera(BaseActivity activity) {
        request(activity, CAMERA, Manifest.permission.CAMERA);
    }

    public void requestMicrophone(BaseActivity activity) {
        request(activity, MICROPHONE, Manifest.permission.RECORD_AUDIO);
    }

    public void requestLocation(BaseActivity activity) {
        request(activity, LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void requestPhone(BaseActivity activity) {
        request(activity, PHONE, Manifest.permission.READ_PHONE_STATE);
    }

    public void requestNotifications(BaseActivity activity) {
        request(activity, NOTIFICATIONS, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * The callers run on a worker thread, so the request is made on the UI thread. The system
     * answers at once, without asking, for permissions already granted.
     */
    private void request(final BaseActivity activity, final int requestCode, final String... permissions) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        });
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case STORAGE:
                storageGranted = true;
                break;
            case CAMERA:
                cameraGranted = true;
                break;
            case MICROPHONE:
                microphoneGranted = true;
                break;
            case LOCATION:
                locationGranted = true;
                break;
            case PHONE:
                phoneGranted = true;
                break;
            case NOTIFICATIONS:
                notificationsGranted = true;
                break;
        }
    }
}
