/*
 * Plays one recorded audio file and shows it on a game-style screen: a stored waveform image with
 * start and end markers, play, loop and reset buttons, a ten-digit position readout, a speed
 * slider on Android M and later, and live waveform and spectrum traces drawn from a Visualizer.
 * The engine calls update, which hands touch events to handleTouches once the screen is ready and
 * twenty frames have passed, and paint, which draws the background and then drawScreen.
 * startPlayback builds a fresh MediaPlayer and Visualizer, whose callbacks replace waveData and
 * fftData; drawScreen and drawWaveImage read those and the player's position each frame.
 * stopPlayback, pause, dispose and backButton tear the player down. The markers seekTouchX and
 * loopEndX are pixel offsets into the waveform panel; startPlayback turns seekTouchX into a seek,
 * and drawWaveImage stops playback once the playhead passes loopEndX in loop mode.
 */
package app.screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.billing.FileController;
import app.core.BaseActivity;
import app.core.BitmapImage;
import app.game.Assets;
import app.game.Board;
import app.game.Frame;
import app.render.Engine;
import app.render.Graphics;
import app.render.Image;
import app.render.TouchSource;
import app.screen.recording.PlaybackSpeedHelper;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AnalyserScreen extends Board {

    /**
     * Static, so every AnalyserScreen shares it. A constructor given null keeps whatever path an
     * earlier instance left behind, and backButton() clears it.
     */
    private static String filePath;

    /**
     * Formats the position in milliseconds with no trailing zeros, so 12345.0 becomes "12345";
     * showTime then places it in the digit slots.
     */
    private DecimalFormat timeFormat = new DecimalFormat("#.###");
    /**
     * Ten digit slots, filled right-aligned by showTime; slot 9 holds the last character of the
     * formatted time.
     */
    private Image digitImages[] = new Image[10];
    private boolean showDigits = true;
    private Visualizer visualizer;

    private boolean speedDragging = false;
    private ArrayList touchHistory = new ArrayList<>();
    /**
     * Pixel offsets measured from waveX + 2, the inner left edge of the waveform panel; -1 means
     * no marker is set.
     */
    private float seekTouchX = -1, loopEndX = -1;
    /**
     * Pixel offset of the current playback position inside the panel's inner width, waveWidth - 4,
     * computed by updatePlayheadX.
     */
    private int playheadX;
    private boolean loopMode = false;
    private boolean resetHeld = false;
    /**
     * Set once in the constructor; it gates the speed slider, the calls to PlaybackSpeedHelper and
     * several layout offsets.
     */
    private boolean marshmallowOrLater;
    /**
     * Counts ready frames until it reaches 20; only then does update start handling touches.
     */
    private int frameCounter = 0;
    /**
     * True only when the constructor received a path; backButton uses it to choose the screen to
     * return to.
     */
    private boolean hasFileArg = false;

    /**
     * Replaced by the Visualizer capture callbacks while playing and null until the first capture;
     * drawScreen reads both arrays every frame.
     */
    protected byte[] waveData;
    protected byte[] fftData;
    /**
     * Reusable line buffers, four floats per segment (x0, y0, x1, y1), reallocated only when they
     * are too small for the current capture.
     */
    private float[] waveLines;
    private float[] fftLines;
    /**
     * Position in milliseconds that the readout shows: the live player position while playing,
     * otherwise the start marker's time or 0.
     */
    private double playbackPosition;
    private long startTime;
    /**
     * Track length in milliseconds, taken first from the file's metadata and again from the player
     * in startPlayback.
     */
    private int duration;
    private int pixelsPerUnit;
    /**
     * Step through fftData in pairs, so each real and imaginary byte pair becomes one spectrum
     * bar.
     */
    private int sampleStep = 2;
    private boolean playing = false;
    private MediaPlayer player = null;
    /**
     * Inner drawing areas of the live waveform and spectrum panels, inset by 2 and 3 pixels so the
     * traces stay inside the panel frames.
     */
    private Rect waveRect = new Rect();
    private Rect spectrumRect = new Rect();
    private boolean seeking = false;
    private String fileName = null;
    /**
     * Set right after startPlayback's own seekTo so that the seek-complete callback clears it
     * instead of calling start a second time.
     */
    private boolean skipSeekComplete = false;
    private boolean finished = false;

    Paint labelPaint;
    Paint titlePaint;
    Paint blackLabelPaint;
    Paint bigTimePaint;
    Paint centerBlackPaint;
    Paint timePaint;
    Paint bigWhitePaint;
    Paint centerPaint;
    Paint redPaint;
    Paint trackPaint;
    Paint trackLightPaint;
    Paint greenPaint;

    private int margin;
    private int topY;
    private int panelWidth;
    private int rowHeight;
    private int waveX;
    private int waveY;
    private int waveWidth;
    private int waveHeight;
    private int playX;
    private int playY;
    private int digitsX;
    private int digitsY;
    private int digitsWidth;
    private int digitsHeight;
    private int loopX;
    private int loopY;
    private int resetButtonX;
    private int resetButtonY;
    private int speedX;
    private int speedY;
    private int actionRowY;
    private int shareButtonY;
    private int deleteX;
    private int deleteWidth;
    private int deleteHeight;
    private int shareButtonX;
    private int shareButtonWidth;
    private int shareButtonHeight;
    private float speed;
    private int waveformX;
    private int waveformY;
    private int waveformWidth;
    private int waveformHeight;
    private int spectrumX;
    private int spectrumY;
    private int spectrumWidth;
    private int spectrumHeight;
    private String imageName;
    private Bitmap thumbnail;

    /**
     * Computes the layout from top to bottom, with each row placed below the previous one, so the
     * order of these assignments matters. Example: with topY 160, rowHeight 60 and margin 20,
     * waveY is 240, and playY is 240 plus the height of centerIcon plus 10.
     */
    public AnalyserScreen(Engine engine, String filePath) {
        super(engine);
        Log.d("ANDROIDGAME", engine.hashCode() + "");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            marshmallowOrLater = true;
        }

        labelPaint = new Paint();
        labelPaint.setTextSize(30);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.WHITE);

        titlePaint = new Paint();
        titlePaint.setTextSize(45);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(Color.WHITE);

        blackLabelPaint = new Paint();
        blackLabelPaint.setTextSize(30);
        blackLabelPaint.setTextAlign(Paint.Align.LEFT);
        blackLabelPaint.setAntiAlias(true);
        blackLabelPaint.setColor(Color.BLACK);

        bigTimePaint = new Paint();
        bigTimePaint.setTextSize(80);
        bigTimePaint.setTextAlign(Paint.Align.CENTER);
        bigTimePaint.setAntiAlias(true);
        bigTimePaint.setColor(Color.BLACK);

        centerBlackPaint = new Paint();
        centerBlackPaint.setTextSize(30);
        centerBlackPaint.setTextAlign(Paint.Align.CENTER);
        centerBlackPaint.setAntiAlias(true);
        centerBlackPaint.setColor(Color.BLACK);

        timePaint = new Paint();
        timePaint.setTextSize(40);
        timePaint.setTextAlign(Paint.Align.LEFT);
        timePaint.setAntiAlias(true);
        timePaint.setColor(Color.WHITE);

        bigWhitePaint = new Paint();
        bigWhitePaint.setTextSize(100);
        bigWhitePaint.setTextAlign(Paint.Align.CENTER);
        bigWhitePaint.setAntiAlias(true);
        bigWhitePaint.setColor(Color.WHITE);

        centerPaint = new Paint();
        centerPaint.setTextSize(30);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(Color.WHITE);

        redPaint = new Paint();
        redPaint.setTextSize(30);
        redPaint.setTextAlign(Paint.Align.LEFT);
        redPaint.setAntiAlias(true);
        redPaint.setColor(Color.RED);

        trackPaint = new Paint();
        trackPaint.setColor(Color.rgb(101,67,33));

        trackLightPaint = new Paint();
        trackLightPaint.setColor(Color.rgb(151,117,83));

        greenPaint = new Paint();
        greenPaint.setColor(Color.GREEN);

        margin = 20;

        topY = 160;
        panelWidth = screenWidth - margin * 2;
        rowHeight = 60;

        waveX = margin;
        waveY = topY + rowHeight + margin;
        waveWidth = screenWidth - margin * 2;
        // The stored-waveform panel takes its height from the centerIcon asset.
        waveHeight = Assets.centerIcon.getHeight();

        playX = margin;
        playY = waveY + waveHeight + 10;

        digitsX = playX + Assets.playButton.getWidth() + 18;
        digitsY = playY;
        // Ten slots at a 35-pixel stride starting 12 pixels in, with a 20-pixel gap before slot 7
        // that leaves room for the red decimal point.
        digitsWidth = 402;
        digitsHeight = Assets.playButton.getHeight();

        loopX = digitsX + digitsWidth + 18;
        loopY = digitsY;

        resetButtonX = loopX + Assets.loopButton.getWidth() + 18;
        resetButtonY = loopY;

        // The readout starts blank; showTime fills it on the first draw.
        for (int i = 0; i < digitImages.length; i++) {
            digitImages[i] = Assets.blankDigit;
        }
        engine.getButtonMenu().setActiveButton(2);

        // Centres the knob; in setSpeedFromTouch's mapping the centre gives roughly speed 1, which
        // matches speed = 1 below.
        speedX = screenWidth / 2 - Assets.sliderKnob.getWidth() / 2;

        speedY = playY + Assets.playButton.getHeight() + 80;

        // Before M there is no slider row, so the delete/share row moves up to sit 20 pixels below
        // the digits.
        if (marshmallowOrLater) {
            actionRowY = speedY + 70;
            shareButtonY = speedY + 70;
        } else {
            actionRowY = digitsY + digitsHeight + 20;
            shareButtonY = digitsY + digitsHeight + 20;
        }

        deleteX = screenWidth - Assets.shareButton.getWidth() - margin;

        deleteWidth = Assets.deleteButton.getWidth();
        deleteHeight = Assets.deleteButton.getHeight();

        shareButtonX = margin;

        shareButtonWidth = Assets.shareButton.getWidth();
        shareButtonHeight = Assets.shareButton.getHeight();

        speed = 1;

        waveformX = margin;
        waveformY = actionRowY + deleteHeight + margin;
        waveformWidth = screenWidth - margin * 2;
        waveformHeight = 200;
        // The live waveform draws inside this 2-pixel inset, using its width and height to scale
        // the samples.
        waveRect.set(waveformX + 2, waveformY + 2, waveformX + waveformWidth - 2, waveformY + waveformHeight - 2);

        spectrumX = margin;
        // On M and later the spectrum panel sits a full margin below the waveform panel; before M
        // it sits 10 pixels below.
        if (marshmallowOrLater) {
            spectrumY = waveformY + waveformHeight + margin;
        } else {
            spectrumY = waveformY + waveformHeight + 10;
        }
        spectrumWidth = screenWidth - margin * 2;
        spectrumHeight = 200;
        spectrumRect.set(spectrumX + 3, spectrumY+3, spectrumX + spectrumWidth - 3, spectrumY + spectrumHeight - 3);

        // Only a non-null path sets hasFileArg. That makes backButton() return to the file manager
        // instead of the home screen.
        if (filePath != null) {
            // Writes the shared static path, which startPlayback, drawScreen, the share button and
            // the delete dialog all read.
            this.filePath = filePath;
            fileName = new File(filePath).getName();
            // The stored waveform image has the recording's name with ".3gp" replaced by ".png",
            // so "rec1.3gp" loads "rec1.png".
            imageName = fileName.replace(".3gp",".png");
            thumbnail = FileController.loadWaveForm(imageName);
            // The file's length, so a marker set before the first playback reads its time.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
                // A missing or non-numeric duration throws and is ignored, which leaves duration
                // at 0 until startPlayback reads it from the player.
                duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception ex) {
            }
            try {
                // Release runs in its own try, so it still happens when setDataSource or parsing
                // failed.
                retriever.release();
            } catch (Exception ex) {
            }
            hasFileArg = true;
        }

        engine.logEvent("screen_name", "Analyser Screen", "AnalyserScreen", "Constructor", "");

    }
    /**
     * Draws in layers: the menu and action buttons, the file tab, the stored waveform with its
     * playhead, the controls, the slider, the empty trace panels and the markers, then the live
     * traces while playing, then the final readout. Anything drawn later covers what is below it.
     */
    private void drawScreen() {

        Graphics graphics = engine.getGraphics();

        engine.getButtonMenu().draw();

        graphics.drawImage(Assets.deleteButton, deleteX, actionRowY);
        graphics.drawImage(Assets.shareButton, shareButtonX, shareButtonY);

        // tab background
        graphics.drawImage(Assets.fileIcon, margin, topY + 10);
        graphics.drawPanel(margin + 200, topY, panelWidth - 200, rowHeight);
        if (filePath != null) {
            graphics.drawOutlinedText("" + fileName, margin + 220, topY + 40, redPaint);
        }

        drawWaveImage(graphics);
        graphics.drawImage(playing ? Assets.stopButton : Assets.playButton, playX, playY);

        graphics.drawImage(loopMode ? Assets.loopButtonActive : Assets.loopButton, loopX, loopY);
        graphics.drawImage(resetHeld ? Assets.resetButtonPressed : Assets.resetButton, resetButtonX, resetButtonY);

        // The centre icon is squeezed into a deleteHeight-by-deleteHeight square in the middle of
        // the action row.
        graphics.drawImageRegion(Assets.centerIcon, screenWidth / 2 - Assets.shareButton.getHeight() / 2, actionRowY, deleteHeight, deleteHeight,
                0, 0, Assets.centerIcon.getWidth(), Assets.centerIcon.getHeight()
        );

        if (marshmallowOrLater) {
            // The track starts at x = 100 and is screenWidth - 200 wide; setSpeedFromTouch clamps
            // and measures the knob against nearly the same bounds (110 and screenWidth - 200).
            graphics.drawImage(Assets.speedLabel, 90, speedY - 50);
            graphics.drawRect(100, speedY, screenWidth - 200, 10, Assets.dividerColor);
            graphics.drawImage(Assets.sliderKnob, speedX, speedY - Assets.sliderKnob.getHeight() / 2 + 5);
        } else {
            graphics.drawImage(Assets.speedUnavailable, screenWidth / 2 - Assets.speedUnavailable.getWidth() / 2, spectrumY + spectrumHeight - 10);
        }

        graphics.drawPanel(waveformX, waveformY, waveformWidth, waveformHeight);
        graphics.drawPanel(spectrumX, spectrumY, spectrumWidth, spectrumHeight);

        // Adds waveX + 2 back to the marker offset, undoing the subtraction made when the marker
        // was set, so the line lands under the finger.
        if (seekTouchX > -1) {
            graphics.drawLine(waveX + 2 + (int) seekTouchX, waveY + 5, waveX + 2 + (int) seekTouchX, waveY + waveHeight - 5, Color.YELLOW);
        }

        if (loopEndX > -1) {
            graphics.drawLine(waveX + 2 + (int) loopEndX, waveY + 5, waveX + 2 + (int) loopEndX, waveY + waveHeight - 5, Color.RED);
        }

        // While playing, the readout is first drawn zeroed and the live position is then read; the
        // readout after this block shows that position.
        if (playing) {
            try {
                int x = 0;

                playbackPosition = 0;
                showTime("0000000000");


                graphics.drawPanel(digitsX, digitsY, digitsWidth, digitsHeight);
                // The offset x becomes 20 after slot 6 is drawn, so slots 7 to 9 move right past
                // the decimal point.
                for (int i = 0; i < 10; i++) {
                    graphics.drawImage(digitImages[i], digitsX + 12 + x + i * 35, digitsY + 20);
                    if(i > 5) {
                        x = 20;
                    }
                }

                // Reads the live position in milliseconds; if the player is gone, the exception is
                // logged and the previous value stays.
                playbackPosition = player.getCurrentPosition();
            } catch (Exception ex) {
                engine.logException("AnalyserScreen - drawRunning1", ex);

            }
            // Both live traces need a player and a first waveform capture; any failure inside a
            // block is logged and only that trace is skipped for the frame.
            if (player != null && waveData != null) {
                try {
                    // One segment per bin: a 1024-byte capture with sampleStep 2 gives 512 bins
                    // and so needs 2048 floats.
                    if(fftLines == null || fftLines.length < (fftData.length/sampleStep*4)) {
                        fftLines = new float[(fftData.length/sampleStep*4)];
                    }

                    for (int i = 0; i < (fftData.length/sampleStep); i++) {
                        // Each bar is vertical at x = 2 * i, so 512 bins would span 1024 pixels;
                        // bars at or beyond spectrumRect.width() - 6 are not drawn.
                        fftLines[i*4+2] =fftLines[i*4 + 0] = (2 * i);
                        byte rfk = fftData[sampleStep*i];
                        byte ifk = fftData[sampleStep*i + 1];
                        // Squared magnitude of the bin, turned into a log height: real 30 and
                        // imaginary 40 give 2500, log10 of that is about 3.4, times 8 is 27, and
                        // the bar rises 27 * 4 = 108 pixels.
                        float magnitude = (rfk*rfk + ifk*ifk);
                        int dbValue = (int)(Math.log10(magnitude) * 8);

                        // Bars grow up from the bottom row; the top is capped at height - 2, so a
                        // bar with a value of zero or below still draws one pixel.
                        fftLines[i*4+1] = spectrumRect.height() - 1;
                        fftLines[i*4+3] = (spectrumRect.height() - 1 - dbValue * 4) < spectrumRect.height()-2
                                ? spectrumRect.height() - 1 - dbValue * 4 :  spectrumRect.height()-2;
                    }
                    if (fftLines != null) {
                        for (int i = 0; i < fftLines.length / 4; i++) {
                            if ((int) fftLines[i*4 + 0] < spectrumRect.width()-6) {
                                // The bar coordinates are relative to spectrumRect, so the panel
                                // origin plus the 3-pixel inset is added back.
                                graphics.drawLine((int) fftLines[i * 4 + 0] + spectrumX + 3, spectrumY + 3 +
                                                (int) fftLines[i * 4 + 1],
                                        (int) fftLines[i * 4 + 2] + spectrumX + 3, spectrumY + 3 +
                                                (int) fftLines[i * 4 + 3], Color.rgb(255, 0, 0));
                            }
                        }
                    }
                } catch (Exception ex) {
                    engine.logException("AnalyserScreen - drawRunning2", ex);

                }
            }

            if (player != null && waveData != null) {
                try {
                    // Sized for waveData.length segments, but only length - 1 are filled, each
                    // joining a sample to the next.
                    if(waveLines == null || waveLines.length < (waveData.length*4)) {
                        waveLines = new float[(waveData.length*4)];
                    }
                    for (int i = 0; i < waveData.length - 1; i++) {
                        // Spreads the samples over the inner width: with 1024 samples and a width
                        // of 1036, segment i runs from 1036 * i / 1023 to 1036 * (i + 1) / 1023.
                        waveLines[i * 4] = waveRect.width() * i / (waveData.length - 1);
                        // Visualizer waveform bytes are unsigned 8-bit; adding 128 and casting
                        // back to byte gives a signed value around zero. A stored -128 (unsigned
                        // 128) maps to 0 and the vertical middle, and a stored 0 maps to -128 and
                        // the top edge.
                        waveLines[i * 4 + 1] = (waveRect.height() / 2 +
                                ((byte) (waveData[i] + 128)) * (waveRect.height() / 2) / 128);
                        waveLines[i * 4 + 2] = waveRect.width() * (i + 1) / (waveData.length - 1);
                        waveLines[i * 4 + 3] = (waveRect.height() / 2 +
                                ((byte) (waveData[i + 1] + 128)) * (waveRect.height() / 2) / 128);
                    }
                    for (int i = 0; i < waveLines.length / 4; i++) {
                        graphics.drawLine(waveformX+2 + (int) waveLines[i * 4 + 0], waveformY + 2 + (int) waveLines[i * 4 + 1],
                                waveformX+2 + (int) waveLines[i * 4 + 2], waveformY + 2 + (int) waveLines[i * 4 + 3],
                                Color.rgb(0, 255, 0));
                    }
                } catch (Exception ex) {
                    engine.logException("AnalyserScreen - drawRunning3", ex);

                }
            }
        }
        // Example: a position of 12345.0 ms formats as "12345", which fills slots 5 to 9, and with
        // the decimal point drawn between slots 6 and 7 it reads 12.345.
        showTime("" + timeFormat.format(playbackPosition));
        graphics.drawPanel(digitsX, digitsY, digitsWidth, digitsHeight);
        int x = 0;
        for (int i = 0; i < 10; i++) {
            graphics.drawImage(digitImages[i], digitsX + 12 + x + i * 35, digitsY + 20);
            if(i > 5) {
                x = 20;
            }
        }

        // decimal point
        graphics.drawRect(digitsX + 12 + 245 + 5, digitsY + 74, 5, 5, Color.RED);

        // The note sits 150 pixels below the spectrum panel on M and later, and 300 pixels below
        // before M.
        if (marshmallowOrLater) {

            graphics.drawOutlinedText("More Features Coming Soon",screenWidth/2, spectrumY+spectrumHeight+150,titlePaint);

        } else {
            graphics.drawOutlinedText("More Features Coming Soon",screenWidth/2, spectrumY+spectrumHeight+300,titlePaint);
        }

    }
    /**
     * Needs the shared static path and does nothing without it. Any previous player is released
     * first, so only one player exists at a time. playing is set before setup because the
     * seek-complete listener checks it.
     */
    private void startPlayback() {
        if (filePath == null) {
            return;
        }
        playing = true;
        if (player != null) {
            player.release();
            player = null;
        }
        player = new MediaPlayer();
        try {

            // Retries loading the stored waveform image in case the constructor's load returned
            // null.
            if(thumbnail == null) {
                thumbnail = FileController.loadWaveForm(imageName);
            }
            player.setDataSource(filePath);
            // The speed is applied to the new player before prepare, and only on M and later,
            // where the slider exists.
            if (marshmallowOrLater) {
                PlaybackSpeedHelper.applySpeed(player, speed);
            }

            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    try {
                        Log.d("TAG", "onSeekComplete() current pos : " + mp.getCurrentPosition());
                    } catch (Exception ex) {
                        engine.logException("AnalyserScreen - startPlaying - setOnSeekCompleteListener", ex);
                    }
                    // Restarts playback after seeks other than startPlayback's own; that one is
                    // already followed by start, so the flag is only cleared.
                    if (!skipSeekComplete && playing) {
                        mp.start();
                    } else {
                        skipSeekComplete = false;
                    }

                }
            });

            // At the natural end, stopPlayback releases the Visualizer and the player, sets
            // playing to false and zeroes the readout.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        Log.d("TAG", "onComplete() current pos : " + mp.getCurrentPosition());
                    } catch (Exception ex) {
                    }

                    try {
                        mp.stop();
                    } catch (Exception ex) {
                        engine.logException("AnalyserScreen - startPlaying - setOnCompleteListener", ex);
                    }
                    stopPlayback();
                }
            });

            // prepare is synchronous, so the duration in milliseconds can be read right after it.
            player.prepare();
            duration = player.getDuration();
            pixelsPerUnit = (waveWidth - 4) / duration;
            playheadX = 0;

            if (seekTouchX > -1) {
                playheadX = (int) seekTouchX;
                // Converts the start marker from pixels to milliseconds: for a 10000 ms track and
                // an inner width of 1000, a marker at 250 seeks to 2500 ms.
                int seekTimeMs = (int) ((float) player.getDuration() / (waveWidth - 4) * playheadX);
                player.seekTo(seekTimeMs);
                // seekTo completes asynchronously, so the flag is set before the callback can run.
                skipSeekComplete = true;

            }

            player.start();
            // The Visualizer attaches to this player's audio session, so it is created after the
            // player and again on every start; stopPlayback releases it. Its callbacks replace
            // waveData and fftData, which drawScreen reads each frame.
            visualizer = new Visualizer(player.getAudioSessionId());
            // getCaptureSizeRange returns the minimum and maximum sizes; index 1 picks the largest
            // capture, which gives the most samples and bins.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    fftData = bytes;
                }

                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                  int samplingRate) {
                    waveData = bytes;
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, true);
            visualizer.setEnabled(true);
        } catch (IOException e) {
            engine.logException("AnalyserScreen - startPlaying", e);
            stopPlayback();
        }
    }

    /**
     * Can be called more than once: each resource is checked for null, released and set to null.
     * It also zeroes the position and the readout.
     */
    private void stopPlayback() {
        playing = false;

        if (visualizer != null) {
            visualizer.setEnabled(false);
            // Released, since the next start makes a new one.
            visualizer.release();
            visualizer = null;
        }
        if (player != null) {
            try {
                // stop is called only on a playing player, and errors are ignored, so release
                // still runs.
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (Exception ex) {
            }
            try {
                player.release();
            } catch (Exception ex) {
            }
            player = null;
        }

        playbackPosition = 0;
        showTime("0000000000");

    }
    /**
     * Handles each event in order. Type 0 only arms the reset button. Type 1 triggers the buttons,
     * the menu, the slider and the markers. Type 2 moves the slider and the markers. A delete tap
     * returns at once and skips the remaining events.
     */
    private void handleTouches(List<TouchSource.TouchEvent> touches, float deltaTime) {
        int len = touches.size();
        for (int i = 0; i < len; i++) {
            TouchSource.TouchEvent motionEvent = touches.get(i);

            // The reset button shows pressed from the touch down until the up resets.
            if (motionEvent.type == 0 && hitTest(motionEvent, resetButtonX, resetButtonY, Assets.resetButton.getWidth(), Assets.resetButton.getHeight())) {
                resetHeld = true;
            }

            if (motionEvent.type == 1) {
                int x = motionEvent.x;
                int y = motionEvent.y;

                    if (hitTest(motionEvent, resetButtonX, resetButtonY, Assets.resetButton.getWidth(), Assets.resetButton.getHeight())) {
                        resetHeld = false;
                        resetState();
                    }

                    // Clears speedDragging when the type 1 event falls on the slider knob.
                    if (marshmallowOrLater) {
                        if (x > speedX && x < speedX + Assets.sliderKnob.getWidth()) {
                            if (y > (speedY - Assets.sliderKnob.getHeight() / 2 + 5) && y < (speedY - Assets.sliderKnob.getHeight() / 2 + 5) + Assets.sliderKnob.getHeight()) {
                                speedDragging = false;
                            }
                        }
                    }

                // Only frames of type 0 are hit-tested, and frame.getScreenId() picks the
                // screen to open. Playback is stopped first so audio does not carry on under the
                // next screen.
                for (int j = 0; j < engine.getButtonMenu().getCount(); j++) {
                    Frame frame = engine.getButtonMenu().getFrame(j);
                    if (frame.getType() == 0) {
                        if (hitTest(motionEvent, frame.getOffsetX(), frame.getOffsetY(), frame.getWidth(), frame.getHeight())) {
                            // Screen ids map to screens: 6 home, 1 recorder, 3 file manager, 4
                            // settings, 5 about.
                            if (frame.getScreenId() == 6) {
                                stopPlayback();
                                if (player != null) {
                                    player.release();
                                    player = null;
                                }
                                engine.openScreen(new HomeScreen(engine, true), true);

                            } else if (frame.getScreenId() == 1) {
                                stopPlayback();
                                if (player != null) {
                                    player.release();
                                    player = null;
                                }
                                engine.openScreen(new RecorderScreen(engine), true);

                            } else if (frame.getScreenId() == 3) {
                                stopPlayback();
                                if (player != null) {
                                    player.release();
                                    player = null;
                                }
                                engine.openScreen(new FileManagerScreen(engine), true);

                            } else if (frame.getScreenId() == 4) {
                                stopPlayback();
                                if (player != null) {
                                    player.release();
                                    player = null;
                                }
                                engine.openScreen(new SettingsScreen(engine), true);

                            } else if (frame.getScreenId() == 5) {
                                stopPlayback();
                                if (player != null) {
                                    player.release();
                                    player = null;
                                }
                                engine.openScreen(new AboutScreen(engine), true);

                            }
                        }
                    }
                }

                // Shares the recording through a chooser. From Android N on it passes a content
                // URI from the FileProvider, and before N a file URI.
                if (hitTest(motionEvent, shareButtonX, shareButtonY, shareButtonWidth, shareButtonHeight)) {
                    Log.e("myApp", "" + filePath);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile((BaseActivity) engine, "com.SpottedGhosts.EVPRecorder.provider", new File(filePath));
                    } else {
                        uri = Uri.fromFile(new File(filePath));
                    }

                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);

                    ((BaseActivity) engine).startActivity(Intent.createChooser(shareIntent, "Share Sound File"));

                }

                if (hitTest(motionEvent, deleteX, actionRowY, deleteWidth, deleteHeight)) {


                    // Posted to the main looper so the dialog is built and shown on the main
                    // thread.
                    new Handler(Looper.getMainLooper()).post( new Runnable() {
                        @Override
                        public void run() {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            //Yes Button
                                            try {
                                                File file = new File(filePath);
                                                String newImageName = file.getName().replace(".3gp",".png");
                                                engine.getSettings();
                                                // Points the shared static path at the matching PNG
                                                // in waveFormImagesDir. The recording is deleted
                                                // through the File created before this reassignment,
                                                // then the PNG is deleted if it exists.
                                                filePath = FileController.waveFormImagesDir + File.separator + newImageName;

                                                file.delete();
                                                file = new File(filePath);
                                                if (file.exists()) {
                                                    file.delete();
                                                }

                                            } catch (Exception e) {

                                            }
                                            // Returns to the file manager whether or not the
                                            // deletes succeeded; their exceptions are ignored.
                                            engine.openScreen(new FileManagerScreen(engine), false);

                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            //No Button
                                            break;
                                    }
                                }
                            };

                            new AlertDialog.Builder((BaseActivity) engine).setTitle("Delete File").setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                                    .setNegativeButton("No", dialogClickListener).show();


                        }
                    });

                    // Ends touch handling for this frame, so the events after this one are not
                    // processed.
                    return;
                }

                // The play button toggles: it starts playback when stopped and stops it when
                // playing.
                if (hitTest(motionEvent, playX, playY, Assets.playButton.getWidth(), Assets.playButton.getHeight())) {
                    if (!playing) {
                        startPlayback();
                    } else {
                        stopPlayback();
                    }
                }

                // Turning loop mode off clears only the end marker; the start marker stays.
                if (hitTest(motionEvent, loopX, loopY, Assets.loopButton.getWidth(), Assets.loopButton.getHeight())) {
                    loopMode = !loopMode;
                    if (!loopMode) {
                        loopEndX = -1;
                    }
                }

                // A type 1 event on the knob also moves it and sets the speed.
                if (marshmallowOrLater) {
                    if (x > speedX && x < speedX + Assets.sliderKnob.getWidth()) {
                        if (y > (speedY - Assets.sliderKnob.getHeight() / 2 + 5) && y < (speedY - Assets.sliderKnob.getHeight() / 2 + 5) + Assets.sliderKnob.getHeight()) {
                            speedDragging = true;
                            setSpeedFromTouch(x);
                        }
                    }
                }

                // Markers can be set only while stopped. In loop mode a tap sets the end marker;
                // otherwise it sets the start marker and shows its time.
                int x_check = waveX;
                if (!playing) {
                    if (x > x_check && x < x_check + waveWidth + 1) {
                        if (y > waveY && y < waveY + waveHeight + 1) {
                            if (loopMode) {
                                // Example: a tap at x = 520 with waveX = 20 gives an end marker at
                                // 498. It is forced at least one pixel past the start marker, and
                                // to 0 when there is no start marker (-1 + 1).
                                loopEndX = x - 2 - x_check;
                                if (loopEndX <= seekTouchX) {
                                    loopEndX = seekTouchX + 1;
                                }
                            } else {
                                seekTouchX = x - 2 - x_check;
                                float trackDuration = duration;
                                playbackPosition = 0;
                                showTime("0000000000");
                                // Converts the marker pixel to whole ms: duration in ms over the
                                // inner width, times the offset. showTime shows them as playback
                                // does, so 12345 ms reads 12.345.
                                playbackPosition = Math.round(trackDuration / (waveWidth - 4) * seekTouchX);


                            }
                        }
                    }
                }
            }
            // Type 2 events repeat the slider and marker handling so that dragging updates them
            // continuously; buttons do not react to them.
            if (motionEvent.type == 2) {
                int x = motionEvent.x;
                int y = motionEvent.y;

                if (marshmallowOrLater) {
                    if (x > speedX && x < speedX + Assets.sliderKnob.getWidth()) {
                        if (y > (speedY - Assets.sliderKnob.getHeight() / 2 + 5) && y < (speedY - Assets.sliderKnob.getHeight() / 2 + 5) + Assets.sliderKnob.getHeight()) {
                            speedDragging = true;
                            setSpeedFromTouch(x);
                        }
                    }
                }

                int x_check = waveX;
                if (!playing) {
                    if (x > x_check && x < x_check + waveWidth + 1) {
                        if (y > waveY && y < waveY + waveHeight + 1) {
                            if (loopMode) {
                                loopEndX = x - 2 - x_check;
                                if (loopEndX <= seekTouchX) {
                                    loopEndX = seekTouchX + 1;
                                }
                            } else {
                                seekTouchX = x - 2 - x_check;
                                float trackDuration = duration;
                                playbackPosition = 0;
                                showTime("0000000000");
                                // Same pixel-to-millisecond conversion as the type 1 case, rounded
                                // to a whole number of milliseconds.
                                playbackPosition = Math.round(trackDuration / (waveWidth - 4) * seekTouchX);


                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps milliseconds to pixels: an inner width of 1000, a duration of 10000 and a position of
     * 2500 give 250. It needs a non-null player, which its callers check or catch.
     */
    private void updatePlayheadX() {
        playheadX = (int) ((double) (waveWidth - 4) / player.getDuration()
                *player.getCurrentPosition());
    }

    /**
     * Centres the knob on the touch and clamps it between 110 - half the knob width and
     * screenWidth - 200 + half the knob width. The knob's centre offset from 110, as a percentage
     * of screenWidth - 200 - half the knob width, times 0.02 gives the speed, which is then
     * clamped to the range 0.1 to 2. Example: screen 1080, knob 60, touch at 540: speedX 510,
     * offset 430, 430 / 850 = 50.6 %, so the speed is about 1.01.
     */
    private void setSpeedFromTouch(int x) {
        speedX = x - Assets.sliderKnob.getWidth() / 2;
        if (speedX < 110 - Assets.sliderKnob.getWidth()/2) {
            speedX = 110 - Assets.sliderKnob.getWidth()/2;
        }
        if (speedX > screenWidth - 200 + Assets.sliderKnob.getWidth()/2) {
            speedX = screenWidth - 200 + Assets.sliderKnob.getWidth()/2;
        }
        double knobOffset = speedX - 110  + Assets.sliderKnob.getWidth()/2;
        Log.e("TAG", "Volnumb: " + knobOffset);
        double percent = knobOffset / (screenWidth - 200 - Assets.sliderKnob.getWidth()/2) * 100;
        Log.e("TAG", "percent: " + percent);
        speed = (float) percent * 0.02f;
        Log.e("TAG", "speed: " + speed);
        if (speed > 2) {
            speed = 2;
        }
        if (speed < 0.1f) {
            speed = 0.1f;
        }
        Log.e("TAG", "speed: " + speed);
        // Applies the speed to an existing player; if that player is not playing, stopPlayback
        // releases it.
        if (player != null) {
            try {
                PlaybackSpeedHelper.applySpeed(player, speed);
                if (!playing) {
                    stopPlayback();
                }
            } catch (Exception ex) {
                engine.logException("AnalyserScreen - setSpeed", ex);
            }

        }
        // The playhead is recomputed only if a player still exists, because updatePlayheadX reads
        // its duration and position.
        if (player != null) {
            updatePlayheadX();
        }

    }

    /**
     * Stops playback and blocks for 100 ms, then stops and releases any remaining player. It
     * clears the shared static path and the position, so a later screen constructed with null has
     * no file. It returns to the file manager when a path was given, otherwise to the home screen.
     */
    @Override
    public void backButton() {
        if (this.playing) {
            this.stopPlayback();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (player != null) {
            try {
                player.stop();
            } catch (Exception ex) {
            }
            try {
                player.release();
            } catch (Exception ex) {
            }
            player = null;
        }

        fileName = null;
        filePath = null;
        startTime = 0;
        playbackPosition = 0;

        if (hasFileArg) {
            engine.openScreen(new FileManagerScreen(engine), false);
        } else {
            engine.openScreen(new HomeScreen(engine, true), true);
        }
    }

    /**
     * Same teardown as backButton, without clearing fields or opening another screen.
     */
    @Override
    public void dispose() {
        if (this.playing) {
            this.stopPlayback();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (player != null) {
            try {
                player.stop();
            } catch (Exception ex) {
            }
            try {
                player.release();
            } catch (Exception ex) {
            }
            player = null;
        }
    }

    /**
     * Touch events are fetched every frame, but they are handled only after the screen is ready
     * and 20 frames have been counted. Any exception thrown during handling is swallowed here.
     */
    @Override
    public void update(float deltaTime) {
        List<TouchSource.TouchEvent> touches = engine.getTouchSource().getEvents();

        try {
            if (ready) {
                // ignore touches during the first 20 frames
                if (frameCounter < 20) {
                    frameCounter++;
                } else {
                    handleTouches(touches, deltaTime);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Returns the controls to their starting state: playback stopped, the knob centred, speed 1,
     * both markers cleared and loop mode off.
     */
    public void resetState() {
        stopPlayback();
        speedX = screenWidth / 2 - Assets.sliderKnob.getWidth() / 2;
        speedY = playY + Assets.playButton.getHeight() + 80;
        speed = 1;
        seekTouchX = -1;
        loopEndX = -1;
        loopMode = false;
    }
    /**
     * Stretches the background over the whole screen before the rest is drawn, once ready.
     */
    @Override
    public void paint(float delta) {

        Graphics graphics = engine.getGraphics();


        graphics.drawImageRegion(Assets.background, 0, 0, screenWidth, screenHeight,
                0, 0, Assets.background.getWidth(), Assets.background.getHeight());

        if (ready) {
            drawScreen();
        }

    }

    /**
     * Clears all ten slots, then walks the string from its end, skipping '.', and places the
     * characters in slots 9, 8, 7 and so on; characters beyond ten are dropped. Example: "12.5"
     * puts 1, 2 and 5 in slots 7, 8 and 9.
     */
    public void showTime(String str) {
        int digitsPlaced = 0;
        for (int slot = 0; slot < digitImages.length; slot++) {
            digitImages[slot] = Assets.blankDigit;
        }
        if (str.length() > 0) {
            for (int charIndex = str.length() - 1; charIndex >= 0; charIndex--) {
                if (!(str.charAt(charIndex) == '.')) {
                    int targetSlot = 9 - digitsPlaced;
                    if (targetSlot >= 0) {
                        digitImages[targetSlot] = Assets.getDigitImage(Character.getNumericValue(str.charAt(charIndex)));
                        digitsPlaced++;
                    }
                }
            }
        }
    }

    /**
     * Stops playback when the screen pauses; resume does nothing, so playback does not restart
     * afterwards.
     */
    @Override
    public void pause() {
        if (playing) {
            stopPlayback();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void resume() {
    }
    @Override
    public void refresh() {

    }

    /**
     * Draws the stored waveform image, rescaled each frame to the panel's inner size, and while
     * playing also moves the playhead, enforces the loop end and refreshes playbackPosition.
     */
    public void drawWaveImage(Graphics graphics) {

        int x_start;
        x_start = waveX;

        graphics.drawPanel(x_start, waveY, waveWidth, waveHeight);

        if (imageName != null) {

            if (this.thumbnail != null) {

                Bitmap scaledThumbnail = Bitmap.createScaledBitmap(this.thumbnail, waveWidth-4, waveHeight-4, true);
                graphics.drawImage(new BitmapImage(scaledThumbnail, Graphics.PixelFormat.RGB565), x_start+2, waveY+2 );

            }
        }

        if (playing) {
            try {
                if (loopMode) {
                    player.getDuration();
                    // In loop mode loopEndX is the end marker, in the same pixel space as
                    // playheadX. Playback stops once the playhead passes it; with no end
                    // marker set (-1) it plays on.
                    if(loopEndX > -1 && playheadX > loopEndX){
                        stopPlayback();
                    }else {
                        updatePlayheadX();
                    }
                }else {
                    updatePlayheadX();
                }

                // The playhead line is drawn only while it is inside the panel's right edge.
                if (x_start + 2 + playheadX < x_start + waveWidth) {
                    graphics.drawLine(x_start + 2 + playheadX, waveY + 5, x_start + 2 + playheadX, waveY + waveHeight - 5, Color.rgb(0, 255, 0));
                }
                // The readout is zeroed, then the live position in milliseconds is stored for
                // drawScreen to show.
                playbackPosition = 0;
                showTime("0000000000");
                playbackPosition = player.getCurrentPosition();

            } catch (Exception ex) {
                engine.logException("AnalyserScreen - drawEVPWaveImage", ex);
            }
        }

    }


}
