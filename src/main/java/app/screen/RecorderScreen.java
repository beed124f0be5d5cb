/*
 * Records microphone audio into timestamped .3gp files, plays them back, captures the screen
 * through the engine's recorder, and shows EMF, motion and environment sensor panels on one
 * screen. A sampling thread polls the live recorder every 50 ms and appends scaled levels to
 * amplitudeHistory; the meter, the preview strip and saveWaveformImage all read that list, and
 * during playback drawPreview maps the player position back to an index in it. In sound-detect
 * mode a Timer runs AlternatingRecordTask 60 s after each start, closing one MediaRecorder and
 * opening the other on a new file, and any audible sample pushes that deadline back. update()
 * refreshes credits and layout and then handles touches, paint() draws through drawScreen, and
 * both wait for ready. A recorder must be stopped before filePath and imageFileName are replaced,
 * because the stop saves or deletes whatever those fields name at that moment.
 */
package app.screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.billing.FileController;
import app.billing.SensorMonitor;
import app.core.BaseActivity;
import app.core.BitmapImage;
import app.game.Assets;
import app.game.Board;
import app.game.Frame;
import app.render.Engine;
import app.render.Graphics;
import app.render.Image;
import app.render.TouchSource;

/**
 * Recorder screen: microphone recording (optionally as 60 s sound-detect segments), playback with
 * a live waveform, screen capture, and EMF and sensor panels. Drawing and touches run from
 * paint() and update(), while sampling, EMF and segment alternation run on their own threads.
 */
public class RecorderScreen extends Board {

	/**
	 * Filled by the Visualizer listener on its callback thread with each captured waveform and
	 * read by drawVisualizerWave while paint runs; it stays null until the first capture after
	 * playback starts.
	 */
	protected byte[] playbackBuffer;
	private boolean recording = false;
	private boolean playing = false;
	private boolean paused = false;
	private boolean wasPaused = false;
	/**
	 * Wall-clock milliseconds taken when recording or screen capture starts; drawScreen subtracts
	 * it from the current time to show elapsed seconds.
	 */
	private long recordStartTime;
	/**
	 * Primary microphone recorder, used alone in normal mode and for the first, third and later
	 * odd segments in sound-detect mode; every stop path releases it and sets it to null.
	 */
	private MediaRecorder audioRecorder = null;
	/**
	 * Second recorder, created only by AlternatingRecordTask for the even segments of a
	 * sound-detect session; stopAlternateRecorder releases it and sets it back to null.
	 */
	private MediaRecorder alternateRecorder = null;
	/**
	 * Which recorder captures in sound-detect mode: 1 is audioRecorder and 2 is alternateRecorder.
	 * stopRecording resets it to 1, which is where startRecording begins.
	 */
	private int recorderMode = 1;
	/**
	 * Player for the current file, recreated by each startPlayback after the previous one is
	 * released; stopPlayback stops it but leaves it allocated, so the seek code can still read its
	 * duration.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Path of the audio file the screen works on; it is static, so the constructor resets it. Null
	 * means no file, while stopScreenRecording and clearSession leave "", which startPlayback and
	 * drawPreview treat as no file but the null checks in handleTouches treat as set.
	 */
	private static String filePath;
	private String audioFileName = null;
	/**
	 * Formats sensor readings with exactly three decimals, so 1013.2 shows as 1013.200.
	 */
	private static DecimalFormat valueFormat = new DecimalFormat("0.000");
	/**
	 * Locale.ROOT keeps the decimal separator as '.', which setDigits searches for; the pattern
	 * drops trailing zeros, so 12.5 becomes "12.5" and setDigits pads it back to three decimals.
	 */
	private DecimalFormat playbackFormat = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
	/**
	 * Ten digit images drawn left to right in the timer panel; setDigits rewrites all of them on
	 * each call.
	 */
	private Image[] digitImages = new Image[10];
	/**
	 * Set when a recording or capture ends; drawIdleDigits clears it and resets the timer to zeros
	 * on the next frame.
	 */
	private boolean needsRedraw = false;
	private boolean loopPlayback = true;
	/**
	 * Integer levels, one per 50 ms sample, about 20 per second of recording, each at most 65. A
	 * new list replaces it whenever a recording, segment or session starts, rather than the old
	 * one being cleared.
	 */
	private ArrayList amplitudeHistory = new ArrayList();
	/**
	 * Offset in pixels from the preview strip's 20-px inset chosen by the last seek touch, or -1
	 * when there is none; startPlayback seeks to it and resets it to -1.
	 */
	private float pendingSeekX = -1F;
	/**
	 * Left inset of the first digit in the timer panel, shared by every digit loop and by the
	 * position of the red decimal dot.
	 */
	private int digitOffset = 40;
	/**
	 * Reused each frame to hold the oscilloscope bounds for drawOscilloscope and
	 * drawVisualizerWave.
	 */
	private Rect waveRect = new Rect();
	private boolean recordingStarted = false;
	private boolean soundDetectMode = false;
	/**
	 * Set by the sampling thread on an audible sample in sound-detect mode; handleTouches clears
	 * it on the sixth update call after it was set, and samples arriving meanwhile do not restart
	 * that count.
	 */
	private boolean soundDetected = false;
	private int quietFrames = 0;
	/**
	 * True while the EMF meter is on; a tap on the EMF panel starts the meter when this is false
	 * and stops it when true.
	 */
	private boolean emfEnabled = false;
	private boolean sensorsEnabled = false;
	/**
	 * Set by the first startSensors and never cleared in this class, so resume treats sensors that
	 * were once started as paid for and restarts them with startSensors(false).
	 */
	private boolean sensorsStarted = false;
	/**
	 * Loop flag for both sampling threads; starting a thread sets it true, and once
	 * stopWaveformThread or clearSession clears it the thread ends after its current 50 ms sleep.
	 */
	private boolean waveformRunning = true;
	/**
	 * Highest value the needle reaches during the calibration sweep in startEmfMeter.
	 */
	private final int emfNeedleMaxAngle = 160;
	private final int emfRange = 720;
	/**
	 * Loop flag for the EMF thread, cleared by stopEmfMeter.
	 */
	private boolean emfRunning = false;
	private Canvas waveCanvas;
	/**
	 * Waveform image of the last saved recording or of the file loaded for playback; drawPreview
	 * scales it into the strip when idle. startRecording and each new segment set it to null so an
	 * older image is not shown for the new file.
	 */
	private Bitmap waveBitmap;
	/**
	 * Set when the meter starts and never cleared here, so resume restarts a meter that ran before
	 * the pause without charging again.
	 */
	private boolean emfAutoStart = false;
	private final int emfNeedleMinAngle = -80;
	/**
	 * Value passed to rotateBitmap for the needle, reset to emfNeedleMinAngle when the meter stops.
	 */
	private int emfNeedleAngle = emfNeedleMinAngle;

	/**
	 * Index into amplitudeHistory matching the playback position, written by drawPreview and read
	 * later in the same frame by drawMeterLevel and drawWaveLevel.
	 */
	private int waveIndex = 0;

	/**
	 * Timer thread that runs AlternatingRecordTask; stopRecording cancels it in sound-detect mode
	 * and puts a new Timer in its place, since a cancelled Timer cannot schedule again.
	 */
	private Timer timer = new Timer();
	/**
	 * The pending segment task, kept so restartAutoStop can cancel it before scheduling a
	 * replacement.
	 */
	private AlternatingRecordTask autoStopTask;
	private final long autoStopDelay = 60L;
	private int playbackDuration;
	private int pixelsPerMs;
	private int playbackPositionX;
	/**
	 * Decides whether stopAudioRecorder and stopAlternateRecorder delete the file at filePath or save
	 * its waveform image and scan it.
	 */
	private boolean deleteOnStop = true;
	/**
	 * First byte of each captured waveform mapped to 0..1: the byte plus 128 gives 0..255, divided
	 * by 256, so -128 gives 0 and 0 gives 0.5.
	 */
	public float visualizerLevel = 0.0F;
	/**
	 * Value shown by the timer digits: elapsed seconds while recording or capturing, the player
	 * position in milliseconds during playback, and the chosen seek point in seconds after a seek
	 * touch.
	 */
	private double timerValue;

	/**
	 * Opens the screen with no file, so nothing is played.
	 */
	public RecorderScreen(Engine engine) {
		this(engine, null);
		Log.d("ANDROIDGAME", engine.hashCode() + "");
	}

	/**
	 * Attached to the current player's audio session; startPlayback releases and recreates it,
	 * while stopPlayback only disables it.
	 */
	private Visualizer visualizer;

	/**
	 * Computes every panel position from screenWidth and asset sizes, builds the text paints, then
	 * opens the given file, if any, for playback and starts the EMF meter and sensors according to
	 * subscription and credits. The fixed layout must come before layoutComponents, which reads
	 * emfX, emfY, emfHeight and proximityHeight.
	 */
	public RecorderScreen(Engine engine, String file) {
		super(engine);
		Log.d("ANDROIDGAME", engine.hashCode() + "");
		RecorderScreen.filePath = null;

		// Sensor graphs start empty instead of showing traces from an earlier visit.
		engine.getSensorMonitor().clearHistories();

		// The paints below differ only in text size, alignment and colour; waveImagePaint also
		// draws the bars of saved waveform images.
		waveImagePaint = new Paint();
		waveImagePaint.setTextSize(30);
		waveImagePaint.setTextAlign(Paint.Align.LEFT);
		waveImagePaint.setAntiAlias(true);
		waveImagePaint.setColor(Color.WHITE);

		smallCenterPaint = new Paint();
		smallCenterPaint.setTextSize(25);
		smallCenterPaint.setTextAlign(Paint.Align.CENTER);
		smallCenterPaint.setAntiAlias(true);
		smallCenterPaint.setColor(Color.WHITE);

		greenCenterPaint = new Paint();
		greenCenterPaint.setTextSize(25);
		greenCenterPaint.setTextAlign(Paint.Align.CENTER);
		greenCenterPaint.setAntiAlias(true);
		greenCenterPaint.setColor(Color.rgb(0, 150, 0));

		valueCenterPaint = new Paint();
		valueCenterPaint.setTextSize(25);
		valueCenterPaint.setTextAlign(Paint.Align.CENTER);
		valueCenterPaint.setAntiAlias(true);
		valueCenterPaint.setColor(Color.WHITE);

		labelCenterPaint = new Paint();
		labelCenterPaint.setTextSize(25);
		labelCenterPaint.setTextAlign(Paint.Align.CENTER);
		labelCenterPaint.setAntiAlias(true);
		labelCenterPaint.setColor(Color.WHITE);

		headingPaint = new Paint();
		headingPaint.setTextSize(30);
		headingPaint.setTextAlign(Paint.Align.CENTER);
		headingPaint.setAntiAlias(true);
		headingPaint.setColor(Color.WHITE);

		axisLabelPaint = new Paint();
		axisLabelPaint.setTextSize(30);
		axisLabelPaint.setTextAlign(Paint.Align.LEFT);
		axisLabelPaint.setAntiAlias(true);
		axisLabelPaint.setColor(Color.WHITE);

		rightGreenPaint = new Paint();
		rightGreenPaint.setTextSize(30);
		rightGreenPaint.setTextAlign(Paint.Align.RIGHT);
		rightGreenPaint.setAntiAlias(true);
		rightGreenPaint.setColor(Color.GREEN);

		redLeftPaint = new Paint();
		redLeftPaint.setTextSize(30);
		redLeftPaint.setTextAlign(Paint.Align.LEFT);
		redLeftPaint.setAntiAlias(true);
		redLeftPaint.setColor(Color.RED);

		tinyCenterPaint = new Paint();
		tinyCenterPaint.setTextSize(20);
		tinyCenterPaint.setTextAlign(Paint.Align.CENTER);
		tinyCenterPaint.setAntiAlias(true);
		tinyCenterPaint.setColor(Color.WHITE);

		blackLeftPaint = new Paint();
		blackLeftPaint.setTextSize(30);
		blackLeftPaint.setTextAlign(Paint.Align.LEFT);
		blackLeftPaint.setAntiAlias(true);
		blackLeftPaint.setColor(Color.BLACK);

		bigBlackPaint = new Paint();
		bigBlackPaint.setTextSize(80);
		bigBlackPaint.setTextAlign(Paint.Align.CENTER);
		bigBlackPaint.setAntiAlias(true);
		bigBlackPaint.setColor(Color.BLACK);

		blackCenterPaint = new Paint();
		blackCenterPaint.setTextSize(30);
		blackCenterPaint.setTextAlign(Paint.Align.CENTER);
		blackCenterPaint.setAntiAlias(true);
		blackCenterPaint.setColor(Color.BLACK);

		bigLeftPaint = new Paint();
		bigLeftPaint.setTextSize(40);
		bigLeftPaint.setTextAlign(Paint.Align.LEFT);
		bigLeftPaint.setAntiAlias(true);
		bigLeftPaint.setColor(Color.WHITE);

		hugeCenterPaint = new Paint();
		hugeCenterPaint.setTextSize(100);
		hugeCenterPaint.setTextAlign(Paint.Align.CENTER);
		hugeCenterPaint.setAntiAlias(true);
		hugeCenterPaint.setColor(Color.WHITE);

		whiteCenterPaint = new Paint();
		whiteCenterPaint.setTextSize(30);
		whiteCenterPaint.setTextAlign(Paint.Align.CENTER);
		whiteCenterPaint.setAntiAlias(true);
		whiteCenterPaint.setColor(Color.WHITE);

		redTextPaint = new Paint();
		redTextPaint.setTextSize(30);
		redTextPaint.setTextAlign(Paint.Align.LEFT);
		redTextPaint.setAntiAlias(true);
		redTextPaint.setColor(Color.RED);

		brownPaint = new Paint();
		brownPaint.setColor(Color.rgb(101, 67, 33));

		lightBrownPaint = new Paint();
		lightBrownPaint.setColor(Color.rgb(151, 117, 83));

		greenPaint = new Paint();
		greenPaint.setColor(Color.GREEN);

		// credits indicator
		indicatorX = 20;
		// The credits label that drawCredits places 5 px above the indicator therefore starts at y
		// = 160.
		indicatorY = Assets.creditsLabel.getHeight() + 160 + 5;
		indicatorWidth = 180;
		indicatorHeight = 80;

		// meterbars
		meterWidth = 80;
		meterHeight = 505;
		// The meter sits left of the button column: screen width minus the meter, a 10-px gap, the
		// icon width and a 20-px right margin.
		meterX = screenWidth - meterWidth - 10 - Assets.playIcon.getWidth() - 20;
		meterY = 170;
		// Four buttons stacked within the meter's height leave three gaps; with 100-px icons, for
		// example, the gap is (505 - 400) / 3 = 35 px. The play icon's height is used for all
		// four.
		int buttonGap = (meterHeight - (Assets.playIcon.getHeight() * 4)) / 3;

		// wave display
		waveX = indicatorX + indicatorWidth + 20;
		waveY = 170;
		waveWidth = 450;
		waveHeight = 118;

		// timer display
		timerPanelX = waveX - 3;
		timerPanelY = waveY + waveHeight + 15;
		// 456 = waveWidth + 6, matching the wave panel border drawn 3 px outside waveX, just as
		// timerPanelX = waveX - 3 lines up the left edge.
		timerPanelWidth = waveWidth + 6;
		timerPanelHeight = 106;

		// credits button
		creditsButtonX = 20;
		// The credits button lines up with the top of the timer panel.
		creditsButtonY = timerPanelY;
		creditsButtonWidth = Assets.getMoreCreditsButton.getWidth();
		creditsButtonHeight = Assets.getMoreCreditsButton.getHeight();

		// file name display
		fileBoxX = 20;
		fileBoxY = timerPanelY + timerPanelHeight + 16;
		// The file box starts at x 20 and ends at the same right edge as the timer panel.
		fileBoxWidth = timerPanelX + timerPanelWidth - 20;
		fileBoxHeight = 60;

		// oscilloscope display
		oscilloscopeX = 20;
		oscilloscopeY = fileBoxY + fileBoxHeight + 16;
		oscilloscopeWidth = fileBoxWidth;
		oscilloscopeHeight = 176;

		// buttons
		screenButtonX = screenWidth - 20 - Assets.screenIcon.getWidth();
		screenButtonY = meterY - 3;
		screenButtonWidth = Assets.screenIcon.getWidth();
		screenButtonHeight = Assets.screenIcon.getHeight();
		recordButtonX = screenButtonX;
		recordButtonY = screenButtonY + screenButtonHeight + buttonGap;
		recordButtonWidth = Assets.recordIcon.getWidth();
		recordButtonHeight = Assets.recordIcon.getHeight();
		playButtonX = recordButtonX;
		playButtonY = recordButtonY + recordButtonHeight + buttonGap;
		playButtonWidth = Assets.playIcon.getWidth();
		playButtonHeight = Assets.playIcon.getHeight();
		soundDetectX = playButtonX;
		soundDetectY = playButtonY + playButtonHeight + buttonGap;
		soundDetectWidth = Assets.soundIcon.getWidth();
		soundDetectHeight = Assets.soundIcon.getHeight();

		// preview display
		previewX = 20;
		previewY = oscilloscopeY + oscilloscopeHeight + 16;
		previewWidth = screenWidth - 40;
		// The strip image's height also bounds the seek zone in handleTouches and the marker in
		// drawSeekMarker, so the panel and the touch area match.
		previewHeight = Assets.waveformStrip.getHeight();

		// EMF display
		emfX = 20;
		emfY = previewY + previewHeight + 30;
		emfWidth = Assets.emfIcon.getWidth() + 8;
		emfHeight = Assets.emfIcon.getHeight() + 60;

		magnetX = emfX + emfWidth + 20;
		magnetY = emfY;
		magnetWidth = 300;
		magnetHeight = emfHeight;

		// Set to the graph width right of the 36-px label strip, 264 for a 300-px panel; drawEmf
		// draws one history sample per pixel column, right-aligned.
		engine.getSensorMonitor().magneticHistorySize = magnetWidth - 36;

		proximityX = magnetX + magnetWidth + 20;
		proximityY = magnetY;
		// The proximity and light panels fill the rest of the row and end 20 px from the right
		// edge, since proximityX + proximityWidth = screenWidth - 20.
		proximityWidth = screenWidth - magnetX - magnetWidth - 40;
		// Proximity and light share the magnet panel's height as two stacked panels, each 10 px
		// short of half, leaving a 20-px gap; lightY puts the light panel's bottom level with the
		// magnet panel's.
		proximityHeight = magnetHeight / 2 - 10;
		lightWidth = proximityWidth;
		lightHeight = proximityHeight;
		lightX = proximityX;
		lightY = proximityY + magnetHeight - lightHeight;

		layoutComponents();

		// All slots start blank until a timer value is first drawn.
		for (int index = 0; index < 10; ++index) {
			digitImages[index] = Assets.blankDigit;
		}

		engine.getButtonMenu().setActiveButton(1);

		// A file passed in is played at once; its waveform image name comes from replacing .3gp
		// with .png, the same pairing recording uses.
		if (file != null) {
			RecorderScreen.filePath = file;
			audioFileName = new File(RecorderScreen.filePath).getName();
			imageFileName = audioFileName.replace(".3gp", ".png");
			startPlayback();
		}

		// Subscribers get the EMF meter and sensors without charge. Others who have credits start
		// each one only if its auto-start setting is on, and each such start spends one credit.
		if (((BaseActivity) engine).isPremium()) {
			startEmfMeter(false);
			startSensors(false);
		} else if (credits > 0) {
			if (engine.getSettings().isSensorsAutoStart()) {
				startSensors(true);
			}
			if (engine.getSettings().isEmfAutoStart()) {
				startEmfMeter(true);
			}
		}

		// The sampling loops compare against peakAmplitude, and the oscilloscope reads
		// currentAmplitude from the first frame of a recording, before the first sample, so both
		// must be non-null before any recording starts.
		maxAmplitude = new BigDecimal("0");
		peakAmplitude = new BigDecimal("0.0");
		currentAmplitude = new BigDecimal("0");

		// Basic sensors are registered for every user; pause, backButton and dispose unregister
		// them and resume registers them again.
		startBasicSensors();
		amplitudeHistory = new ArrayList();

		engine.logEvent("screen_name", "Recorder", "RecorderScreen", "Constructor", "");
	}

