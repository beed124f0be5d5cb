/*
 * Records the device screen, with microphone audio, into a timestamped MP4 file. requestStart
 * either asks for the screen-capture permission or, when a permission Intent has already been
 * stored through setProjectionIntent, calls startRecording. startRecording obtains a
 * MediaProjection, rebuilds the MediaRecorder in prepare, mirrors the screen onto the recorder's
 * surface through a VirtualDisplay, and then starts. stopRecording and releaseResources tear these
 * down, and finishOutput deletes an empty output file and has the media scanner index the path.
 * The context must be a BaseActivity, whose display metrics, projection manager and capture and
 * credit methods are used throughout.
 */
package app.screen.recording;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import app.billing.FileController;
import app.core.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenRecorder {
    private Context context;
    private String fileName;
    private String outputPath;
    private String outputDir;
    private boolean recording = false;
    private MediaRecorder recorder;
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    /**
     * Static, so it is shared by every instance and kept across recordings; once it is set,
     * requestStart skips the permission screen.
     */
    private static Intent projectionIntent;
    private File recordingsDir;

    public ScreenRecorder(Context context) {
        this.context = context;
        // prepare stops, releases and replaces this recorder before it is configured.
        recorder = new MediaRecorder();
    }

    private VirtualDisplay createDisplay() {
        // Size and density come from the activity's display metrics, the same values prepare uses
        // for the video size.
        int density = ((BaseActivity) context).displayMetrics.densityDpi;
        int flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR;

        int width = ((BaseActivity) context).displayMetrics.widthPixels;
        int height = ((BaseActivity) context).displayMetrics.heightPixels;
        Log.e("RECORDER", "Getting virtual display: width: " + width + ", height: " + height);
        VirtualDisplay virtualDisplay = null;
        try {
            // Frames go straight into the recorder's input surface, which MediaRecorder offers
            // only after a successful prepare with a SURFACE video source; otherwise the exception
            // is printed and null is returned.
            virtualDisplay = projection.createVirtualDisplay(getClass().getSimpleName(), width,
                    height, density, flags, recorder.getSurface(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return virtualDisplay;
    }

    public static void setProjectionIntent(Intent data) {
        ScreenRecorder.projectionIntent = data;
    }

    public void finishOutput() {
        try {
            // When outputPath is still null, new File throws, and the catch skips the size check.
            File videoFile = new File(outputPath);
            Log.d("RECORDER", "Filepath: " + outputPath + ", File size: " + videoFile.length());
            // A zero-length file means nothing was written, so it is removed.
            if (videoFile.length() == 0) {
                videoFile.delete();
            }
        } catch (Exception ignored) {

        }
        if (outputPath != null) {
            try {
                MediaScannerConnection.scanFile(context, new String[]{outputPath}, new String[]{"video/mp4"}, null);
            } catch (Exception ignored) {

            }
        }
    }

    public void releaseResources() {
        if (recorder != null) {
            try {
                Log.e("RECORDER", "stopping media recorder");
                // Each step has its own try, so a failing stop, as when no data was recorded, does
                // not skip reset and release.
                recorder.stop();

            } catch (Exception ignored) {

            }

            try {
                Log.e("RECORDER", "resetting media recorder");
                recorder.reset();
            } catch (Exception ignored) {

            }

            try {
                Log.e("RECORDER", "releasing media recorder");
                recorder.release();
            } catch (Exception ignored) {

            }

        }

        if (virtualDisplay != null) {
            try {
                Log.e("RECORDER", "releasing virtual display");
                virtualDisplay.release();
            } catch (Exception ignored) {

            }
        }

        // The projection is stopped last, after the recorder and display that draw from it.
        stopProjection();
    }

    public void stopProjection() {
        if (projection != null) {
            Log.e("RECORDER", "Destroying media projection");
            projection.stop();
            projection = null;
        }
    }

    public String createFileName() {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return sdf.format(now);
    }

    public String getFilePath() {
        return outputPath;
    }

    /**
     * Gives 0 when there is no recorder.
     */
    public int getMaxAmplitude() {
        int maxAmplitude = 0;
        if (recorder != null) {
            maxAmplitude = recorder.getMaxAmplitude();
        }
        return maxAmplitude;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Ignores resultCode and data, because startRecording reads only the static projectionIntent.
     * Any failure, including no stored Intent, is printed and swallowed.
     */
    public void onActivityResult(int resultCode, Intent data) {
        try {
            Log.e("RECORDER", "setting media project from activity result");
            startRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears the old recorder down and nulls it first, since a MediaRecorder cannot be reconfigured
     * once prepared or started. recorder stays null when the storage or directory checks fail.
     */
    public void prepare() {
        if (recorder != null) {
            try {
                Log.e("RECORDER", "Prepare: stopping media recorder");
                recorder.stop();
            } catch (Exception ignored) {

            }

            try {
                Log.e("RECORDER", "Prepare: resetting media recorder");
                recorder.reset();
            } catch (Exception ignored) {

            }

            try {
                Log.e("RECORDER", "Prepare: releasing media recorder");
                recorder.release();
            } catch (Exception ignored) {

            }

            recorder = null;
        }
        Log.e("RECORDER", "Preparing recording");

        ((BaseActivity) context).getSettings();

        outputDir = FileController.screenRecordingsDir;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            recordingsDir = new File(outputDir);

            boolean dirOk = true;

            if (!recordingsDir.exists()) {
                // mkdir creates only the last path element, so the parent directories must already
                // exist.
                dirOk = recordingsDir.mkdir();
            }
            if (dirOk) {
                fileName = createFileName() + ".mp4";
                outputPath = outputDir + File.separator + fileName;

                int width = ((BaseActivity) context).displayMetrics.widthPixels;
                int height = ((BaseActivity) context).displayMetrics.heightPixels;
                recorder = new MediaRecorder();
                // MediaRecorder needs the sources before the output format, and the format before
                // the encoders, size, frame rate and output file; another order throws
                // IllegalStateException.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

                // Two bits per pixel per second: a 1080 x 1920 screen gives 1080 * 1920 * 2 =
                // 4,147,200 bits/s.
                int bitRate = width * height * 2;

                recorder.setVideoEncodingBitRate(bitRate);

                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                recorder.setVideoSize(width, height);
                recorder.setVideoFrameRate(30);
                Log.e("RECORDER", "Filepath: " + outputPath);
                recorder.setOutputFile(outputPath);
                try {
                    recorder.prepare();
                    // The one-second pause blocks the calling thread. A failed prepare is only
                    // printed, which leaves startRecording's start call to fail.
                    Thread.sleep(1000);
                    Log.e("RECORDING", "Prepared");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(context, "Failed to create Recordings directory", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "Failed to get External Storage", Toast.LENGTH_SHORT).show();
        }
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void startRecording() {
        // -1 is Activity.RESULT_OK. A clone is passed, so the stored Intent itself stays for later
        // recordings.
        projection = ((BaseActivity) context).projectionManager.getMediaProjection(-1, (Intent) projectionIntent.clone());

        // The projection must exist before createDisplay, and prepare must run first so that the
        // recorder's surface exists.
        prepare();
        // A display left from an earlier run is kept as it is and is not pointed at the new
        // recorder's surface.
        if (virtualDisplay == null) {
            Log.e("RECORDER", "setting up null virtual display in activity result");
            virtualDisplay = createDisplay();
        }

        Log.e("RECORDER", "starting recording from activity result");
        try {
            recorder.start();
        } catch (RuntimeException e) {
            // A recorder that could not be made or prepared does not start: the display and
            // projection are given back before the caller hears of it.
            stopRecording();
            throw e;
        }

        ((BaseActivity) context).setCapturing(true);
        recording = true;
        // Non-premium users are charged 3 credits, and only once the recorder has actually
        // started.
        if (!((BaseActivity) context).isPremium()) {
            ((BaseActivity) context).spendCredits(3);
        }
    }

    public void requestStart() {
        try {
            if (projectionIntent == null) {
                // 22 is the request code for the screen capture permission result
                ((BaseActivity) context).startActivityForResult(((BaseActivity) context).projectionManager.createScreenCaptureIntent(), 22);
            } else {
                startRecording();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        // The flags are cleared before the teardown steps, any of which may fail silently.
        recording = false;
        ((BaseActivity) context).setCapturing(false);
        Log.e("RECORDER", "stopping recording");
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception ignored) {

            }

            try {
                // The recorder is reset but not released; the next prepare releases and replaces
                // it.
                recorder.reset();
            } catch (Exception ignored) {

            }
        }
        Log.e("RECORDER", "Done");

        if (outputPath != null) {
            try {
                MediaScannerConnection.scanFile(context, new String[]{outputPath}, new String[]{"video/mp4"}, null);
            } catch (Exception ignored) {

            }
        }
        // The projection is stopped before the display is released, and the display field is
        // nulled so the next startRecording creates a fresh one.
        stopProjection();
        if (virtualDisplay == null) {
            //noinspection UnnecessaryReturnStatement
            return;
        } else {
            try {
                virtualDisplay.release();
            } catch (Exception ignored) {

            }
            virtualDisplay = null;
        }
    }

    /**
     * getFrameAtTime with no time lets the retriever pick a representative frame. Null is returned
     * when the path cannot be opened or read, and the retriever is released in every case.
     */
    public static Bitmap getFrameFromVideo(String videoPath) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException ex) {
                // Ignore failures while cleaning up.
            }
        }
        return null;
    }
}
