/*
 * Shows the credit balance and a checklist of paid features, and toggles those features in the
 * engine's settings when their boxes are tapped. The constructor fixes the layout. drawCredits
 * reads the settings on each frame to decide which boxes get a badge. handleTouches refreshes the
 * credit count, then hit-tests the menu, info and reward buttons and the same eight-row grid. Rows
 * 4 and 6 line up with the 2- and 3-credit headings and get no box in either loop. Enabling
 * background recording goes through a confirmation dialog on the main thread, while every other
 * row toggles immediately.
 */
package app.screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.SpottedGhosts.EVPRecorder.R;

import app.core.BaseActivity;
import app.game.Assets;
import app.game.Board;
import app.game.Frame;
import app.render.Engine;
import app.render.Graphics;
import app.render.TouchSource.TouchEvent;

import java.util.List;

public class CreditScreen extends Board {
	
	
	// Defining a paint object
	private Paint titlePaint = new Paint();
	private Paint itemPaint;
	private Paint creditPaint;
	private Paint amountPaint;
	private Paint priceTextPaint;
	
	private int panelX;
	private int panelY;
	
	/**
	 * Size of the balance box that holds the four digit images.
	 */
	private int boxWidth;
	private int boxHeight;
	
	private int rewardVideoButtonX;
	private int rewardVideoButtonY;
	
	private int infoButtonX;
	private int infoButtonY;
	
	/**
	 * Bordered list panel. Its fixed 750px height covers the text rows down to listTop + 690.
	 */
	private int listLeft;
	private int listTop;
	private int listWidth;
	private int listHeight;


	public CreditScreen(Engine engine) {
		super(engine);

		
		// Defining a paint object
		titlePaint.setTextSize(50);
		titlePaint.setTextAlign(Align.CENTER);
		titlePaint.setAntiAlias(true);
		titlePaint.setColor(Color.WHITE);
		
		// Defining a paint object
		itemPaint = new Paint();
		itemPaint.setTextSize(30);
		itemPaint.setTextAlign(Align.LEFT);
		itemPaint.setAntiAlias(true);
		itemPaint.setColor(Color.WHITE);
		
		// Defining a paint object
		creditPaint = new Paint();
		creditPaint.setTextSize(30);
		creditPaint.setTextAlign(Align.LEFT);
		creditPaint.setAntiAlias(true);
		creditPaint.setColor(Color.GREEN);
		
		// Defining a paint object
		amountPaint = new Paint();
		amountPaint.setTextSize(50);
		amountPaint.setTextAlign(Align.LEFT);
		amountPaint.setAntiAlias(true);
		amountPaint.setColor(Color.YELLOW);
		
		// Defining a paint object
		priceTextPaint = new Paint();
		priceTextPaint.setTextSize(35);
		priceTextPaint.setTextAlign(Align.LEFT);
		priceTextPaint.setAntiAlias(true);
		priceTextPaint.setColor(Color.YELLOW);
		
		panelX = 20;
		panelY = 230;
		
		boxWidth = 180;
		boxHeight = 100;
		
		// rewardVideoButtonX/Y place the reward video button, centred under the credit banner.
		// infoButtonX/Y place the info button on the same row, right-aligned with a 20px margin.
		rewardVideoButtonX = screenWidth/2 - Assets.rewardVideoButton.getWidth()/2;
		rewardVideoButtonY = panelY + Assets.creditsLabel.getHeight() + 6;
		
		infoButtonX = screenWidth - 20 - Assets.creditInfoButton.getWidth();
		infoButtonY = rewardVideoButtonY;
		
		listLeft = 20;
		// Below the label, the balance box and a 30px gap; for example, with a 60px-tall label,
		// listTop = 230 + 60 + 100 + 30 = 420.
		listTop = panelY + Assets.creditsLabel.getHeight() + boxHeight + 30;
		listWidth = screenWidth - 40;
		listHeight = 750;
		

		// Highlights slot 4, the frame that handleTouches maps to SettingsScreen, which is also
		// where backButton returns.
		engine.getButtonMenu().setActiveButton(4);
		
		engine.logEvent("screen_name", "Credit Screen", "CreditScreen", "Constructor", "");
	}
	
	
	/**
	 * Draws the menu, title, balance box, buttons and list text, then one checkbox per feature
	 * row, ticked according to the current settings.
	 */
	private void drawCredits() {
		Graphics g = engine.getGraphics();
		
		engine.getButtonMenu().draw();
		
		g.drawOutlinedText("Credit Settings", screenWidth/2, 210, titlePaint);

		g.drawImage(Assets.creditsLabel, panelX - 25, panelY);
		
		g.drawPanel(panelX, panelY + Assets.creditsLabel.getHeight() + 10, boxWidth, boxHeight);
		
		// Draws the first four entries of the inherited digits array, 35px apart, so the array
		// must hold at least four images.
		for (int i = 0; i < 4; i++)
			g.drawImage(digits[i], panelX + 12 + 5 + (i * 35), panelY + Assets.creditsLabel.getHeight() + 10 + 20);
		
		g.drawImage(Assets.rewardVideoButton, rewardVideoButtonX, rewardVideoButtonY);
		
		g.drawImage(Assets.creditInfoButton, infoButtonX, infoButtonY);
		
		g.drawPanel(listLeft, listTop, listWidth, listHeight);
		
		g.drawString("1 Credit", listLeft + 20, listTop + 70, priceTextPaint);
		g.drawString("Remove Banner and Interstitial adverts (per screen)", listLeft + 20, listTop + 130, itemPaint);
		g.drawString("Turn on EMF Meter", listLeft + 20, listTop + 210, itemPaint);
		g.drawString("Turn on other Sensor Data", listLeft + 20, listTop + 290, itemPaint);
		g.drawString("Record on Sound Detection", listLeft + 20, listTop + 370, itemPaint);
		
		g.drawString("2 Credits", listLeft + 20, listTop + 470, priceTextPaint);
		g.drawString("Record Audio while in background / screen is off", listLeft + 20, listTop + 530, itemPaint);

		g.drawString("3 Credits", listLeft + 20, listTop + 630, priceTextPaint);
		g.drawString("Record screen as video", listLeft + 20, listTop + 690, itemPaint);
		
		// Row i's box starts at listTop + 75 + i*80 and is 75px tall. Row 1, for example, spans
		// 155 to 230 and encloses the EMF text at 210.
		for (int i = 0; i < 8; i++) {
			if (i == 4)
				continue;
			
			if (i == 6)
				continue;
			
			// A grey 75px square with a white 70px square inset 3px forms the bordered checkbox.
			g.drawRect(listLeft + listWidth - 95, listTop + 70 + (i * 80) + 5, 75, 75, Color.GRAY);
			g.drawRect(listLeft + listWidth - 95 + 3, listTop + 73 + (i * 80) + 5, 70, 70, Color.WHITE);
			
			boolean checked = false;
			// Each case reads the flag that the matching case in handleTouches toggles, so the two
			// switches must stay aligned row for row.
			switch (i) {
			case 0:
				checked = engine.getSettings().isAdRemovalEnabled();
				break;
			case 1:
				checked = engine.getSettings().isEmfAutoStart();
				break;
			case 2:
				checked = engine.getSettings().isSensorsAutoStart();
				break;
			case 3:
				checked = engine.getSettings().isSoundDetectAutoStart();
				break;
			case 5:
				checked = engine.getSettings().isBackgroundRecordingEnabled();
				break;	
			case 7:
				checked = engine.getSettings().isScreenVideoEnabled();
				break;
			}
			
			if (checked) {
				g.drawImage(Assets.selectedBadge, listLeft + listWidth - 95 + 12, listTop + 70 + (i * 80) + 5 + 12);
			}
		}
	}
	