	Paint waveImagePaint;
	private final Paint smallCenterPaint;
	private final Paint greenCenterPaint;
	private final Paint valueCenterPaint;
	private final Paint labelCenterPaint;
	private final Paint headingPaint;
	private final Paint axisLabelPaint;
	private final Paint rightGreenPaint;
	private final Paint redLeftPaint;
	private final Paint tinyCenterPaint;
	Paint blackLeftPaint;
	Paint bigBlackPaint;
	Paint blackCenterPaint;
	Paint bigLeftPaint;
	Paint hugeCenterPaint;
	Paint whiteCenterPaint;
	private final Paint redTextPaint;
	Paint brownPaint;
	Paint lightBrownPaint;
	Paint greenPaint;

	/**
	 * Layout fields, each group an x, y, width and height in screen pixels; the constructor sets
	 * most of them and layoutComponents sets the sensor panels.
	 */
	private int indicatorX;
	private int indicatorY;
	private int indicatorWidth;
	private int indicatorHeight;
	private int meterWidth;
	private int meterHeight;
	private int meterX;
	private int meterY;
	private int creditsButtonX;
	private int creditsButtonY;
	private int creditsButtonWidth;
	private int creditsButtonHeight;
	private int timerPanelX;
	private int timerPanelY;
	private int timerPanelWidth;
	private int timerPanelHeight;
	private int waveX;
	private int waveY;
	private int waveWidth;
	private int waveHeight;
	private int previewX;
	private int previewY;
	private int previewWidth;
	private int previewHeight;
	private int soundDetectX;
	private int soundDetectY;
	private int soundDetectWidth;
	private int soundDetectHeight;
	private int screenButtonX;
	private int screenButtonY;
	private int screenButtonWidth;
	private int screenButtonHeight;
	private int recordButtonX;
	private int recordButtonY;
	private int recordButtonWidth;
	private int recordButtonHeight;
	private int playButtonX;
	private int playButtonY;
	private int playButtonWidth;
	private int playButtonHeight;
	private int fileBoxX;
	private int fileBoxY;
	private int fileBoxWidth;
	private int fileBoxHeight;
	private int oscilloscopeX;
	private int oscilloscopeY;
	private int oscilloscopeWidth;
	private int oscilloscopeHeight;
	private int emfX;
	private int emfY;
	private int emfWidth;
	private int emfHeight;
	private int magnetX;
	private int magnetY;
	private int magnetWidth;
	private int magnetHeight;
	private int proximityX;
	private int proximityY;
	private int proximityWidth;
	private int proximityHeight;
	private int lightX;
	private int lightY;
	private int lightWidth;
	private int lightHeight;

	// Sound detect mode: each run stops one recorder and starts the other, so every segment gets its own file
	class AlternatingRecordTask extends TimerTask {
		/**
		 * Fires 60 s after it is scheduled unless restartAutoStop replaces it first, and each run
		 * schedules its successor, so segments keep chaining until stopRecording cancels the
		 * timer. The sampling thread keeps running across the switch and recording stays true, so
		 * the new file's levels go into the fresh history.
		 */
		@Override
		public void run() {
			// recorderMode names the recorder that is capturing. At 1, this run closes
			// audioRecorder and opens alternateRecorder, and the increment below makes 2 the live
			// value.
			if (recorderMode == 1) {
				// The stop must come before filePath, audioFileName and imageFileName are
				// replaced. stopAudioRecorder deletes or keeps the segment that filePath still
				// names, and saveWaveformImage writes under the old imageFileName. The history is
				// replaced after it, so each segment's image holds that segment alone.
				stopAudioRecorder();
				recording = true;
				waveBitmap = null;
				amplitudeHistory = new ArrayList();
				// Seconds resolution and the same pattern startRecording uses, so file names sort
				// in start-time order.
				String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
				audioFileName = timestamp + ".3gp";
				imageFileName = timestamp + ".png";
				filePath = FileController.recordingsDir + File.separator + audioFileName;

				alternateRecorder = new MediaRecorder();

				// Sources are tried in turn: MIC first, then VOICE_RECOGNITION, CAMCORDER and
				// DEFAULT.
				try {
					alternateRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				} catch (Exception ex) {
					try {
						alternateRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
					} catch (Exception ex2) {
						try {
							alternateRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
						} catch (Exception ex3) {
							alternateRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
						}
					}
				}

				// MediaRecorder needs this order: source, output format, then output file and
				// encoder, all before prepare and start.
				alternateRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				alternateRecorder.setOutputFile(filePath);
				alternateRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

				autoStopTask = new AlternatingRecordTask();
				// 60000 ms, the same delay restartAutoStop uses, so a silent segment lasts one
				// minute.
				timer.schedule(autoStopTask, 60000L);

				try {
					alternateRecorder.prepare();
					alternateRecorder.start();
				} catch (Exception ex) {
					Log.e("AudioRecordTest", "prepare() failed");
					engine.logException("RecorderScreen - startrecording", ex);
					recording = false;
					stopAudioRecorder();
					stopAlternateRecorder();
				}
			} else if (recorderMode == 2) {
				stopAlternateRecorder();
				recording = true;
				waveBitmap = null;
				amplitudeHistory = new ArrayList();
				String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
				audioFileName = timestamp + ".3gp";
				imageFileName = timestamp + ".png";
				filePath = FileController.recordingsDir + File.separator + audioFileName;

				audioRecorder = new MediaRecorder();

				try {
					audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				} catch (Exception ex) {
					try {
						audioRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
					} catch (Exception ex2) {
						try {
							audioRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
						} catch (Exception ex3) {
							audioRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
						}
					}
				}

				audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				audioRecorder.setOutputFile(filePath);
				audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

				autoStopTask = new AlternatingRecordTask();
				timer.schedule(autoStopTask, 60000L);

				try {
					audioRecorder.prepare();
					audioRecorder.start();
				} catch (Exception ex) {
					Log.e("AudioRecordTest", "prepare() failed");
					engine.logException("RecorderScreen - startrecording", ex);
					recording = false;
					stopAudioRecorder();
					stopAlternateRecorder();
				}
			}

			// Flips 1 to 2 and 2 back to 1, naming the recorder just started; the sampling thread
			// reads the new value on its next pass.
			recorderMode++;
			if (recorderMode > 2) {
				recorderMode = 1;
			}
			// The new segment is presumed silent and is deleted at its next stop unless the
			// sampling thread hears a sound and clears this.
			deleteOnStop = true;
		}
	}

	/**
	 * PNG name sharing the audio file's timestamp; saveWaveformImage writes under it and the media
	 * scans look it up in FileController.waveFormImagesDir.
	 */
	private String imageFileName;
	/**
	 * Last raw reading from the recorder, which MediaRecorder reports as the largest absolute
	 * sample since the previous call, 0 to 32767.
	 */
	private BigDecimal maxAmplitude;
	/**
	 * Largest reading seen since the constructor set it to 0.0; each sample raises it when higher.
	 */
	private BigDecimal peakAmplitude;
	/**
	 * The reading mapped to the wave panel: (waveWidth - 20) / 32767 rounds to 0.013 at three
	 * decimals, so full scale 32767 gives 425.971, which drawWaveLevel halves into a red-line
	 * offset of 212 px.
	 */
	private BigDecimal scaledAmplitude;
	/**
	 * Four coordinates per line segment for drawVisualizerWave, reallocated only when a larger
	 * capture arrives.
	 */
	private float[] waveLines;
	/**
	 * The reading mapped to the meter scale: 50 / 32767 rounds to 0.002, so 1000 gives 2, and full
	 * scale gives 65.534, whose integer part 65 is the largest history value.
	 */
	private BigDecimal currentAmplitude;
	private Thread waveThread;