	/**
	 * Copies the balance into the inherited credits field and pushes it to setScore on every
	 * update, before any event is handled, so case 0 below sees the current balance.
	 */
	private void handleTouches(List<TouchEvent> events, float delta) {
		// handle touch input
		
		credits = engine.getSettings().getCredits();
		setScore(credits + "");
		
		int length = events.size();

		for (int i = 0; i < length; i++) {
			TouchEvent event = events.get(i);
			if (event.type == 1) {
				
				for (int j = 0; j < engine.getButtonMenu().getCount(); j++) {
					Frame frame = engine.getButtonMenu().getFrame(j);
					if (frame.getType() == 0) {
						if (hitTest(event, frame.getOffsetX(), frame.getOffsetY(), frame.getWidth(), frame.getHeight())) {
							// Here, id 5 opens AboutScreen, and there is no branch for this screen
							// itself.
							if (frame.getScreenId() == 1)
								engine.openScreen(new RecorderScreen(engine), true);
							else if (frame.getScreenId() == 6)
								engine.openScreen(new HomeScreen(engine, true), true);
							else if (frame.getScreenId() == 3)
								engine.openScreen(new FileManagerScreen(engine), true);
							else if (frame.getScreenId() == 4)
								engine.openScreen(new SettingsScreen(engine), true);
							else if (frame.getScreenId() == 5)
								engine.openScreen(new AboutScreen(engine), true);
						}
					}
				}
				
				if (hitTest(event, infoButtonX, infoButtonY, Assets.creditInfoButton.getWidth(), Assets.creditInfoButton.getHeight())) {
					engine.showCreditInfo();
				}
				
				// The reward video is shown through BaseActivity, so the engine must be that
				// activity.
				if (hitTest(event, rewardVideoButtonX, rewardVideoButtonY, Assets.rewardVideoButton.getWidth(), Assets.rewardVideoButton.getHeight())) {
					((BaseActivity) engine).showRewardVideo();
				}
				
				for (int j = 0; j < 8; j++) {
					if (j == 4)
						continue;
					
					if (j == 6)
						continue;
					
					// Uses the same box geometry as drawCredits, so a tap anywhere inside a drawn
					// checkbox toggles that row.
					if (hitTest(event, listLeft + listWidth - 95, listTop + 70 + (j * 80) + 5, 75, 75)) {
						switch (j) {
						case 0:
							// Toggles first, then reacts to the new state: enabling notifies
							// playback only when credits > 0, while disabling always restores ads.
							// For example, with 0 credits the flag turns on but onAdsRemoved is
							// not called.
							engine.getSettings().setAdRemovalEnabled(!engine.getSettings().isAdRemovalEnabled());
							if (engine.getSettings().isAdRemovalEnabled()) {
								if (credits > 0)
									engine.getPlayback().onAdsRemoved();
							} else {
								engine.getPlayback().onAdsRestored();
							}
							break;
						case 1:
							// Each auto-start toggle also flips its prompt flag, so the two keep
							// whatever relation they already had.
							engine.getSettings().setEmfAutoStart(!engine.getSettings().isEmfAutoStart());
							engine.getSettings().setEmfPromptEnabled(!engine.getSettings().isEmfPromptEnabled());
							break;
						case 2:
							engine.getSettings().setSensorsAutoStart(!engine.getSettings().isSensorsAutoStart());
							engine.getSettings().setSensorsPromptEnabled(!engine.getSettings().isSensorsPromptEnabled());
							break;
						case 3:
							engine.getSettings().setSoundDetectAutoStart(!engine.getSettings().isSoundDetectAutoStart());
							engine.getSettings().setSoundDetectPromptEnabled(!engine.getSettings().isSoundDetectPromptEnabled());
							break;
						case 5:
							// Enabling needs confirmation, and only the positive button sets the
							// flag, while disabling takes effect at once. Posting to the main
							// looper builds and shows the dialog on the UI thread, whichever
							// thread calls update.
							if (!engine.getSettings().isBackgroundRecordingEnabled()) {
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
										    @Override
										    public void onClick(DialogInterface dialog, int which) {
										        if (which == DialogInterface.BUTTON_POSITIVE) {
										        	engine.getSettings().setBackgroundRecordingEnabled(true);
										        }
										    }
										};
										
										// Produces "2 credits", matching the 2-credit heading
										// drawn in drawCredits.
										String creditStr = 2 + " credit";
										
										if (2 > 1) {
											creditStr += "s";
										}
										
										// The engine, cast to BaseActivity, supplies the Context,
										// and the app's stacked dialog style is applied.
										AlertDialog.Builder builder = new AlertDialog.Builder(((BaseActivity)engine), R.style.StackedAlertDialogStyle);
										builder.setTitle("Record in Background / Screen Off")
										.setMessage("This ONLY works when recording Audio, not when recording a Video of the screen.\n\nBy having this feature turned on you can put this app into the background (and leave it running) and use other apps at the same time.\n\nYou can also turn the screen off and it will carry on recording the Audio session (this feature works great when used with the Record on Sound Detection feature).\n\nThis feature is FREE for paying subscribers, otherwise it will use " + creditStr + " everytime the app is put into the background or the screen is turned off.")
										.setPositiveButton("OK", dialogClickListener)
									    .setNegativeButton("Cancel", dialogClickListener);
										AlertDialog dialog = builder.create();
										dialog.show();
										
										// Runs after show(), so the buttons exist, and restacks
										// them vertically. If the cast or lookup throws, the
										// exception is ignored and the default layout stays.
										try {
								 			   Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
								 			   LinearLayout parent = (LinearLayout) btn.getParent();
								 			   parent.setOrientation(LinearLayout.VERTICAL);
								 		} catch (Exception ei) {
								 		}	
									}
								});
							} else {
								engine.getSettings().setBackgroundRecordingEnabled(false);
							}
							break;
						case 7:
							// Like rows 1 to 3, this flips both the feature flag and its prompt
							// flag.
							engine.getSettings().setScreenVideoEnabled(!engine.getSettings().isScreenVideoEnabled());
							engine.getSettings().setScreenVideoPromptEnabled(!engine.getSettings().isScreenVideoPromptEnabled());
							break;
						}
					}
				}
			}
		}

	}

	@Override
	public void backButton() {
		// Hardware back returns to SettingsScreen rather than to the home screen.
		engine.openScreen(new SettingsScreen(engine), false);
	}

	@Override
	public void resume() {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void paint(float delta) {
		Graphics g = engine.getGraphics();
		// The background is drawn on every frame, even before ready is set.
		g.drawImageRegion(Assets.background, 0, 0, screenWidth, screenHeight, 0, 0, Assets.background.getWidth(), Assets.background.getHeight());
		
		if (this.ready) {
			drawCredits();
		}
	}

	@Override
	public void update(float delta) {
		// Events are handled only once ready; exceptions are printed and the frame carries on.
		List<TouchEvent> events = engine.getTouchSource().getEvents();
		
	    try {
	    	if(this.ready)
	    		handleTouches(events, delta);
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
	}
}