	/**
	 * Starts a thread that, every 50 ms while waveformRunning, reads the live recorder only while
	 * recording is true and appends the meter-scale level to amplitudeHistory. In sound-detect
	 * mode it reads whichever recorder recorderMode names and keeps the current segment alive when
	 * the level is non-zero.
	 */
	private void startWaveformThread() {
		waveformRunning = true;
		amplitudeHistory = new ArrayList();

		waveThread = new Thread("Waveform Thread") {
			@Override
			public void run() {
				while (waveformRunning) {

					if (recording) {
						if (soundDetectMode) {
							// If the recorder that recorderMode names is null, the read throws,
							// the inner catch ignores it, and the previous maxAmplitude is scaled
							// again.
							if (audioRecorder != null || alternateRecorder != null) {
								try {
									try {
										if (recorderMode == 1) {
											maxAmplitude = new BigDecimal("" + audioRecorder.getMaxAmplitude());
											if (maxAmplitude.compareTo(peakAmplitude) > 0) {
												peakAmplitude = new BigDecimal("" + String.valueOf(maxAmplitude));
											}
										} else {
											maxAmplitude = new BigDecimal("" + alternateRecorder.getMaxAmplitude());
											if (maxAmplitude.compareTo(peakAmplitude) > 0) {
												peakAmplitude = new BigDecimal("" + String.valueOf(maxAmplitude));
											}
										}
									} catch (Exception ex) {
									}

									// 430 / 32767 at three decimals is 0.013, so a reading of
									// 10000 gives 130.000.
									scaledAmplitude = new BigDecimal("" + (waveWidth - 20)).divide(new BigDecimal("32767"), 3, RoundingMode.HALF_UP).multiply(maxAmplitude);
									int minWaveHeight = 50;
									// A reading of 1000 gives 0.002 × 1000 = 2.000, stored in the
									// history as 2.
									currentAmplitude = new BigDecimal("" + minWaveHeight).divide(new BigDecimal("32767"), 3, RoundingMode.HALF_UP).multiply(maxAmplitude);

									// any detected sound keeps the current file and restarts the timer
									if (soundDetectMode && currentAmplitude.intValue() > 0) {
										restartAutoStop();
										deleteOnStop = false;
										soundDetected = true;
									}

									// One entry per pass, about 20 per second, which drawPreview,
									// the meters and saveWaveformImage later read.
									amplitudeHistory.add(Integer.valueOf(currentAmplitude.intValue()));
								} catch (Exception ex) {
									engine.logException("RecorderScreen - drawRunning0", ex);
								}
							}
						} else {
							// Normal mode reads only audioRecorder, matching startRecording, which
							// opens just that one outside sound-detect mode.
							if (audioRecorder != null) {
								try {
									maxAmplitude = new BigDecimal("" + audioRecorder.getMaxAmplitude());
									if (maxAmplitude.compareTo(peakAmplitude) > 0) {
										peakAmplitude = new BigDecimal("" + String.valueOf(maxAmplitude));
									}
								} catch (Exception ex) {
								}

								try {
									scaledAmplitude = new BigDecimal("" + (waveWidth - 20)).divide(new BigDecimal("32767"), 3, RoundingMode.HALF_UP).multiply(maxAmplitude);
									int minWaveHeight = 50;
									currentAmplitude = new BigDecimal("" + minWaveHeight).divide(new BigDecimal("32767"), 3, RoundingMode.HALF_UP).multiply(maxAmplitude);

									amplitudeHistory.add(Integer.valueOf(currentAmplitude.intValue()));
								} catch (Exception ex) {
									engine.logException("RecorderScreen - drawRunning1", ex);
								}
							}
						}
					}

					// 50 ms between samples sets the history rate of about 20 values per second.
					try {
						sleep(50);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}
		};
		waveThread.start();
	}

	/**
	 * Samples the engine's screen recorder instead of the microphone, with the same scaling as the
	 * microphone thread. Each pass copies the recorder's file path into filePath and audioFileName
	 * so the file box shows it; while that recorder is not recording the pass only requests a
	 * timer reset. Any exception in a pass ends the loop.
	 */
	private void startScreenWaveformThread() {
		amplitudeHistory = new ArrayList();
		waveformRunning = true;

		waveThread = new Thread("Screen Recorder Wave form thread") {
			@Override
			public void run() {
				while (waveformRunning) {
					try {
						// When the activity's unableToRecord is set, the session is cleared
						// and this thread exits.
						if (((BaseActivity) engine).unableToRecord) {
							((BaseActivity) engine).unableToRecord = false;
							clearSession();
							return;
						}

						if (engine.getScreenRecorder() != null) {
							filePath = engine.getScreenRecorder().getFilePath();
							audioFileName = filePath;

							if (!engine.getScreenRecorder().isRecording()) {
								needsRedraw = true;
							} else {
								try {
									maxAmplitude = new BigDecimal("" + engine.getScreenRecorder().getMaxAmplitude());
									if (maxAmplitude.compareTo(peakAmplitude) > 0) {
										peakAmplitude = new BigDecimal("" + String.valueOf(maxAmplitude));
									}
								} catch (Exception ex) {
								}

								try {
									scaledAmplitude = new BigDecimal("" + (waveWidth - 20)).divide(new BigDecimal("32767"), 3, RoundingMode.HALF_UP).multiply(maxAmplitude);
									// Same scale as the microphone path: 50 / 32767 rounds to
									// 0.002.
									currentAmplitude = new BigDecimal("50").divide(new BigDecimal("32767"), 3, RoundingMode.HALF_UP).multiply(maxAmplitude);
									amplitudeHistory.add(Integer.valueOf(currentAmplitude.intValue()));
								} catch (Exception ex) {
									engine.logException("RecorderScreen - drawRunning1", ex);
								}
							}
						}
					} catch (Exception ex) {
						waveformRunning = false;
						ex.printStackTrace();
					}

					try {
						sleep(50);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}
		};
		waveThread.start();
	}

	/**
	 * Only lowers the flag; the thread finishes its current pass and sleep, up to about 50 ms,
	 * before it ends.
	 */
	private void stopWaveformThread() {
		waveformRunning = false;
	}

	/**
	 * Stops any playback first and waits 100 ms, starts the sampling thread, then opens
	 * audioRecorder on a new timestamped file. Only sound-detect mode schedules the first
	 * AlternatingRecordTask; a normal recording runs until stopRecording.
	 */
	private void startRecording() {

		if (playing) {
			stopPlayback();
			try {
				Thread.sleep(100);
			} catch (Exception ex) {
			}
		}

		startWaveformThread();
		// recording turns true before audioRecorder is created; until then the sampling thread
		// finds the recorder null and skips the pass.
		recording = true;
		waveBitmap = null;

		if (soundDetectMode) {
			// The first segment is presumed silent and is deleted at its stop unless a sound
			// clears this.
			deleteOnStop = true;

			String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
			audioFileName = timestamp + ".3gp";
			imageFileName = timestamp + ".png";
			filePath = FileController.recordingsDir + File.separator + audioFileName;

			audioRecorder = new MediaRecorder();

			try {
				audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			} catch (Exception ex) {
				try {
					audioRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
				} catch (Exception ex2) {
					try {
						audioRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
					} catch (Exception ex3) {
						audioRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
					}
				}
			}

			audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			audioRecorder.setOutputFile(filePath);
			audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			autoStopTask = new AlternatingRecordTask();
			timer.schedule(autoStopTask, 60000L);

			try {
				audioRecorder.prepare();
				audioRecorder.start();
			} catch (Exception ex) {
				Log.e("AudioRecordTest", "prepare() failed");
				engine.logException("RecorderScreen - start recording sound detect", ex);
				ex.printStackTrace();
				recording = false;
			}
		} else {
			String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
			audioFileName = timestamp + ".3gp";
			imageFileName = timestamp + ".png";
			filePath = FileController.recordingsDir + File.separator + audioFileName;

			audioRecorder = new MediaRecorder();

			try {
				audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			} catch (Exception ex) {
				try {
					audioRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
				} catch (Exception ex2) {
					try {
						audioRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
					} catch (Exception ex3) {
						audioRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
					}
				}
			}

			audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			audioRecorder.setOutputFile(filePath);
			audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			try {
				audioRecorder.prepare();
				audioRecorder.start();
			} catch (Exception ex) {
				Log.e("AudioRecordTest", "prepare() failed");
				engine.logException("RecorderScreen - start recording default", ex);
				ex.printStackTrace();
				recording = false;
			}
		}
	}

	private synchronized void restartAutoStop() {
		// A cancelled TimerTask cannot be scheduled again, so a new task replaces it on the same
		// timer. stopRecording cancels the timer under this lock after clearing recording, so a
		// sample taken as the recording stops schedules nothing.
		if (!recording) {
			return;
		}
		autoStopTask.cancel();
		autoStopTask = new AlternatingRecordTask();
		timer.schedule(autoStopTask, 60000L);
	}

	/**
	 * emfAutoStart is kept, so resume can restart the meter; the needle returns to its rest value
	 * on the next frame.
	 */
	private void stopEmfMeter() {
		engine.getSensorMonitor().unregisterMagnetometer();
		emfRunning = false;
		emfEnabled = false;
		emfNeedleAngle = emfNeedleMinAngle;
	}

	/**
	 * Disables the visualizer and stops the player without releasing either, resets the timer
	 * digits to zero, then asks the media scanner to index the audio file and its waveform image
	 * so other apps can see them.
	 */
	private void stopPlayback() {
		playing = false;
		if (visualizer != null) {
			visualizer.setEnabled(false);
		}

		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			} catch (Exception ex) {
			}
		}

		timerValue = 0D;
		setDigits("0000000000", false);

		if (filePath != null) {
			try {
				MediaScannerConnection.scanFile((BaseActivity) engine, new String[]{filePath}, new String[]{"audio/.3gp"}, null);
			} catch (Exception ex) {
			}
		}

		if (imageFileName != null) {
			try {
				MediaScannerConnection.scanFile((BaseActivity) engine, new String[]{FileController.waveFormImagesDir + File.separator + imageFileName}, new String[]{"image/png"}, null);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Stop and release are guarded separately so release still runs when stop throws, as
	 * MediaRecorder does when no audio was captured. The file at filePath is then either deleted,
	 * for a silent sound-detect segment, or kept with its waveform image and scanned.
	 */
	private void stopAudioRecorder() {
		if (audioRecorder != null) {
			try {
				audioRecorder.stop();
			} catch (Exception ex) {
			}

			try {
				audioRecorder.release();
			} catch (Exception ex) {
			}

			audioRecorder = null;

			// A null filePath makes the File constructor throw, and this catch absorbs it.
			if (deleteOnStop) {
				try {
					new File(filePath).delete();
				} catch (Exception ex) {
				}
			} else {
				// draw the wave form image
				saveWaveformImage();

				if (filePath != null) {
					try {
						MediaScannerConnection.scanFile((BaseActivity) engine, new String[]{filePath}, new String[]{"audio/.3gp"}, null);
					} catch (Exception ex) {
					}
				}

				if (imageFileName != null) {
					try {
						MediaScannerConnection.scanFile((BaseActivity) engine, new String[]{FileController.waveFormImagesDir + File.separator + imageFileName}, new String[]{"image/png"}, null);
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	/**
	 * Same sequence as stopAudioRecorder for the second recorder; here a null filePath is skipped
	 * by a check rather than a catch.
	 */
	private void stopAlternateRecorder() {
		if (alternateRecorder != null) {
			try {
				alternateRecorder.stop();
			} catch (Exception ex) {
			}

			try {
				alternateRecorder.release();
			} catch (Exception ex) {
			}

			alternateRecorder = null;

			if (deleteOnStop) {
				if (filePath != null) {
					new File(filePath).delete();
				}
			} else {

				// draw the wave form image
				saveWaveformImage();

				if (filePath != null) {
					try {
						MediaScannerConnection.scanFile((BaseActivity) engine, new String[]{filePath}, new String[]{"audio/.3gp"}, null);
					} catch (Exception ex) {
					}
				}

				if (imageFileName != null) {
					try {
						MediaScannerConnection.scanFile((BaseActivity) engine, new String[]{FileController.waveFormImagesDir + File.separator + imageFileName}, new String[]{"image/png"}, null);
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	/**
	 * recording is cleared first, so the sampling thread stops appending and restartAutoStop
	 * refuses to reschedule. Sound-detect mode stops both recorders, each deleting or keeping its
	 * file by deleteOnStop, and replaces the timer; normal mode keeps the file and saves its
	 * waveform image.
	 */
	private void stopRecording() {
		recording = false;
		stopWaveformThread();

		if (soundDetectMode) {
			recorderMode = 1;

			stopAudioRecorder();
			stopAlternateRecorder();

			// cancel previous timer
			synchronized (this) {
				// Cancelling the Timer drops the pending segment task; holding the lock keeps
				// restartAutoStop from scheduling on the old timer in between.
				timer.cancel();
				timer = new Timer();
			}
		} else {
			if (audioRecorder != null) {
				try {
					audioRecorder.stop();
				} catch (Exception ex) {
				}
				try {
					audioRecorder.release();
				} catch (Exception ex) {
				}
				audioRecorder = null;

				// draw the wave form image
				saveWaveformImage();

				if (filePath != null) {
					try {
						MediaScannerConnection.scanFile((BaseActivity) engine, new String[]{filePath}, new String[]{"audio/.3gp"}, null);
					} catch (Exception ex) {
					}
				}

				if (imageFileName != null) {
					try {
						MediaScannerConnection.scanFile((BaseActivity) engine, new String[]{FileController.waveFormImagesDir + File.separator + imageFileName}, new String[]{"image/png"}, null);
					} catch (Exception ex) {
					}
				}
			}
		}

		// drawIdleDigits resets the timer display on the next frame.
		needsRedraw = true;
	}

	/**
	 * Turns capture off and finishes the engine's recording, ignoring failures from either, then
	 * stops the screen sampling thread and forgets the file through clearSession.
	 */
	private void stopScreenRecording() {
		try {
			engine.setCapturing(false);
		} catch (Exception ex) {
		}

		try {
			engine.finishRecording();
		} catch (Exception ex) {
		}

		clearSession();

		recordingStarted = false;
		needsRedraw = true;
		// Left as "" rather than null; backButton sets it to null afterwards.
		RecorderScreen.filePath = "";
		audioFileName = "";
	}

	/**
	 * sensorsStarted stays true, so resume later restarts the sensors without charging.
	 */
	private void stopSensors() {
		engine.getSensorMonitor().unregisterAllSensors();
		sensorsEnabled = false;
	}

	/**
	 * chargeCredit spends one credit; subscriber starts and restarts after a pause pass false.
	 */
	private void startSensors(boolean chargeCredit) {
		engine.getSensorMonitor().registerAllSensors();
		if (chargeCredit) {
			engine.spendCredits(1);
		}

		sensorsEnabled = true;
		sensorsStarted = true;
	}

	/**
	 * Runs once per update while ready. Events of type 1 go through every hit test: menu
	 * navigation, the screen, EMF, sensor, credits, record, play and sound-detect buttons, then
	 * the seek strip; type 2 events only move the seek point. Navigation and the record and play
	 * buttons return at once, so later events in the same batch are not handled.
	 */
	private void handleTouches(List<TouchSource.TouchEvent> touches, float deltaTime) {
		TouchSource.TouchEvent event = null;
		int touchX = 0;
		int touchY = 0;
		Frame frame = null;

		// Counts update calls since a sound was flagged; quietFrames reaches 6 on the sixth call,
		// which clears both the flag and the count.
		if (soundDetected) {
			quietFrames++;
			if (quietFrames > 5) {
				soundDetected = false;
				quietFrames = 0;
			}
		}

		int size = touches.size();
		for (int index = 0; index < size; ++index) {
			event = touches.get(index);
			float duration = 0F;

			if (event.type == 1) {
				touchX = event.x;
				touchY = event.y;

				// Menu frames of type 0 open another screen; each branch stops playback and
				// recording and releases recorders and player before calling openScreen.
				for (int idx = 0; idx < engine.getButtonMenu().getCount(); ++idx) {
					frame = engine.getButtonMenu().getFrame(idx);

					if (frame.getType() == 0) {
						if (hitTest(event, frame.getOffsetX(), frame.getOffsetY(), frame.getWidth(), frame.getHeight())) {
							// Screen ids 6, 2, 3, 4 and 5 open HomeScreen, AnalyserScreen,
							// FileManagerScreen, SettingsScreen and AboutScreen; id 2 opens only
							// when a file path is set but returns either way.
							if (frame.getScreenId() == 6) {
								stopPlayback();
								stopRecording();

								// stopPlayback leaves the player allocated, so the release below
								// is what frees it; recorders that stopRecording already set to
								// null are skipped.
								if (audioRecorder != null) {
									audioRecorder.release();
									audioRecorder = null;
								}

								if (alternateRecorder != null) {
									alternateRecorder.release();
									alternateRecorder = null;
								}

								if (mediaPlayer != null) {
									mediaPlayer.release();
									mediaPlayer = null;
								}

								engine.openScreen(new HomeScreen(engine, true), true);
								return;
							} else if (frame.getScreenId() == 2) {
								stopPlayback();
								stopRecording();

								if (audioRecorder != null) {
									audioRecorder.release();
									audioRecorder = null;
								}

								if (alternateRecorder != null) {
									alternateRecorder.release();
									alternateRecorder = null;
								}

								if (mediaPlayer != null) {
									mediaPlayer.release();
									mediaPlayer = null;
								}

								if (filePath != null) {
									engine.openScreen(new AnalyserScreen(engine, filePath), true);
								}

								return;
							} else if (frame.getScreenId() == 3) {
								stopPlayback();
								stopRecording();

								if (audioRecorder != null) {
									audioRecorder.release();
									audioRecorder = null;
								}

								if (alternateRecorder != null) {
									alternateRecorder.release();
									alternateRecorder = null;
								}

								if (mediaPlayer != null) {
									mediaPlayer.release();
									mediaPlayer = null;
								}

								engine.openScreen(new FileManagerScreen(engine), true);
								return;
							} else if (frame.getScreenId() == 4) {
								stopPlayback();
								stopRecording();

								if (audioRecorder != null) {
									audioRecorder.release();
									audioRecorder = null;
								}

								if (alternateRecorder != null) {
									alternateRecorder.release();
									alternateRecorder = null;
								}

								if (mediaPlayer != null) {
									mediaPlayer.release();
									mediaPlayer = null;
								}

								engine.openScreen(new SettingsScreen(engine), true);
								return;
							} else if (frame.getScreenId() == 5) {
								stopPlayback();
								stopRecording();

								if (audioRecorder != null) {
									audioRecorder.release();
									audioRecorder = null;
								}

								if (alternateRecorder != null) {
									alternateRecorder.release();
									alternateRecorder = null;
								}

								if (mediaPlayer != null) {
									mediaPlayer.release();
									mediaPlayer = null;
								}

								engine.openScreen(new AboutScreen(engine), true);
								return;
							}
						}
					} else if (frame.getType() == 1) {

						if (hitTest(event, frame.getOffsetX(), frame.getOffsetY(), frame.getWidth(), frame.getHeight())) {
							// A type 1 frame with id 8 is marked selected only when a file exists
							// and nothing is recording or playing.
							if (frame.getScreenId() == 8) {
								if (filePath != null && !recording & !playing) {
									frame.setSelected(true);
								}
							}
						}
					}
				}

				// Screen capture starts or stops only while idle and outside sound-detect mode;
				// from Build.VERSION_CODES.Q upward only a dialog appears. Starting needs the
				// status flag, or 3 credits plus either the setting or a confirmed prompt.
				if (hitTest(event, screenButtonX, screenButtonY, screenButtonWidth, screenButtonHeight)) {
					if (!recording && !playing) {
						if (!soundDetectMode) {

							if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
								engine.showDialog("Record Screen",
										"Unfortunately there is a bug when recording the screen on Android 10 and above.\n\n" +
												"This issue is currently being looked at and will be fixed as soon as possible.\n\n" +
												"Apologies for any inconvenience caused.");

							} else {
								if (engine.isCapturing()) {
									stopScreenRecording();

								} else {
									// Premium subscribers can get the feature for free
									if (!engine.getSettings().isStatusFlag()) {
										// Without isStatusFlag at least 3 credits are needed. The
										// prompt is shown only when isScreenVideoEnabled is off and
										// isScreenVideoPromptEnabled is on.
										if (engine.getSettings().getCredits() < 3) {
											engine.showToast("Not enough credits, please get some more");
										} else if (!engine.getSettings().isScreenVideoEnabled() && engine.getSettings().isScreenVideoPromptEnabled()) {
											// Posting to the main Looper builds and shows the
											// dialog on the main thread, as Android dialogs
											// require; the user's choice arrives later in onClick.
											new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															// OK starts capture; the neutral button also turns
															// the setting on and the prompt off before starting,
															// so later taps skip the prompt; any other button
															// returns without starting.
															switch (which) {
																case DialogInterface.BUTTON_POSITIVE:
																	// Yes button clicked
																	break;

																case DialogInterface.BUTTON_NEUTRAL:
																	engine.getSettings().setScreenVideoPromptEnabled(false);
																	engine.getSettings().setScreenVideoEnabled(true);
																	break;

																default:
																	// No button clicked
																	return;
															}

															// start record screen
															startScreenRecording();
														}
													};

													String s = "" + 3 + " credits";
													AlertDialog.Builder builder = new AlertDialog.Builder((BaseActivity) RecorderScreen.this.engine, com.SpottedGhosts.EVPRecorder.R.style.StackedAlertDialogStyle);

													builder.setTitle("Screen Recorder")
															.setMessage("Recording your screen is an easy way to create a video of your EVP session.\n\n" +
																	"This feature has been added as a way for you to record and share your session video via other apps (such as YouTube).\n\n" +
																	"It ONLY records what is happening on the device screen, along with any audio detected.\n\n" +
																	"Using this feature is FREE to paying Subscribers, otherwise it will use " + s + ".")
															.setPositiveButton("OK", dialogClickListener)
															.setNegativeButton("Cancel", dialogClickListener)
															.setNeutralButton("Turn on and don't prompt again", dialogClickListener);

													final AlertDialog dialog = builder.create();
													dialog.show();

													try {
														// Switching the button bar's parent layout to
														// vertical stacks the three buttons; any failure,
														// such as a parent that is not a LinearLayout, is
														// ignored and leaves the default layout.
														LinearLayout linearLayout = (LinearLayout) dialog.getButton(DialogInterface.BUTTON_POSITIVE).getParent();
														linearLayout.setOrientation(LinearLayout.VERTICAL);
													} catch (Exception ex) {
													}
												}
											});
										} else {
											startScreenRecording();
										}
									} else {
										startScreenRecording();
									}
								}
							}
						}
					}
				}

				// Toggles the EMF meter when the sensor monitor is available. Turning it on needs
				// at least one credit here, and startEmfMeter(true) then spends it unless the user
				// subscribes; without credits a user lacking the status flag also gets the credit
				// prompt.
				if (hitTest(event, emfX, emfY, emfWidth, emfHeight)) {
					if (engine.getSensorMonitor().isAvailable()) {
						if (!emfEnabled) {
							if (engine.getSettings().getCredits() >= 1) {
								if (!engine.getSettings().isEmfAutoStart() && engine.getSettings().isEmfPromptEnabled()) {
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Same switch pattern as the screen prompt, except
													// the neutral button only turns the prompt off.
													switch (which) {
														case DialogInterface.BUTTON_POSITIVE:
															// Yes button clicked
															break;

														case DialogInterface.BUTTON_NEUTRAL:
															engine.getSettings().setEmfPromptEnabled(false);
															break;

														default:
															// No button clicked
															return;
													}

													// start emf meter
													startEmfMeter(true);
												}
											};

											AlertDialog.Builder builder = new AlertDialog.Builder((BaseActivity) RecorderScreen.this.engine, com.SpottedGhosts.EVPRecorder.R.style.StackedAlertDialogStyle);

											builder.setTitle("EMF Meter")
													.setMessage("This will display any EMF detection found, using the device Magnetometer sensor, along with a graph display for the XYZ axis.\n\n" +
															"This feature is FREE for paying subscribers, otherwise it will use " + "1 credit" + ".")
													.setPositiveButton("OK", dialogClickListener)
													.setNegativeButton("Cancel", dialogClickListener)
													.setNeutralButton("Turn on and don't prompt again", dialogClickListener);

											final AlertDialog dialog = builder.create();
											dialog.show();

											try {
												LinearLayout linearLayout = (LinearLayout) dialog.getButton(DialogInterface.BUTTON_POSITIVE).getParent();
												linearLayout.setOrientation(LinearLayout.VERTICAL);
											} catch (Exception ex) {
											}
										}
									});
								} else {
									// start emf meter
									startEmfMeter(true);
								}
							} else {
								engine.showToast("Not enough credits, please get some more");
								if (!engine.getSettings().isStatusFlag()) {
									engine.getPlayback().showCreditPrompt();
								}
							}
						} else {
							stopEmfMeter();
						}
					}
				}

				// A tap on the lower sensor region toggles the sensor group, with the same credit
				// rule and prompt as the EMF panel.
				if (hitTest(event, gyroX, gyroY, screenWidth - 40, screenHeight - gyroX)) {
					if (engine.getSensorMonitor().isAvailable()) {
						if (!sensorsEnabled) {
							if (engine.getSettings().getCredits() >= 1) {
								if (!engine.getSettings().isSensorsAutoStart() && engine.getSettings().isSensorsPromptEnabled()) {
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													switch (which) {
														case DialogInterface.BUTTON_POSITIVE:
															// Yes button clicked
															break;

														case DialogInterface.BUTTON_NEUTRAL:
															engine.getSettings().setSensorsPromptEnabled(false);
															break;

														default:
															// No button clicked
															return;
													}

													// start sensors
													startSensors(true);
												}
											};

											AlertDialog.Builder builder = new AlertDialog.Builder((BaseActivity) RecorderScreen.this.engine, com.SpottedGhosts.EVPRecorder.R.style.StackedAlertDialogStyle);

											builder.setTitle("Device Sensors")
													.setMessage("These display graph information for 3 movements sensors (Gyroscope, Gravity and Acceleration), along with the Air Pressure, Temperature and Humidity.\n\n" +
															"This feature is FREE for paying subscribers, otherwise it will use " + "1 credit" + ".")
													.setPositiveButton("OK", dialogClickListener)
													.setNegativeButton("Cancel", dialogClickListener)
													.setNeutralButton("Turn on and don't prompt again", dialogClickListener);

											final AlertDialog dialog = builder.create();
											dialog.show();

											try {
												LinearLayout linearLayout = (LinearLayout) dialog.getButton(DialogInterface.BUTTON_POSITIVE).getParent();
												linearLayout.setOrientation(LinearLayout.VERTICAL);
											} catch (Exception ex) {
											}
										}
									});
								} else {
									// start sensors
									startSensors(true);
								}
							} else {
								engine.showToast("Not enough credits, please get some more");
								if (!engine.getSettings().isStatusFlag()) {
									engine.getPlayback().showCreditPrompt();
								}
							}
						} else {
							stopSensors();
						}
					}
				}

				// The reward video is offered only while nothing records, plays or captures.
				if (hitTest(event, creditsButtonX, creditsButtonY, creditsButtonWidth, creditsButtonHeight)) {
					if (!recording && !playing) {
						if (!engine.isCapturing()) {
							((BaseActivity) engine).showRewardVideo();
						}
					}
				}

				// Record and play are ignored during screen capture, matching the grey overlays
				// drawScreen puts over them.
				if (!engine.isCapturing()) {
					if (hitTest(event, recordButtonX, recordButtonY, recordButtonWidth, recordButtonHeight)) {
						// record

						if (recording) // stop recording
						{
							stopRecording();
							recordingStarted = false;
						} else // start recording
						{
							// recordingStarted is cleared only by stopping with this button or by
							// stopScreenRecording. A recording stopped by pause() and started again
							// therefore keeps the earlier recordStartTime, and the timer carries
							// on from it.
							if (!recordingStarted) {
								recordStartTime = 0;
								recordStartTime = System.currentTimeMillis();
								recordingStarted = true;
								timerValue = 0D;
								for (int idx = 0; idx < 10; ++idx) {
									digitImages[idx] = Assets.blankDigit;
								}
							}
							startRecording();
						}

						return;
					}
				}

				if (!engine.isCapturing()) {
					if (hitTest(event, playButtonX, playButtonY, playButtonWidth, playButtonHeight)) {
						// play

						if (!playing) // not playing an audio file
						{
							// start playback
							startPlayback();
						} else {
							// stop playback
							stopPlayback();
						}

						return;
					}
				}

				// Sound detection is switched only between recordings: the sampling thread and
				// stopRecording follow soundDetectMode, so a recording must stop in the mode it
				// started in.
				if (!engine.isCapturing() && !recording) {
					if (hitTest(event, soundDetectX, soundDetectY, soundDetectWidth, soundDetectHeight)) {
						// sound detect mode

						// Premium subscribers get Record on Sound Detect for free
						if (((BaseActivity) engine).isPremium()) {
							if (soundDetectMode) {
								// turn off
								soundDetectMode = false;
							} else {
								// turn on
								soundDetectMode = true;
							}
						} else {
							if (soundDetectMode) {
								// turn off
								soundDetectMode = false;
							} else {
								// credits holds the value update copied from settings at the start
								// of this frame.
								if (credits < 1) {
									engine.showDialog("Credits",
											"You do not have enough credits\n\nPlease get some more to use the Record on Sound Detect feature");
								} else if (!engine.getSettings().isSoundDetectAutoStart() && engine.getSettings().isSoundDetectPromptEnabled()) {
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													switch (which) {
														case DialogInterface.BUTTON_POSITIVE:
															// Yes button clicked
															engine.spendCredits(1);
															break;

														case DialogInterface.BUTTON_NEUTRAL:
															engine.spendCredits(1);
															engine.getSettings().setSoundDetectPromptEnabled(false);
															engine.getSettings().setSoundDetectAutoStart(true);
															break;

														default:
															// No button clicked
															return;
													}

													// start sound detect
													soundDetectMode = true;
												}
											};

											AlertDialog.Builder builder = new AlertDialog.Builder((BaseActivity) RecorderScreen.this.engine, com.SpottedGhosts.EVPRecorder.R.style.StackedAlertDialogStyle);

											builder.setTitle("Record on Sound Detection")
													.setMessage("This works by listening for sounds and loops every 2 minutes. If a sound is not detected after 2 minutes then the audio file is deleted." +
															"\n\nIf a sound is detected then the 2 minute timer will restart, until no sound is detected. The file will be saved and the loop will start again.\n\n" +
															"This only works when recording Audio, NOT video." +
															"\n\n" + "This feature is FREE for paying subscribers, otherwise it will use " + "1 credit" + ".")
													.setPositiveButton("OK", dialogClickListener)
													.setNegativeButton("Cancel", dialogClickListener)
													.setNeutralButton("Turn on and don't prompt again", dialogClickListener);

											final AlertDialog dialog = builder.create();
											dialog.show();

											try {
												LinearLayout linearLayout = (LinearLayout) dialog.getButton(DialogInterface.BUTTON_POSITIVE).getParent();
												linearLayout.setOrientation(LinearLayout.VERTICAL);
											} catch (Exception ex) {
											}
										}
									});
								} else {
									// enable sound detect
									engine.spendCredits(1);
									soundDetectMode = true;
								}
							}
						}
					}
				}

				// The seek zone spans touchX from 20 to screenWidth - 178 over the strip's rows.
				// The point becomes pendingSeekX and a seconds value for the timer: with
				// screenWidth 1080, maxX is 901, so a touch at 470 on a 90000 ms file gives 90000
				// / 901 × 450 / 1000 ≈ 44.95 s.
				if (!recording && !playing && !paused && filePath != null) {
					// The seek zone here and the marker in drawSeekMarker use the preview strip's rows
					// from previewY and the same 20-px left inset, so they must change
					// together.
					if (touchX > 19 && touchX < screenWidth - 20 - 10 - 128 - 19) {
						if (touchY > previewY - 1 && touchY < Assets.waveformStrip.getHeight() + previewY + 1) {
							pendingSeekX = touchX - 20.0F;
							float maxX = screenWidth - 20 - 10 - 128 - 20 - 1;
							// Without a player the duration is 0, so the timer shows 0 while the
							// marker still moves.
							float playerDuration = mediaPlayer != null ? mediaPlayer.getDuration() : 0.0F;
							float seekX = pendingSeekX;
							timerValue = 0D;
							// Clearing the digits first leaves drawTimerDigits on the next idle
							// frame to show the new timerValue.
							setDigits("0000000000", false);
							timerValue = playerDuration / maxX * seekX / 1000.0F;
						}
					}
				}
			}

			// Drag events repeat the seek calculation so the marker and timer follow the finger.
			if (event.type == 2) {
				touchX = event.x;
				touchY = event.y;

				if (!recording && !playing && !paused && filePath != null) {
					if (touchX > 19 && touchX < screenWidth - 20 - 10 - 128 - 19) {
						if (touchY > previewY - 1 && touchY < Assets.waveformStrip.getHeight() + previewY + 1) {
							pendingSeekX = touchX - 20.0F;
							float maxX = screenWidth - 20 - 10 - 128 - 20 - 1;
							if (mediaPlayer != null) {
								duration = mediaPlayer.getDuration();
							}
							float seekX = pendingSeekX;
							timerValue = 0D;
							setDigits("0000000000", false);
							timerValue = duration / maxX * seekX / 1000.0F;
						}
					}
				}
			}

		}
	}

	/**
	 * Sensor panel rectangles, recomputed by layoutComponents on every update.
	 */
	private int gyroX;
	private int gyroY;
	private int gyroWidth;
	private int gyroHeight;
	private int temperatureX;
	private int temperatureY;
	private int temperatureWidth;
	private int temperatureHeight;
	private int pressureX;
	private int pressureY;
	private int pressureWidth;
	private int pressureHeight;
	private int humidityX;
	private int humidityY;
	private int humidityWidth;
	private int humidityHeight;
	private int gravityX;
	private int gravityY;
	private int gravityWidth;
	private int gravityHeight;
	private int accelX;
	private int accelY;
	private int accelWidth;
	private int accelHeight;

	/**
	 * Paired with stopBasicSensors; the constructor and resume call this.
	 */
	private void startBasicSensors() {
		engine.getSensorMonitor().registerBasicSensors();
	}

	private void drawPlaybackDigits(Graphics g) {
		try {
			// Here timerValue holds milliseconds and setDigits is called raw. For example,
			// 12345 ms fills slots 5 to 9 and, with the dot after slot 6, reads as 12.345 s.
			timerValue = mediaPlayer.getCurrentPosition();
			setDigits("" + playbackFormat.format(timerValue), true);
			g.drawRect(timerPanelX + 3, timerPanelY + 3, timerPanelWidth - 6, timerPanelHeight - 6, Color.BLACK);
			int gapOffset = 0;
			for (int index = 0; index < 10; index++) {
				g.drawImage(digitImages[index], timerPanelX + digitOffset + gapOffset + index * 35, timerPanelY + 23);
				if (index > 5) {
					gapOffset = 20;
				}
			}
			g.drawRect(timerPanelX + digitOffset + 245 + 5, timerPanelY + 77, 5, 5, Color.RED);
		} catch (Exception ex) {
			engine.logException("RecorderScreen - drawRunning2", ex);
		}
	}

	/**
	 * Draws the credits label, the panel with four digit images from the inherited digits array,
	 * and the button that opens the reward video.
	 */
	private void drawCredits(Graphics g) {
		Image label = Assets.creditsLabel;
		g.drawImage(label, indicatorX - 25, indicatorY - label.getHeight() - 5);
		g.drawPanel(indicatorX, indicatorY, indicatorWidth, indicatorHeight);
		for (int index = 0; index < 4; index++) {
			g.drawImage(digits[index], indicatorX + 20 + index * 35, indicatorY + 8);
		}
		Image creditsButtonImage = Assets.getMoreCreditsButton;
		g.drawImageRegion(creditsButtonImage, creditsButtonX, creditsButtonY, creditsButtonWidth, creditsButtonHeight, 0, 0, creditsButtonImage.getWidth(), Assets.getMoreCreditsButton.getHeight());
	}

	/**
	 * A 3-px red line at the wave panel's centre, which drawScreen shows only while idle in place
	 * of drawWaveLevel's moving line.
	 */
	private void drawCenterLine(Graphics g) {
		int centerX = waveX + waveWidth / 2;
		int bottom = waveY + waveHeight - 8;
		int top = waveY + 8;
		g.drawLine(centerX, top, centerX, bottom, Color.rgb(255, 0, 0));
		g.drawLine(centerX + 1, top, centerX + 1, waveY + waveHeight - 8, Color.rgb(255, 0, 0));
		g.drawLine(centerX - 1, top, centerX - 1, waveY + waveHeight - 8, Color.rgb(255, 0, 0));
	}

	/**
	 * Draws the EMF panel with a needle rotated by emfNeedleAngle, then a panel of X, Y and Z
	 * magnetometer traces. Each trace is centred on a quarter line of the panel and scaled so the
	 * sensor's range spans a quarter of its height; without a magnetometer only a not-found
	 * message appears.
	 */
	private void drawEmf(Graphics g) {
		g.drawPanel(emfX, emfY, emfWidth, emfHeight);
		g.drawImage(Assets.emfIcon, emfX + 3, emfY + 3);
		if (emfRunning) {
			if (engine.getSensorMonitor().calibrating) {
				g.drawString("Calibrating", emfX + emfWidth / 2, emfY + emfHeight - 20, headingPaint);
			} else {
				g.drawString("EMF Meter", emfX + emfWidth / 2, emfY + emfHeight - 20, headingPaint);
				if (engine.getSensorMonitor().magnetometer != null) {
					g.drawString("ON", emfX + emfWidth - 10, emfY + emfHeight - 20, rightGreenPaint);
				}
			}
		} else {
			g.drawString("EMF Meter", emfX + emfWidth / 2, emfY + emfHeight - 20, headingPaint);
			if (engine.getSensorMonitor().magnetometer != null) {
				g.drawString("OFF", emfX + 10, emfY + emfHeight - 20, redLeftPaint);
			}
		}
		if (engine.getSensorMonitor().magnetometer != null) {
			int needleX = emfX + emfWidth / 2 - Assets.emfNeedle.getWidth() / 2;
			int needleY = emfY + Assets.emfIcon.getHeight() - Assets.emfNeedle.getHeight() + 5;
			g.drawBitmap(g.rotateBitmap(Assets.emfNeedle.getBitmap(), emfNeedleAngle), needleX, needleY);
		}
		g.drawPanel(magnetX, magnetY, magnetWidth, magnetHeight);
		if (engine.getSensorMonitor().magnetometer != null) {
			// With magnetWidth 300 the columns are (300 - 31) / 10 = 26 px apart, starting right
			// of the 36-px label strip.
			int columnSpacing = (magnetWidth - 6 - 25) / 10;
			for (int col = 0; col < 10; col++) {
				g.drawLine(magnetX + 36 + col * columnSpacing, magnetY + 3, magnetX + 36 + col * columnSpacing, magnetY + magnetHeight - 3, Color.rgb(70, 70, 70));
			}
			int rowSpacing = (magnetHeight - 6) / 10;
			for (int row = 1; row < 10; row++) {
				g.drawLine(magnetX + 36, magnetY + 3 + row * rowSpacing, magnetX + magnetWidth - 3, magnetY + 3 + row * rowSpacing, Color.rgb(70, 70, 70));
			}
			float scale = magnetHeight / engine.getSensorMonitor().magnetMaxRange / 4.0F;
			axisLabelPaint.setColor(Color.rgb(255, 0, 0));
			g.drawString("X", magnetX + 8, magnetY + magnetHeight / 4 - 5 + 10, axisLabelPaint);
			axisLabelPaint.setColor(Color.rgb(0, 255, 0));
			g.drawString("Y", magnetX + 8, magnetY + magnetHeight / 4 * 2 + 10, axisLabelPaint);
			axisLabelPaint.setColor(Color.rgb(0, 0, 255));
			g.drawString("Z", magnetX + 8, magnetY + magnetHeight / 4 * 3 + 10 + 10, axisLabelPaint);
			// Traces are right-aligned at one pixel per sample: with 264 samples the first segment
			// starts at magnetX + 300 - 264 - 1 = magnetX + 35, at the label strip, and the last
			// ends 2 px left of magnetX + magnetWidth.
			if (engine.getSensorMonitor().magnetHistoryX.size() > 1) {
				int pos = 0;
				while (pos < engine.getSensorMonitor().magnetHistoryX.size() - 1) {
					int x1 = magnetX + magnetWidth - engine.getSensorMonitor().magnetHistoryX.size() - 1 + pos;
					int y1 = (int) (magnetY + magnetHeight / 4 - engine.getSensorMonitor().magnetHistoryX.get(pos).floatValue() * scale) - 5;
					int x2 = magnetX + magnetWidth - engine.getSensorMonitor().magnetHistoryX.size() + pos;
					float baseY = magnetY + magnetHeight / 4;
					List<Float> history = engine.getSensorMonitor().magnetHistoryX;
					pos++;
					g.drawLine(x1, y1, x2, (int) (baseY - history.get(pos).floatValue() * scale) - 5, Color.rgb(255, 0, 0));
				}
			}
			if (engine.getSensorMonitor().magnetHistoryY.size() > 1) {
				int pos = 0;
				while (pos < engine.getSensorMonitor().magnetHistoryY.size() - 1) {
					int x1 = magnetX + magnetWidth - engine.getSensorMonitor().magnetHistoryY.size() - 1 + pos;
					int y1 = (int) (magnetY + magnetHeight / 4 * 2 - engine.getSensorMonitor().magnetHistoryY.get(pos).floatValue() * scale);
					int x2 = magnetX + magnetWidth - engine.getSensorMonitor().magnetHistoryY.size() + pos;
					float baseY = magnetY + magnetHeight / 4 * 2;
					List<Float> history = engine.getSensorMonitor().magnetHistoryY;
					pos++;
					g.drawLine(x1, y1, x2, (int) (baseY - history.get(pos).floatValue() * scale), Color.rgb(0, 255, 0));
				}
			}
			if (engine.getSensorMonitor().magnetHistoryZ.size() > 1) {
				int pos = 0;
				while (pos < engine.getSensorMonitor().magnetHistoryZ.size() - 1) {
					int x1 = magnetX + magnetWidth - engine.getSensorMonitor().magnetHistoryZ.size() - 1 + pos;
					int y1 = (int) (magnetY + magnetHeight / 4 * 3 - engine.getSensorMonitor().magnetHistoryZ.get(pos).floatValue() * scale) + 10;
					int x2 = magnetX + magnetWidth - engine.getSensorMonitor().magnetHistoryZ.size() + pos;
					float baseY = magnetY + magnetHeight / 4 * 3;
					List<Float> history = engine.getSensorMonitor().magnetHistoryZ;
					pos++;
					g.drawLine(x1, y1, x2, (int) (baseY - history.get(pos).floatValue() * scale) + 10, Color.rgb(0, 0, 255));
				}
			}
		} else {
			g.drawString("Magnetometer", magnetX + magnetWidth / 2, magnetY + magnetHeight / 4 - 5 + 10, headingPaint);
			g.drawString("Sensor", magnetX + magnetWidth / 2, magnetY + magnetHeight / 4 * 2 + 10, headingPaint);
			g.drawString("Not Found", magnetX + magnetWidth / 2, magnetY + magnetHeight / 4 * 3 + 10 + 10, headingPaint);
		}
	}

	/**
	 * The file name appears only when both the path and the name are set; the empty strings left
	 * after a capture draw nothing visible.
	 */
	private void drawFileName(Graphics g) {
		g.drawPanel(fileBoxX + Assets.fileIcon.getWidth() - 15, fileBoxY, fileBoxWidth - Assets.fileIcon.getWidth() + 15, fileBoxHeight);
		if (filePath != null && audioFileName != null) {
			g.drawString("" + audioFileName, fileBoxX + Assets.fileIcon.getWidth() - 5, fileBoxY + 40, redTextPaint);
		}
		g.drawImage(Assets.fileIcon, fileBoxX - 10, fileBoxY + 10);
	}

	private void drawHumidity(Graphics g) {
		g.drawPanel(humidityX, humidityY, humidityWidth, humidityHeight);
		if (engine.getSensorMonitor().humiditySensor != null) {
			g.drawString("Humidity", humidityX + humidityWidth / 2, humidityY + 40, valueCenterPaint);
			g.drawString(valueFormat.format(engine.getSensorMonitor().humidity), humidityX + humidityWidth / 2, humidityY + 80, valueCenterPaint);
		} else {
			g.drawString("Humidity Sensor", humidityX + humidityWidth / 2, humidityY + 40, labelCenterPaint);
			g.drawString("Not Found", humidityX + humidityWidth / 2, humidityY + 80, labelCenterPaint);
		}
	}

	/**
	 * Fills the panel with a grey matching the light level, capped at 255, and prints it as a
	 * percentage; the text turns black above 150 to stay readable on the brighter fill.
	 */
	private void drawLight(Graphics g) {
		g.drawPanel(lightX, lightY, lightWidth, lightHeight);
		// Reset every frame, because an earlier frame may have switched this shared paint to
		// black.
		smallCenterPaint.setColor(Color.WHITE);
		if (engine.getSensorMonitor().lightSensor != null) {
			int percent = 0;
			if (SensorMonitor.lightLevel > 0.0F) {
				int level = (int) SensorMonitor.lightLevel;
				if (level > 255) {
					level = 255;
				}
				if (level > 150) {
					smallCenterPaint.setColor(Color.BLACK);
				}
				// 0.39215687 is 100 / 255, so a level of 200 shows 78 %.
				int shade = Color.rgb(level, level, level);
				g.drawRect(lightX + 3, lightY + 3, lightWidth - 6, lightHeight - 6, shade);
				// scale 0..255 to a percentage
				percent = (int) (level * 0.39215687F);
			}
			g.drawString("Light Sensor", lightX + lightWidth / 2, lightY + 40, smallCenterPaint);
			g.drawString(percent + " %", lightX + lightWidth / 2, lightY + 80, smallCenterPaint);
		} else {
			g.drawString("Light Sensor", lightX + lightWidth / 2, lightY + 40, labelCenterPaint);
			g.drawString("Not Found", lightX + lightWidth / 2, lightY + 80, labelCenterPaint);
		}
	}

	/**
	 * 50 rows of unlit bars, 10 px apart and 5 px high: rows 0 to 4 dark red, 5 to 14 dark yellow
	 * and 15 to 49 dark green, which drawMeterLevel relights in bright colours.
	 */
	private void drawMeterBackground(Graphics g) {
		g.drawPanel(meterX - 3, meterY - 3, meterWidth + 6, meterHeight + 6);
		g.drawRect(meterX, meterY, meterWidth, meterHeight, Color.BLACK);
		for (int bar = 0; bar < 50; bar++) {
			if (bar < 5) {
				g.drawRect(meterX + 4, meterY + 5 + bar * 10, meterWidth - 10, 5, Color.rgb(60, 0, 0));
			}
			if (bar > 4 && bar < 15) {
				g.drawRect(meterX + 4, meterY + 5 + bar * 10, meterWidth - 10, 5, Color.rgb(60, 60, 0));
			}
			if (bar > 14) {
				g.drawRect(meterX + 4, meterY + 5 + bar * 10, meterWidth - 10, 5, Color.rgb(0, 60, 0));
			}
		}
	}

	/**
	 * Lights every row above 50 minus the level, from the bottom up: a level of 10 lights rows 41
	 * to 49, and 51 or more lights all 50. During playback the level comes from amplitudeHistory
	 * at waveIndex and is written into currentAmplitude; during recording or capture it is the
	 * sampling thread's currentAmplitude.
	 */
	private void drawMeterLevel(Graphics g) {
		if (playing && (currentAmplitude = BigDecimal.valueOf(((Integer) amplitudeHistory.get(waveIndex)).intValue())) != null) {
			for (int bar = 0; bar < 50; bar++) {
				if (bar > 50 - currentAmplitude.intValue()) {
					if (bar < 5) {
						g.drawRect(meterX + 4, meterY + 5 + bar * 10, meterWidth - 10, 5, Color.rgb(255, 0, 0));
					}
					if (bar > 4 && bar < 15) {
						g.drawRect(meterX + 4, meterY + 5 + bar * 10, meterWidth - 10, 5, Color.rgb(255, 255, 0));
					}
					if (bar > 14) {
						g.drawRect(meterX + 4, meterY + 5 + bar * 10, meterWidth - 10, 5, Color.rgb(0, 255, 0));
					}
				}
			}
		}
		if ((recording || engine.isCapturing()) && currentAmplitude != null) {
			for (int bar = 0; bar < 50; bar++) {
				if (bar > 50 - currentAmplitude.intValue()) {
					if (bar < 5) {
						g.drawRect(meterX + 5, meterY + 5 + bar * 10, meterWidth - 10, 5, Color.rgb(255, 0, 0));
					}
					if (bar > 4 && bar < 15) {
						g.drawRect(meterX + 5, meterY + 5 + bar * 10, meterWidth - 10, 5, Color.rgb(255, 255, 0));
					}
					if (bar > 14) {
						g.drawRect(meterX + 5, meterY + 5 + bar * 10, meterWidth - 10, 5, Color.rgb(0, 255, 0));
					}
				}
			}
		}
	}

	/**
	 * Draws symmetric green bars around the oscilloscope centre, tallest in the middle and
	 * shrinking linearly towards both edges, in every second column. The half-height is twice the
	 * current level, capped at (height - 6) / 2, which is 85 px for a 176-px panel; a level of 20
	 * gives 40 px at the centre.
	 */
	private void drawOscilloscope(Graphics g) {
		if (recording || engine.getScreenRecorder().isRecording()) {
			waveRect.set(oscilloscopeX, oscilloscopeY, oscilloscopeWidth + oscilloscopeX, oscilloscopeHeight + oscilloscopeY);
			float halfWidth = (oscilloscopeWidth - 6) / 2;
			float centerY = oscilloscopeY + oscilloscopeHeight / 2;
			float centerX = oscilloscopeX + oscilloscopeWidth / 2;
			ArrayList<Float> levels = new ArrayList<>();
			float amplitude = currentAmplitude.intValue() * 2;
			int height = oscilloscopeHeight;
			if (amplitude > (height - 6) / 2) {
				height -= 6;
				amplitude = height / 2;
			}
			// bars shrink linearly from the centre towards both edges
			float step = amplitude / halfWidth;
			Log.d("WAVESIZES", "Val: " + amplitude + ", Chunksize: " + step);
			for (int index = 0; index < halfWidth; index++) {
				float level = amplitude - index * step;
				// The floor keeps the level positive; after the int cast the outermost bars become
				// zero-length lines on the centre row.
				if (level < 0.1) {
					level = 0.1F;
				}
				levels.add(Float.valueOf(level));
				Log.d("VAL", "Val: " + level);
			}
			for (int index = 0; index < halfWidth; index++) {
				if (index % 2 == 0) {
					int rightX = (int) (centerX + index);
					int midY = (int) centerY;
					g.drawLine(rightX, midY - (int) levels.get(index).floatValue(), rightX,
							midY + (int) levels.get(index).floatValue(), Color.GREEN);
					int leftX = (int) (centerX - index);
					g.drawLine(leftX, midY - (int) levels.get(index).floatValue(), leftX,
							midY + (int) levels.get(index).floatValue(), Color.GREEN);
				}
			}
		}
	}

	/**
	 * Runs only on the frame after needsRedraw is set, clearing the timer panel and redrawing ten
	 * zeros.
	 */
	private void drawIdleDigits(Graphics g) {
		if (needsRedraw) {
			needsRedraw = false;
			timerValue = 0D;
			setDigits("0000000000", false);
			g.drawRect(timerPanelX + 3, timerPanelY + 3, timerPanelWidth - 6, timerPanelHeight - 6, Color.BLACK);
			int gapOffset = 0;
			for (int index = 0; index < 10; index++) {
				g.drawImage(digitImages[index], timerPanelX + digitOffset + gapOffset + index * 35, timerPanelY + 23);
				if (index > 5) {
					gapOffset = 20;
				}
			}
			g.drawRect(timerPanelX + digitOffset + 245 + 5, timerPanelY + 77, 5, 5, Color.RED);
		}
	}

	/**
	 * Draws the last Visualizer capture across the oscilloscope, one segment per pair of adjacent
	 * samples. Adding 128 and casting back to byte turns the capture's unsigned 8-bit samples,
	 * centred on 128, into signed values centred on 0, so silence lands on the middle row; with a
	 * 176-px panel a signed value of 64 lands at 88 + 64 × 88 / 128 = 132.
	 */
	private void drawVisualizerWave(Graphics g) {
		if (mediaPlayer != null) {
			byte[] buffer = playbackBuffer;
			if (buffer != null) {
				try {
					if (waveLines == null || waveLines.length < buffer.length * 4) {
						waveLines = new float[buffer.length * 4];
					}
					waveRect.set(oscilloscopeX, oscilloscopeY, oscilloscopeWidth + oscilloscopeX, oscilloscopeHeight + oscilloscopeY);
					int sample = 0;
					while (sample < playbackBuffer.length - 1) {
						int offset = sample * 4;
						// Samples spread evenly over the rectangle width, sample i at width × i /
						// (length - 1).
						waveLines[offset] = waveRect.width() * sample / (playbackBuffer.length - 1);
						waveLines[offset + 1] = waveRect.height() / 2 + (byte) (playbackBuffer[sample] + 128) * (waveRect.height() / 2) / 128;
						int width = waveRect.width();
						sample++;
						waveLines[offset + 2] = width * sample / (playbackBuffer.length - 1);
						waveLines[offset + 3] = waveRect.height() / 2 + (byte) (playbackBuffer[sample] + 128) * (waveRect.height() / 2) / 128;
					}
					for (int line = 0; line < waveLines.length / 4; line++) {
						int offset = line * 4;
						g.drawLine(oscilloscopeX + (int) waveLines[offset], oscilloscopeY + (int) waveLines[offset + 1],
								oscilloscopeX + (int) waveLines[offset + 2], oscilloscopeY + (int) waveLines[offset + 3], Color.GREEN);
					}
				} catch (Exception ex) {
					engine.logException("RecorderScreen - drawRunning3", ex);
				}
			}
		}
	}

	/**
	 * Stops the sampling thread and forgets the file; filePath and audioFileName become "" rather
	 * than null.
	 */
	private void clearSession() {
		waveformRunning = false;
		filePath = "";
		audioFileName = "";
		amplitudeHistory = new ArrayList();
	}

	private void drawPressure(Graphics g) {
		g.drawPanel(pressureX, pressureY, pressureWidth, pressureHeight);
		if (engine.getSensorMonitor().pressureSensor != null) {
			g.drawString("Air Pressure", pressureX + pressureWidth / 2, pressureY + 40, valueCenterPaint);
			g.drawString(valueFormat.format(SensorMonitor.pressure) + " mbar", pressureX + pressureWidth / 2, pressureY + 80, valueCenterPaint);
		} else {
			g.drawString("Pressure Sensor", pressureX + pressureWidth / 2, pressureY + 40, labelCenterPaint);
			g.drawString("Not Found", pressureX + pressureWidth / 2, pressureY + 80, labelCenterPaint);
		}
	}

	/**
	 * Fills bright green for a reading of 0 or below and dark green for any positive reading.
	 */
	private void drawProximity(Graphics g) {
		g.drawPanel(proximityX, proximityY, proximityWidth, proximityHeight);
		if (engine.getSensorMonitor().proximitySensor != null) {
			int color;
			if (SensorMonitor.proximity > 0.0F) {
				color = Color.rgb(0, 40, 0);
			} else {
				color = Color.rgb(0, 255, 0);
			}
			g.drawRect(proximityX + 3, proximityY + 3, proximityWidth - 6, proximityHeight - 6, color);
			g.drawString("Proximity", proximityX + proximityWidth / 2, proximityY + 40, greenCenterPaint);
			g.drawString("Sensor", proximityX + proximityWidth / 2, proximityY + 80, greenCenterPaint);
		} else {
			g.drawString("Proximity Sensor", proximityX + proximityWidth / 2, proximityY + 40, labelCenterPaint);
			g.drawString("Not Found", proximityX + proximityWidth / 2, proximityY + 80, labelCenterPaint);
		}
	}

	/**
	 * Draws the whole screen in a fixed order each frame; later calls paint over earlier ones, so
	 * the translucent rectangles that grey out unavailable buttons come after the icons.
	 * Recording, playback and capture each draw their own timer digits and level displays.
	 */
	private void drawScreen() {
		Graphics g = engine.getGraphics();
		engine.getButtonMenu().draw();
		engine.getButtonMenu().setActiveButton(1);
		drawWaveBackground(g);
		drawCredits(g);
		drawMeterBackground(g);
		drawFileName(g);
		drawIdleDigits(g);
		drawSoundDetectButton(g);
		if (recording) {
			g.drawImage(Assets.recordingIcon, recordButtonX, recordButtonY);
			// In sound-detect mode either recorder is enough, since the segment task swaps them.
			if (soundDetectMode) {
				if (audioRecorder != null || alternateRecorder != null) {
					try {
						drawWaveLevel(g);
						drawMeterLevel(g);
					} catch (Exception ex) {
						engine.logException("RecorderScreen - drawRunning0", ex);
					}
				}
			} else if (audioRecorder != null) {
				try {
					drawWaveLevel(g);
					drawMeterLevel(g);
				} catch (Exception ex) {
					engine.logException("RecorderScreen - drawRunning1", ex);
				}
			}
			// Elapsed seconds: 12500 ms gives 12.5, which setDigits pads to 12.500.
			timerValue = (System.currentTimeMillis() - recordStartTime) / 1000.0;
			drawTimerDigits(g);
		} else {
			g.drawImage(Assets.recordIcon, recordButtonX, recordButtonY);
		}
		drawPreview(g);
		drawSeekMarker(g);
		// The oscilloscope panel is cleared here, before playback draws its waveform and
		// drawOscilloscope its bars later in the frame.
		g.drawPanel(oscilloscopeX, oscilloscopeY, oscilloscopeWidth, oscilloscopeHeight);
		g.drawRect(oscilloscopeX + 3, oscilloscopeY + 3, oscilloscopeWidth - 6, oscilloscopeHeight - 6, Color.BLACK);
		if (playing) {
			g.drawImage(Assets.stopIcon, playButtonX, playButtonY);
			drawPlaybackDigits(g);
			drawVisualizerWave(g);
			try {
				drawWaveLevel(g);
			} catch (Exception ex) {
			}
			try {
				drawMeterLevel(g);
			} catch (Exception ex) {
			}
		} else {
			g.drawImage(Assets.playIcon, playButtonX, playButtonY);
		}
		// Capture greys out record, play and sound detect, whose taps handleTouches ignores while
		// capturing.
		if (engine.isCapturing()) {
			g.drawImage(Assets.screenStopIcon, screenButtonX, screenButtonY);
			if (engine.getScreenRecorder() != null) {
				try {
					drawWaveLevel(g);
					drawMeterLevel(g);
				} catch (Exception ex) {
					engine.logException("RecorderScreen - drawRunning1", ex);
				}
			}
			timerValue = (System.currentTimeMillis() - recordStartTime) / 1000.0;
			g.drawRect(recordButtonX + 8, recordButtonY + 8, recordButtonWidth - 16, recordButtonHeight - 16, Color.argb(200, 0, 0, 0));
			g.drawRect(playButtonX + 8, playButtonY + 8, playButtonWidth - 16, playButtonHeight - 16, Color.argb(200, 0, 0, 0));
			g.drawRect(soundDetectX + 8, soundDetectY + 8, soundDetectWidth - 16, soundDetectHeight - 16, Color.argb(200, 0, 0, 0));
			drawTimerDigits(g);
		} else {
			g.drawImage(Assets.screenIcon, screenButtonX, screenButtonY);
		}
		g.drawLine(20, previewY + previewHeight + 14, screenWidth - 20, previewY + previewHeight + 14, Assets.dividerColor);
		g.drawLine(20, previewY + previewHeight + 15, screenWidth - 20, previewY + previewHeight + 15, Assets.dividerColor);
		drawEmf(g);
		if (!recording && !playing && !engine.isCapturing()) {
			drawCenterLine(g);
		}
		// Greys the screen button while recording, playing or in sound-detect mode, the states in
		// which handleTouches ignores it.
		if (recording || playing || soundDetectMode) {
			g.drawRect(screenButtonX + 8, screenButtonY + 8, screenButtonWidth - 16, screenButtonHeight - 16, Color.argb(200, 0, 0, 0));
		}
		if (recording || playing || engine.isCapturing()) {
			g.drawRect(creditsButtonX + 2, creditsButtonY + 2, creditsButtonWidth - 4, creditsButtonHeight - 4, Color.argb(200, 0, 0, 0));
		}
		// Idle frames keep showing the last timerValue, such as a chosen seek point.
		if (!recording && !paused && !playing) {
			drawTimerDigits(g);
		}
		drawProximity(g);
		drawPressure(g);
		drawGyroscope(g);
		drawGravity(g);
		drawAccelerometer(g);
		drawLight(g);
		drawTemperature(g);
		drawHumidity(g);
		drawOscilloscope(g);
		// Users without the status flag and with sensors off see a translucent cover from 10 px
		// above the gyroscope panel to the bottom, inviting a tap that the sensor hit test
		// handles.
		if (!sensorsEnabled && !engine.getSettings().isStatusFlag() && engine.getSensorMonitor().isAvailable()) {
			g.drawRect(0, gyroY - 10, screenWidth + 1, screenHeight - gyroY + 20, Color.argb(200, 0, 0, 0));
			Paint paint = new Paint();
			paint.setTextSize(40.0F);
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			g.drawString("Click to turn on other sensors", screenWidth / 2, gyroY + gyroHeight / 2 + 10, paint);
		}
	}

	/**
	 * Off shows soundIcon; on shows soundOnIcon, or soundDetectedIcon while a sound was just
	 * flagged.
	 */
	private void drawSoundDetectButton(Graphics g) {
		g.drawImage(soundDetectMode ? soundDetected ? Assets.soundDetectedIcon : Assets.soundOnIcon : Assets.soundIcon, soundDetectX, soundDetectY);
	}

	/**
	 * Draws the wave panel with a grey gradient and tick marks. With waveWidth 450, half is 215:
	 * the left half brightens from 40 to 254 towards the centre and the right half dims from 255
	 * to 41. There are 44 ticks 10 px apart on the top and bottom edges, 10 px long on even ticks
	 * and 5 px on odd ones.
	 */
	private void drawWaveBackground(Graphics g) {
		g.drawPanel(waveX - 3, waveY - 3, waveWidth + 6, waveHeight + 6);
		g.drawRect(waveX, waveY, waveWidth, waveHeight, Color.BLACK);
		int half = (waveWidth - 20) / 2;
		int column;
		// grey gradient, brightening towards the centre and fading out again
		for (column = 0; column < half; column++) {
			int shade = 255 - half + column;
			g.drawLine(waveX + 10 + column, waveY + 10, waveX + 10 + column, waveY + 10 + waveHeight - 20, Color.rgb(shade, shade, shade));
		}
		for (int offset = 0; offset < half; offset++) {
			int shade = 255 - offset;
			g.drawLine(waveX + 10 + column + offset, waveY + 10, waveX + 10 + column + offset, waveY + 10 + waveHeight - 20, Color.rgb(shade, shade, shade));
		}
		int ticks = (waveWidth - 20) / 10;
		int tickIndex = 0;
		for (int tick = 0; tick < ticks + 1; tick++) {
			int tickLength;
			if (tickIndex == 0) {
				tickLength = 10;
			} else {
				tickLength = 5;
			}
			g.drawLine(waveX + 6 + tick * 10, waveY + 10, waveX + 6 + tick * 10, waveY + 10 + tickLength, Color.BLACK);
			g.drawLine(waveX + 6 + tick * 10, waveY + 10 + waveHeight - 20, waveX + 6 + tick * 10, waveY + 10 + waveHeight - 20 - tickLength, Color.BLACK);
			if (++tickIndex == 2) {
				tickIndex = 0;
			}
		}
	}

	private void drawWaveLevel(Graphics g) {
		if (playing) {
			BigDecimal level = new BigDecimal("" + (waveWidth - 20) / 2).divide(new BigDecimal("50"), 3, RoundingMode.HALF_UP)
					.multiply(BigDecimal.valueOf(((Integer) amplitudeHistory.get(waveIndex)).intValue()));
			scaledAmplitude = level;
			if (level != null) {
				int centerX = waveX + waveWidth / 2;
				int top = waveY + 8;
				int fromX;
				int toX;
				if (level.intValue() % 2 == 0) {
					g.drawLine(centerX + scaledAmplitude.intValue() / 2, top, centerX + scaledAmplitude.intValue() / 2, waveY + waveHeight - 8, Color.rgb(255, 0, 0));
					g.drawLine(scaledAmplitude.intValue() / 2 + centerX + 1, top, scaledAmplitude.intValue() / 2 + centerX + 1, waveY + waveHeight - 8, Color.rgb(255, 0, 0));
					fromX = scaledAmplitude.intValue() / 2 + centerX - 1;
					toX = centerX + scaledAmplitude.intValue() / 2;
				} else {
					g.drawLine(centerX - scaledAmplitude.intValue() / 2, top, centerX - scaledAmplitude.intValue() / 2, waveY + waveHeight - 8, Color.rgb(255, 0, 0));
					g.drawLine(centerX - scaledAmplitude.intValue() / 2 + 1, top, centerX - scaledAmplitude.intValue() / 2 + 1, waveY + waveHeight - 8, Color.rgb(255, 0, 0));
					fromX = centerX - scaledAmplitude.intValue() / 2 - 1;
					toX = centerX - scaledAmplitude.intValue() / 2;
				}
				// fromX and toX - 1 are equal in both branches, so this third line is vertical
				// beside the other two.
				g.drawLine(fromX, top, toX - 1, waveY + waveHeight - 8, Color.rgb(255, 0, 0));
			}
		}
		if (recording || engine.isCapturing()) {
			if (scaledAmplitude != null) {
				int centerX = waveX + waveWidth / 2;
				int top = waveY + 8;
				int fromX;
				int toX;
				// scaledAmplitude tops out at 425, so the line stays at most 212 px from centre,
				// inside the panel's 225-px half width.
				if (scaledAmplitude.intValue() % 2 == 0) {
					g.drawLine(centerX + scaledAmplitude.intValue() / 2, top, centerX + scaledAmplitude.intValue() / 2, waveY + waveHeight - 8, Color.rgb(255, 0, 0));
					g.drawLine(scaledAmplitude.intValue() / 2 + centerX + 1, top, scaledAmplitude.intValue() / 2 + centerX + 1, waveY + waveHeight - 8, Color.rgb(255, 0, 0));
					fromX = scaledAmplitude.intValue() / 2 + centerX - 1;
					toX = centerX + scaledAmplitude.intValue() / 2;
				} else {
					g.drawLine(centerX - scaledAmplitude.intValue() / 2, top, centerX - scaledAmplitude.intValue() / 2, waveY + waveHeight - 8, Color.rgb(255, 0, 0));
					g.drawLine(centerX - scaledAmplitude.intValue() / 2 + 1, top, centerX - scaledAmplitude.intValue() / 2 + 1, waveY + waveHeight - 8, Color.rgb(255, 0, 0));
					fromX = centerX - scaledAmplitude.intValue() / 2 - 1;
					toX = centerX - scaledAmplitude.intValue() / 2;
				}
				g.drawLine(fromX, top, toX - 1, waveY + waveHeight - 8, Color.rgb(255, 0, 0));
			}
		}
	}

	private void drawTemperature(Graphics g) {
		g.drawPanel(temperatureX, temperatureY, temperatureWidth, temperatureHeight);
		if (engine.getSensorMonitor().ambientTemperatureSensor != null) {
			g.drawString("Temperature", temperatureX + temperatureWidth / 2, temperatureY + 40, valueCenterPaint);
			g.drawString(valueFormat.format(SensorMonitor.temperature) + " degrees", temperatureX + temperatureWidth / 2, temperatureY + 80, valueCenterPaint);
		} else {
			g.drawString("Temperature Sensor", temperatureX + temperatureWidth / 2, temperatureY + 40, labelCenterPaint);
			g.drawString("Not Found", temperatureX + temperatureWidth / 2, temperatureY + 80, labelCenterPaint);
		}
	}

	/**
	 * Formats timerValue and draws the timer panel frame, background and ten digits.
	 */
	private void drawTimerDigits(Graphics g) {
		String text = "" + playbackFormat.format(timerValue);
		setDigits(text, false);
		g.drawPanel(timerPanelX, timerPanelY, timerPanelWidth, timerPanelHeight);
		g.drawRect(timerPanelX + 3, timerPanelY + 3, timerPanelWidth - 6, timerPanelHeight - 6, Color.BLACK);
		// Slots sit 35 px apart and slots 7 to 9 shift a further 20 px, leaving room for the red
		// dot at digitOffset + 250, so three digits follow the dot.
		int gapOffset = 0;
		for (int index = 0; index < 10; index++) {
			g.drawImage(digitImages[index], timerPanelX + digitOffset + gapOffset + index * 35, timerPanelY + 23);
			if (index > 5) {
				gapOffset = 20;
			}
		}
		g.drawRect(timerPanelX + digitOffset + 245 + 5, timerPanelY + 77, 5, 5, Color.RED);
	}

	/**
	 * Drawn at the same 20-px inset that handleTouches subtracted, over the strip's full height.
	 */
	private void drawSeekMarker(Graphics g) {
		float seekX = pendingSeekX;
		if (seekX > -1.0F) {
			g.drawLine((int) seekX + 20, previewY, (int) seekX + 20, Assets.waveformStrip.getHeight() + previewY, Color.GREEN);
		}
	}

	private void stopBasicSensors() {
		engine.getSensorMonitor().unregisterBasicSensors();
	}

	/**
	 * Non-subscribers need at least one credit, spent only when chargeCredit is set; subscribers
	 * always pass. On success it starts a thread that registers the magnetometer, runs calibration
	 * while sweeping the needle up, then maps field strength to the needle value until emfRunning
	 * is cleared.
	 */
	private void startEmfMeter(boolean chargeCredit) {
		boolean allowed;
		if (!((BaseActivity) engine).isPremium()) {
			if (engine.getSettings().getCredits() < 1) {
				allowed = false;
			} else {
				// chargeCredit false is used for starts that must not call spendCredits(1): premium
				// starts and restarts from resume().
				if (chargeCredit) {
					engine.spendCredits(1);
				}
				allowed = true;
			}
		} else {
			allowed = true;
		}
		Log.d("RecorderScreen", "Starting EMF Meter Thread");
		if (allowed) {
			emfEnabled = true;
			emfAutoStart = true;
			emfRunning = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					engine.getSensorMonitor().registerMagnetometer();
					engine.getSensorMonitor().startCalibration();
					// lastStep makes the needle move once per calibration step, 8 per step from
					// -80, reaching the cap of 160 after 30 steps.
					int lastStep = -1;
					while (emfRunning) {
						if (engine.getSensorMonitor().calibrating) {
							// move the needle a little each calibration step
							int step = engine.getSensorMonitor().calibrationStep;
							if (step != lastStep) {
								emfNeedleAngle += 8;
								if (emfNeedleAngle > emfNeedleMaxAngle) {
									emfNeedleAngle = emfNeedleMaxAngle;
								}
							}
							lastStep = step;
							continue;
						}
						double strength = SensorMonitor.magneticStrength;
						double reading = SensorMonitor.magneticBaseline;
						double maxRange = engine.getSensorMonitor().magnetometer.getMaximumRange();
						// The needle value is 160 / maxRange * strength, or 720 / maxRange *
						// strength for sensors whose range exceeds 1250. With maxRange 1000 and
						// strength 500 the value is 80, giving emfNeedleAngle 0. Values over 160 pin
						// emfNeedleAngle at 80, so it stays within -80 to 80.
						double needle = 160.0 / maxRange * strength;
						if (maxRange > 1250.0) {
							needle = 720.0 / maxRange * strength;
						}
						if ((int) needle > 160) {
							emfNeedleAngle = 80;
						} else {
							emfNeedleAngle = (int) (needle + -80.0);
						}
					}
				}
			}, "EMF Thread").start();
		} else {
			engine.showDialog("Credits", "You do not have enough credits\n\nPlease get some more to turn the EMF Meter on");
		}
	}

	/**
	 * Stops any recording first, waits 100 ms, and plays filePath only when it is neither null nor
	 * empty. The earlier player and visualizer are released, the waveform image is loaded for the
	 * preview, the visualizer is attached, and a pending seek is applied before start.
	 */
	private void startPlayback() {
		if (recording) {
			stopRecording();
			try {
				Thread.sleep(100L);
			} catch (Exception ex) {
			}
		}
		String path = RecorderScreen.filePath;
		if (path != null && !path.equals("")) {
			playing = true;
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (visualizer != null) {
				visualizer.release();
				visualizer = null;
			}
			mediaPlayer = new MediaPlayer();
			try {
				waveBitmap = FileController.loadWaveForm(imageFileName);
				mediaPlayer.setDataSource(RecorderScreen.filePath);
				mediaPlayer.prepare();
				visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
				// Index 1 of the capture size range is the largest capture size, so each waveform
				// callback carries the most samples.
				visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
				// The two flags after the rate request waveform captures and no FFT, at half the
				// maximum capture rate.
				visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
					@Override
					public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
					}

					@Override
					public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
						playbackBuffer = waveform;
						visualizerLevel = (waveform[0] + 128.0F) / 256.0F;
						Log.d("vis", String.valueOf(visualizerLevel));
					}
				}, Visualizer.getMaxCaptureRate() / 2, true, false);
				// loopPlayback keeps the file repeating until stopPlayback.
				mediaPlayer.setLooping(loopPlayback);
				visualizer.setEnabled(true);
				int duration = playbackDuration = mediaPlayer.getDuration();
				int width = screenWidth;
				pixelsPerMs = (width - 20 - 10 - 128 - 20 - 1) / duration;
				playbackPositionX = 0;
				if (pendingSeekX > -1.0F) {
					width -= 20;
					// Uses the same maxX as handleTouches, screenWidth - 179, so the seek lands
					// where the timer showed: on a 1080-px screen a pendingSeekX of 450 on a 90000
					// ms file seeks to 44950 ms.
					int seekPosition = playbackPositionX = (int) ((float) mediaPlayer.getDuration() / (width - 10 - 128 - 20 - 1) * pendingSeekX);
					mediaPlayer.seekTo(seekPosition);
					pendingSeekX = -1.0F;
				}
				mediaPlayer.start();
			} catch (IOException ex) {
				Log.e("AudioRecordTest", "prepare() failed");
				engine.logException("RecorderScreen - startplaying", ex);
				playing = false;
			}
		}
	}

	/**
	 * Turns capture on, resets the timer and its digits to start from zero, starts the screen
	 * sampling thread and takes the screen recorder's file path.
	 */
	public void startScreenRecording() {
		engine.setCapturing(true);
		engine.beginCapture();
		recordStartTime = 0L;
		recordStartTime = System.currentTimeMillis();
		recordingStarted = true;
		timerValue = 0D;
		for (int index = 0; index < 10; index++) {
			digitImages[index] = Assets.blankDigit;
		}
		startScreenWaveformThread();
		filePath = engine.getScreenRecorder().getFilePath();
	}

	/**
	 * Lays out the sensor panels in two rows of three, each (screenWidth - 80) / 3 wide with 20-px
	 * gaps, which is 333 on a 1080-px screen. update calls this every frame, so the first row
	 * grows by 120 px as soon as the subscription or ad-removal condition holds.
	 */
	public void layoutComponents() {
		int sensorWidth = (screenWidth - 80) / 3;
		gyroX = emfX;
		gyroY = emfY + emfHeight + 20;
		gyroWidth = sensorWidth;
		gyroHeight = emfHeight;
		// Reads as isPremium() || (isAdRemovalEnabled() && credits > 0), since && binds tighter.
		if (((BaseActivity) engine).isPremium() || engine.getSettings().isAdRemovalEnabled() && engine.getSettings().getCredits() > 0) {
			gyroHeight = emfHeight + 120;
		}
		// Each history is sized to the graph width right of the 36-px label strip, 297 for a
		// 333-px panel, one sample per pixel column.
		engine.getSensorMonitor().gyroHistorySize = gyroWidth - 36;
		gravityX = gyroX + gyroWidth + 20;
		gravityY = gyroY;
		gravityWidth = sensorWidth;
		gravityHeight = gyroHeight;
		engine.getSensorMonitor().gravityHistorySize = gravityWidth - 36;
		accelX = gravityX + gravityWidth + 20;
		accelY = gravityY;
		accelWidth = sensorWidth;
		accelHeight = gyroHeight;
		engine.getSensorMonitor().accelHistorySize = accelWidth - 36;
		int panelWidth = (screenWidth - 80) / 3;
		pressureWidth = panelWidth;
		pressureHeight = proximityHeight;
		pressureX = 20;
		pressureY = gyroY + gyroHeight + 20;
		temperatureWidth = panelWidth;
		temperatureHeight = proximityHeight;
		temperatureX = 20 + panelWidth + 20;
		temperatureY = gyroY + gyroHeight + 20;
		humidityWidth = panelWidth;
		humidityHeight = proximityHeight;
		humidityX = temperatureX + panelWidth + 20;
		humidityY = gyroY + gyroHeight + 20;
	}

	/**
	 * Blanks all ten slots, then fills them from the right with each digit of text, skipping '.',
	 * and drops any digits beyond ten from the left. Unless raw, text is first padded to three
	 * decimals, or given ".000" when it has no dot and is under ten characters. For example "3"
	 * becomes "3.000", filling slots 6 to 9 with 3, 0, 0, 0, which reads 3.000 around the dot
	 * drawn after slot 6; "0000000000" is ten characters and stays unpadded.
	 */
	public void setDigits(String text, boolean raw) {
		int digitCount = 0;
		for (int index = 0; index < digitImages.length; index++) {
			digitImages[index] = Assets.blankDigit;
		}
		if (!raw) {
			// pad to three decimal places
			if (text.contains(".")) {
				int decimals = text.length() - text.indexOf(".") - 1;
				if (decimals == 0) {
					text = text + "000";
				} else if (decimals == 1) {
					text = text + "00";
				} else if (decimals == 2) {
					text = text + "0";
				}
			} else if (text.length() < 10) {
				text = text + ".000";
			}
		}
		int length = text.length();
		if (length > 0) {
			// fill the digit slots from the right
			for (int index = length - 1; index >= 0; index--) {
				if (text.charAt(index) != '.') {
					int slot = 9 - digitCount;
					if (slot >= 0) {
						digitImages[slot] = Assets.getDigitImage(Character.getNumericValue(text.charAt(index)));
						digitCount++;
					}
				}
			}
		}
	}

	/**
	 * Same layout as the gyroscope and gravity panels: grid, axis labels and three right-aligned
	 * traces centred on the quarter lines, scaled so the accelerometer's range spans a quarter of
	 * the inner height.
	 */
	public void drawAccelerometer(Graphics g) {
		g.drawPanel(accelX, accelY, accelWidth, accelHeight);
		if (engine.getSensorMonitor().accelerometer != null) {
			int columnSpacing = (accelWidth - 36) / 10;
			for (int col = 0; col < 10; col++) {
				g.drawLine(accelX + 36 + col * columnSpacing, accelY + 3, accelX + 36 + col * columnSpacing, accelY + accelHeight - 3, Color.rgb(70, 70, 70));
			}
			int rowSpacing = (accelHeight - 6) / 10;
			for (int row = 1; row < 10; row++) {
				g.drawLine(accelX + 36, accelY + 3 + row * rowSpacing, accelX + accelWidth - 3, row * rowSpacing + (accelY + 3), Color.rgb(70, 70, 70));
			}
			axisLabelPaint.setColor(Color.rgb(255, 0, 0));
			g.drawString("X", accelX + 8, accelY + accelHeight / 4 + 15, axisLabelPaint);
			axisLabelPaint.setColor(Color.rgb(0, 255, 0));
			g.drawString("Y", accelX + 8, accelY + accelHeight / 4 * 2 + 15, axisLabelPaint);
			axisLabelPaint.setColor(Color.rgb(0, 0, 255));
			g.drawString("Z", accelX + 8, accelY + accelHeight / 4 * 3 + 15, axisLabelPaint);
			float scale = (accelHeight - 6.0F) / engine.getSensorMonitor().accelMaxRange / 4.0F;
			if (engine.getSensorMonitor().accelHistoryX.size() > 1) {
				int pos = 0;
				while (pos < engine.getSensorMonitor().accelHistoryX.size() - 1) {
					int x1 = accelX + accelWidth - engine.getSensorMonitor().accelHistoryX.size() - 1 + pos;
					int y1 = (int) (accelY + accelHeight / 4 - engine.getSensorMonitor().accelHistoryX.get(pos).floatValue() * scale) + 5;
					int x2 = accelX + accelWidth - engine.getSensorMonitor().accelHistoryX.size() + pos;
					float baseY = accelY + accelHeight / 4;
					List<Float> history = engine.getSensorMonitor().accelHistoryX;
					pos++;
					g.drawLine(x1, y1, x2, (int) (baseY - history.get(pos).floatValue() * scale) + 5, Color.rgb(255, 0, 0));
				}
			}
			if (engine.getSensorMonitor().accelHistoryY.size() > 1) {
				int pos = 0;
				while (pos < engine.getSensorMonitor().accelHistoryY.size() - 1) {
					int x1 = accelX + accelWidth - engine.getSensorMonitor().accelHistoryY.size() - 1 + pos;
					int y1 = (int) (accelY + accelHeight / 4 * 2 - engine.getSensorMonitor().accelHistoryY.get(pos).floatValue() * scale) + 5;
					int x2 = accelX + accelWidth - engine.getSensorMonitor().accelHistoryY.size() + pos;
					float baseY = accelY + accelHeight / 4 * 2;
					List<Float> history = engine.getSensorMonitor().accelHistoryY;
					pos++;
					g.drawLine(x1, y1, x2, (int) (baseY - history.get(pos).floatValue() * scale) + 5, Color.rgb(0, 255, 0));
				}
			}
			if (engine.getSensorMonitor().accelHistoryZ.size() > 1) {
				int pos = 0;
				while (pos < engine.getSensorMonitor().accelHistoryZ.size() - 1) {
					int x1 = accelX + accelWidth - engine.getSensorMonitor().accelHistoryZ.size() - 1 + pos;
					int y1 = (int) (accelY + accelHeight / 4 * 3 - engine.getSensorMonitor().accelHistoryZ.get(pos).floatValue() * scale) + 5;
					int x2 = accelX + accelWidth - engine.getSensorMonitor().accelHistoryZ.size() + pos;
					float baseY = accelY + accelHeight / 4 * 3;
					List<Float> history = engine.getSensorMonitor().accelHistoryZ;
					pos++;
					g.drawLine(x1, y1, x2, (int) (baseY - history.get(pos).floatValue() * scale) + 5, Color.rgb(0, 0, 255));
				}
			}
			g.drawString("Accelerometer", accelX + accelWidth / 2, accelY + accelHeight - 10, tinyCenterPaint);
		} else {
			g.drawString("Accelerometer", accelX + accelWidth / 2, accelY + accelHeight / 4 - 5 + 10, tinyCenterPaint);
			g.drawString("Sensor", accelX + accelWidth / 2, accelY + accelHeight / 4 * 2 + 10, tinyCenterPaint);
			g.drawString("Not Found", accelX + accelWidth / 2, accelY + accelHeight / 4 * 3 + 10 + 10, tinyCenterPaint);
		}
	}

	/**
	 * Releases everything before leaving: stops recording and playback with 100 ms pauses, stops
	 * and releases any remaining recorders and the player, stops the EMF meter, sampling, capture
	 * and sensors, then clears the file fields and opens HomeScreen.
	 */
	@Override
	public void backButton() {
		// Recording is stopped first so its file is saved or deleted while filePath still names
		// it, before stopScreenRecording replaces filePath.
		if (recording) {
			stopRecording();
			try {
				Thread.sleep(100L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		if (playing) {
			stopPlayback();
			try {
				Thread.sleep(100L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		if (audioRecorder != null) {
			try {
				audioRecorder.stop();
			} catch (Exception ex) {
			}
			try {
				audioRecorder.release();
			} catch (Exception ex) {
			}
			audioRecorder = null;
		}
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception ex) {
			}
			try {
				mediaPlayer.release();
			} catch (Exception ex) {
			}
			mediaPlayer = null;
		}
		if (alternateRecorder != null) {
			try {
				alternateRecorder.stop();
			} catch (Exception ex) {
			}
			try {
				alternateRecorder.release();
			} catch (Exception ex) {
			}
			alternateRecorder = null;
		}
		stopEmfMeter();
		stopWaveformThread();
		stopScreenRecording();
		stopBasicSensors();
		stopSensors();
		audioFileName = null;
		// stopScreenRecording leaves filePath as "", and it is nulled here.
		filePath = null;
		recordStartTime = 0L;
		timerValue = 0D;
		engine.openScreen(new HomeScreen(engine, true), false);
	}

	/**
	 * Same teardown as backButton, plus releasing the visualizer and clearing the sensor
	 * histories, without opening another screen.
	 */
	@Override
	public void dispose() {
		if (recording) {
			stopRecording();
			try {
				Thread.sleep(100L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		if (playing) {
			stopPlayback();
			try {
				Thread.sleep(100L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		if (audioRecorder != null) {
			try {
				audioRecorder.stop();
			} catch (Exception ex) {
			}
			try {
				audioRecorder.release();
			} catch (Exception ex) {
			}
			audioRecorder = null;
		}
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception ex) {
			}
			try {
				mediaPlayer.release();
			} catch (Exception ex) {
			}
			mediaPlayer = null;
		}
		if (visualizer != null) {
			visualizer.release();
			visualizer = null;
		}
		if (alternateRecorder != null) {
			try {
				alternateRecorder.stop();
			} catch (Exception ex) {
			}
			try {
				alternateRecorder.release();
			} catch (Exception ex) {
			}
			alternateRecorder = null;
		}
		stopEmfMeter();
		stopWaveformThread();
		stopScreenRecording();
		stopBasicSensors();
		stopSensors();
		engine.getSensorMonitor().clearHistories();
	}

	/**
	 * When idle, or once sampling has stopped, shows the waveform image scaled to the strip and,
	 * during playback, a green cursor at the player position. While recording or capturing it
	 * draws the live history instead, one grey bar per sample.
	 */
	public void drawPreview(Graphics g) {
		g.drawPanel(previewX, previewY, previewWidth, previewHeight);
		// Reads as (!recording && !capturing) || !waveformRunning.
		if (!recording && !engine.isCapturing() || !waveformRunning) {
			if (imageFileName != null && waveBitmap != null) {
				String path = RecorderScreen.filePath;
				if (path != null && !path.equalsIgnoreCase("")) {
					Bitmap bitmap = Bitmap.createScaledBitmap(waveBitmap, previewWidth - 4, previewHeight - 4, true);
					g.drawImage(new BitmapImage(bitmap, Graphics.PixelFormat.RGB565), previewX + 2, previewY + 2);
				}
			}
			if (playing) {
				try {
					float width = previewWidth - 4;
					float duration = mediaPlayer.getDuration();
					// The cursor x is the position's share of the strip: a 1036-px inner width, a
					// 90000 ms duration and a 45000 ms position give 518.
					int position = (int) (width / duration * mediaPlayer.getCurrentPosition());
					playbackPositionX = position;
					g.drawLine(previewX + 2 + position, previewY + 4, previewX + 2 + position, previewY + previewHeight - 7, Color.GREEN);
					timerValue = 0D;
					setDigits("0000000000", true);
					// timerValue holds milliseconds here, the unit drawPlaybackDigits uses.
					timerValue = mediaPlayer.getCurrentPosition();
					if (amplitudeHistory.size() > 0) {
						// Maps playback time to a history index in proportion: 1800 samples, 90000
						// ms and 45000 ms give index 900.
						waveIndex = (int) (amplitudeHistory.size() / duration * timerValue);
						Log.d("Wavearray", "Array number: " + waveIndex + ", Value: " + amplitudeHistory.get(waveIndex));
					}
				} catch (Exception ex) {
					engine.logException("RecorderScreen - drawEVPWaveImage", ex);
				}
			}
		} else {
			ArrayList history = amplitudeHistory;
			if (history != null && history.size() > 0) {
				// only the newest values that fit in the strip are drawn
				int start = 0;
				// Once the history is longer than the strip's inner width, only the newest values
				// are drawn, starting at the left edge; before that they are right-aligned, ending
				// at previewX + previewWidth - 3. With a 1036-px interior and 1500 samples,
				// drawing starts at index 464.
				if (amplitudeHistory.size() > previewWidth - 4) {
					start = amplitudeHistory.size() - (previewWidth - 4);
				}
				for (int index = start; index < amplitudeHistory.size(); index++) {
					int x = previewX + previewWidth - 2 - amplitudeHistory.size() + index;
					if (start > 0) {
						x = previewX + 2 + (index - start);
					}
					int value = (Integer) amplitudeHistory.get(index);
					// Bars are capped at half the inner height so they stay inside the strip.
					if (value > (previewHeight - 4) / 2) {
						value = (previewHeight - 4) / 2;
					}
					int top = previewY + previewHeight / 2 - value;
					g.drawLine(x, top, x, top + value * 2, Color.LTGRAY);
				}
			}
		}
	}

	/**
	 * The background is drawn every frame; the rest only once ready.
	 */
	@Override
	public void paint(float deltaTime) {
		Graphics g = engine.getGraphics();
		Image background = Assets.background;
		g.drawImageRegion(background, 0, 0, screenWidth, screenHeight, 0, 0, background.getWidth(), Assets.background.getHeight());
		if (ready) {
			drawScreen();
		}
	}

	/**
	 * Gravity panel, laid out like the accelerometer panel and scaled by gravityMaxRange.
	 */
	public void drawGravity(Graphics g) {
		g.drawPanel(gravityX, gravityY, gravityWidth, gravityHeight);
		if (engine.getSensorMonitor().gravitySensor != null) {
			int columnSpacing = (gravityWidth - 36) / 10;
			for (int col = 0; col < 10; col++) {
				g.drawLine(gravityX + 36 + col * columnSpacing, gravityY + 3, gravityX + 36 + col * columnSpacing, gravityY + gravityHeight - 3, Color.rgb(70, 70, 70));
			}
			int rowSpacing = (gravityHeight - 6) / 10;
			for (int row = 1; row < 10; row++) {
				g.drawLine(gravityX + 36, gravityY + 3 + row * rowSpacing, gravityX + gravityWidth - 3, row * rowSpacing + (gravityY + 3), Color.rgb(70, 70, 70));
			}
			axisLabelPaint.setColor(Color.rgb(255, 0, 0));
			g.drawString("X", gravityX + 8, gravityY + gravityHeight / 4 + 10, axisLabelPaint);
			axisLabelPaint.setColor(Color.rgb(0, 255, 0));
			g.drawString("Y", gravityX + 8, gravityY + gravityHeight / 4 * 2 + 10, axisLabelPaint);
			axisLabelPaint.setColor(Color.rgb(0, 0, 255));
			g.drawString("Z", gravityX + 8, gravityY + gravityHeight / 4 * 3 + 10, axisLabelPaint);
			float scale = (gravityHeight - 6.0F) / engine.getSensorMonitor().gravityMaxRange / 4.0F;
			if (engine.getSensorMonitor().gravityHistoryX.size() > 1) {
				int pos = 0;
				while (pos < engine.getSensorMonitor().gravityHistoryX.size() - 1) {
					int x1 = gravityX + gravityWidth - engine.getSensorMonitor().gravityHistoryX.size() - 1 + pos;
					int y1 = (int) (gravityY + gravityHeight / 4 - engine.getSensorMonitor().gravityHistoryX.get(pos).floatValue() * scale);
					int x2 = gravityX + gravityWidth - engine.getSensorMonitor().gravityHistoryX.size() + pos;
					float baseY = gravityY + gravityHeight / 4;
					List<Float> history = engine.getSensorMonitor().gravityHistoryX;
					pos++;
					g.drawLine(x1, y1, x2, (int) (baseY - history.get(pos).floatValue() * scale), Color.rgb(255, 0, 0));
				}
			}
			if (engine.getSensorMonitor().gravityHistoryY.size() > 1) {
				int pos = 0;
				while (pos < engine.getSensorMonitor().gravityHistoryY.size() - 1) {
					int x1 = gravityX + gravityWidth - engine.getSensorMonitor().gravityHistoryY.size() - 1 + pos;
					int y1 = (int) (gravityY + gravityHeight / 4 * 2 - engine.getSensorMonitor().gravityHistoryY.get(pos).floatValue() * scale);
					int x2 = gravityX + gravityWidth - engine.getSensorMonitor().gravityHistoryY.size() + pos;
					float baseY = gravityY + gravityHeight / 4 * 2;
					List<Float> history = engine.getSensorMonitor().gravityHistoryY;
					pos++;
					g.drawLine(x1, y1, x2, (int) (baseY - history.get(pos).floatValue() * scale), Color.rgb(0, 255, 0));
				}
			}
			if (engine.getSensorMonitor().gravityHistoryZ.size() > 1) {
				int pos = 0;
				while (pos < engine.getSensorMonitor().gravityHistoryZ.size() - 1) {
					int x1 = gravityX + gravityWidth - engine.getSensorMonitor().gravityHistoryZ.size() - 1 + pos;
					int y1 = (int) (gravityY + gravityHeight / 4 * 3 - engine.getSensorMonitor().gravityHistoryZ.get(pos).floatValue() * scale);
					int x2 = gravityX + gravityWidth - engine.getSensorMonitor().gravityHistoryZ.size() + pos;
					float baseY = gravityY + gravityHeight / 4 * 3;
					List<Float> history = engine.getSensorMonitor().gravityHistoryZ;
					pos++;
					g.drawLine(x1, y1, x2, (int) (baseY - history.get(pos).floatValue() * scale), Color.rgb(0, 0, 255));
				}
			}
			g.drawString("Gravity", gravityX + gravityWidth / 2, gravityY + gravityHeight - 10, tinyCenterPaint);
		} else {
			g.drawString("Gravity", gravityX + gravityWidth / 2, gravityY + gravityHeight / 4 - 5 + 10, tinyCenterPaint);
			g.drawString("Sensor", gravityX + gravityWidth / 2, gravityY + gravityHeight / 4 * 2 + 10, tinyCenterPaint);
			g.drawString("Not Found", gravityX + gravityWidth / 2, gravityY + gravityHeight / 4 * 3 + 10 + 10, tinyCenterPaint);
		}
	}

	/**
	 * Marks the pause for resume, stops playback, decides about a running recording, then stops
	 * the EMF meter and sensors; emfAutoStart and sensorsStarted stay set so resume can restart
	 * them.
	 */
	@Override
	public void pause() {
		wasPaused = true;
		if (playing) {
			stopPlayback();
			try {
				Thread.sleep(100L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		// With isStatusFlag set, a running recording is left alone. Otherwise it continues only if
		// keep-recording-on-pause is on and at least 2 credits remain, after spendCredits(2).
		if (recording && !engine.getSettings().isStatusFlag()) {
			if (engine.getSettings().isBackgroundRecordingEnabled()) {
				// keeping the recording running in the background costs 2 credits
				if (credits >= 2) {
					engine.spendCredits(2);
				} else {
					stopRecording();
					try {
						Thread.sleep(100L);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			} else {
				stopRecording();
				try {
					Thread.sleep(100L);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
		if (paused) {
			stopScreenRecording();
		}
		stopEmfMeter();
		stopBasicSensors();
		if (sensorsEnabled) {
			stopSensors();
		}
	}

	/**
	 * Gyroscope panel, laid out like the others but with a fixed scale: a reading of 360 spans a
	 * quarter of the inner height, whatever range the sensor reports.
	 */
	public void drawGyroscope(Graphics g) {
		g.drawPanel(gyroX, gyroY, gyroWidth, gyroHeight);
		if (engine.getSensorMonitor().gyroscope != null) {
			int columnSpacing = (gyroWidth - 36) / 10;
			for (int col = 0; col < 10; col++) {
				g.drawLine(gyroX + 36 + col * columnSpacing, gyroY + 3, gyroX + 36 + col * columnSpacing, gyroY + gyroHeight - 3, Color.rgb(70, 70, 70));
			}
			int rowSpacing = (gyroHeight - 6) / 10;
			for (int row = 1; row < 10; row++) {
				g.drawLine(gyroX + 36, gyroY + 3 + row * rowSpacing, gyroX + gyroWidth - 3, row * rowSpacing + (gyroY + 3), Color.rgb(70, 70, 70));
			}
			axisLabelPaint.setColor(Color.rgb(255, 0, 0));
			g.drawString("X", gyroX + 8, gyroY + gyroHeight / 4 + 10, axisLabelPaint);
			axisLabelPaint.setColor(Color.rgb(0, 255, 0));
			g.drawString("Y", gyroX + 8, gyroY + gyroHeight / 4 * 2 + 10, axisLabelPaint);
			axisLabelPaint.setColor(Color.rgb(0, 0, 255));
			g.drawString("Z", gyroX + 8, gyroY + gyroHeight / 4 * 3 + 10, axisLabelPaint);
			float scale = (gyroHeight - 6.0F) / 360.0F / 4.0F;
			if (engine.getSensorMonitor().gyroHistoryX.size() > 1) {
				int pos = 0;
				while (pos < engine.getSensorMonitor().gyroHistoryX.size() - 1) {
					int x1 = gyroX + gyroWidth - engine.getSensorMonitor().gyroHistoryX.size() - 1 + pos;
					int y1 = (int) (gyroY + gyroHeight / 4 - engine.getSensorMonitor().gyroHistoryX.get(pos).floatValue() * scale);
					int x2 = gyroX + gyroWidth - engine.getSensorMonitor().gyroHistoryX.size() + pos;
					float baseY = gyroY + gyroHeight / 4;
					List<Float> history = engine.getSensorMonitor().gyroHistoryX;
					pos++;
					g.drawLine(x1, y1, x2, (int) (baseY - history.get(pos).floatValue() * scale), Color.rgb(255, 0, 0));
				}
			}
			if (engine.getSensorMonitor().gyroHistoryY.size() > 1) {
				int pos = 0;
				while (pos < engine.getSensorMonitor().gyroHistoryY.size() - 1) {
					int x1 = gyroX + gyroWidth - engine.getSensorMonitor().gyroHistoryY.size() - 1 + pos;
					int y1 = (int) (gyroY + gyroHeight / 4 * 2 - engine.getSensorMonitor().gyroHistoryY.get(pos).floatValue() * scale);
					int x2 = gyroX + gyroWidth - engine.getSensorMonitor().gyroHistoryY.size() + pos;
					float baseY = gyroY + gyroHeight / 4 * 2;
					List<Float> history = engine.getSensorMonitor().gyroHistoryY;
					pos++;
					g.drawLine(x1, y1, x2, (int) (baseY - history.get(pos).floatValue() * scale), Color.rgb(0, 255, 0));
				}
			}
			if (engine.getSensorMonitor().gyroHistoryZ.size() > 1) {
				int pos = 0;
				while (pos < engine.getSensorMonitor().gyroHistoryZ.size() - 1) {
					int x1 = gyroX + gyroWidth - engine.getSensorMonitor().gyroHistoryZ.size() - 1 + pos;
					int y1 = (int) (gyroY + gyroHeight / 4 * 3 - engine.getSensorMonitor().gyroHistoryZ.get(pos).floatValue() * scale);
					int x2 = gyroX + gyroWidth - engine.getSensorMonitor().gyroHistoryZ.size() + pos;
					float baseY = gyroY + gyroHeight / 4 * 3;
					List<Float> history = engine.getSensorMonitor().gyroHistoryZ;
					pos++;
					g.drawLine(x1, y1, x2, (int) (baseY - history.get(pos).floatValue() * scale), Color.rgb(0, 0, 255));
				}
			}
			g.drawString("Gyroscope", gyroX + gyroWidth / 2, gyroY + gyroHeight - 10, tinyCenterPaint);
		} else {
			g.drawString("Gyroscope", gyroX + gyroWidth / 2, gyroY + gyroHeight / 4 - 5 + 10, tinyCenterPaint);
			g.drawString("Sensor", gyroX + gyroWidth / 2, gyroY + gyroHeight / 4 * 2 + 10, tinyCenterPaint);
			g.drawString("Not Found", gyroX + gyroWidth / 2, gyroY + gyroHeight / 4 * 3 + 10 + 10, tinyCenterPaint);
		}
	}

	/**
	 * Registers basic sensors every time, and after a pause restarts the rest: subscribers get the
	 * EMF meter and sensors free. Others get the EMF meter free if it ran before, otherwise
	 * charged when auto-start is on and credits remain; sensors that ran before restart free, and
	 * if they never started the auto-start rule applies and the method returns.
	 */
	@Override
	public void resume() {
		startBasicSensors();
		if (wasPaused) {
			wasPaused = false;
			if (((BaseActivity) engine).isPremium()) {
				startEmfMeter(false);
			} else {
				if (emfAutoStart) {
					startEmfMeter(false);
				} else if (engine.getSettings().isEmfAutoStart() && engine.getSettings().getCredits() > 0) {
					startEmfMeter(true);
				}
				if (!sensorsStarted) {
					if (engine.getSettings().isSensorsAutoStart() && engine.getSettings().getCredits() > 0) {
						startSensors(true);
					}
					return;
				}
			}
			startSensors(false);
		}
	}

	@Override
	public void refresh() {
	}

	/**
	 * Copies the credit count every frame so handleTouches and pause see the current value, redoes
	 * the sensor layout, then handles touches only once ready; an exception there is logged and
	 * the frame goes on.
	 */
	@Override
	public void update(float deltaTime) {
		credits = engine.getSettings().getCredits();
		setScore("" + credits);
		layoutComponents();
		List<TouchSource.TouchEvent> touches = engine.getTouchSource().getEvents();
		try {
			if (ready) {
				handleTouches(touches, deltaTime);
			}
		} catch (Exception ex) {
			engine.logException("RecorderScreen - update", ex);
		}
	}

	/**
	 * Turns amplitudeHistory into a 1000 × 200 PNG saved under imageFileName and keeps a bitmap in
	 * waveBitmap for the preview. Under 1000 samples each one gets its own column and a copy
	 * stretched to 1000 wide is saved; from 1000 samples up they are squeezed into 1000 columns.
	 * An empty history saves nothing.
	 */
	public void saveWaveformImage() {
		try {
			if (amplitudeHistory.size() > 0) {
				int size = amplitudeHistory.size();
				int index = 0;
				if (size < 1000) {
					waveBitmap = Bitmap.createBitmap(amplitudeHistory.size(), 200, Bitmap.Config.RGB_565);
					waveCanvas = new Canvas(waveBitmap);
					for (; index < amplitudeHistory.size(); index++) {
						float x = index;
						// 100 is the middle of the 200-px bitmap, and values are at most 65, so
						// bars stay within rows 35 to 165. The lines use waveImagePaint, so
						// changing that paint changes saved images.
						waveCanvas.drawLine(x, 100.0F, x, 100 - ((Integer) amplitudeHistory.get(index)).intValue(), waveImagePaint);
						waveCanvas.drawLine(x, 100.0F, x, ((Integer) amplitudeHistory.get(index)).intValue() + 100, waveImagePaint);
					}
					// waveBitmap keeps the unstretched version, which drawPreview later scales to
					// the strip.
					Bitmap scaled = Bitmap.createScaledBitmap(waveBitmap, 1000, 200, true);
					FileController.saveWaveImage(imageFileName, scaled);
				} else {
					waveBitmap = Bitmap.createBitmap(1000, 200, Bitmap.Config.RGB_565);
					waveCanvas = new Canvas(waveBitmap);
					// squeeze all values into 1000 pixels
					double step = (double) 1000 / amplitudeHistory.size();
					for (; index < amplitudeHistory.size(); index++) {
						float x = (int) (index * step);
						waveCanvas.drawLine(x, 100 - ((Integer) amplitudeHistory.get(index)).intValue(), x,
								((Integer) amplitudeHistory.get(index)).intValue() + 100, waveImagePaint);
					}
					FileController.saveWaveImage(imageFileName, waveBitmap);
				}
			}
		} catch (Exception ex) {
			engine.logException("RecorderScreen - generateWaveImage", ex);
		}
	}

}
