/*
 * Renders an about page on the shared Board framework and turns taps on it into navigation or
 * outside links. The constructor computes fixed layout rectangles once (promo panel, sensor-list
 * button, tutorial logo) and reads the package version name. drawScreen paints from those fields
 * and handleTouches hit-tests against the same fields, so the two must change together. paint and
 * update draw and handle input only once the inherited ready flag is set. yOffset is written only
 * by drawScreen and read by handleTouches, so the social-icon hit boxes follow whatever the last
 * paint computed.
 */
package app.screen;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.net.Uri;
import android.util.Log;

import app.core.BaseActivity;
import app.game.Assets;
import app.game.Board;
import app.game.Frame;
import app.render.Engine;
import app.render.Graphics;
import app.render.TouchSource.TouchEvent;

import java.util.List;

/**
 * Screen highlighted as menu slot 5. Its layout fields are fixed in the constructor, except
 * yOffset, which drawScreen recomputes on every frame.
 */
public class AboutScreen extends Board {
	Paint textPaint;
	Paint darkTextPaint;
	Paint titlePaint;
	Paint headingPaint;
	Paint subheadingPaint;
	Paint largeTitlePaint;
	Paint centeredTextPaint;
	Paint footerPaint;
	Paint darkBrushPaint;
	Paint lightBrushPaint;
	/**
	 * Empty until the constructor's package lookup runs. If the package can't be found, the
	 * constructor substitutes a fixed literal instead.
	 */
	private String versionName="";
	
	/**
	 * Rectangle of the three-slot promo panel. Drawing and hit-testing both split its width into
	 * slots of (panelWidth - 40) / 3 with 10px gaps.
	 */
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	
	/**
	 * Top-left of the sensor-list button, which handleTouches treats as a link to
	 * SensorListScreen.
	 */
	private int sensorListButtonY;
	private int sensorListButtonX;
	
	/**
	 * The logo rectangle is also the tap target that opens the tutorial video. It sits below the
	 * tutorial video image, which in turn sits below the panel.
	 */
	private int logoX;
	private int logoY;
	private int logoWidth;
	private int logoHeight;
	/**
	 * Distance the footer block is lifted from the bottom edge, either 100 or 250. It is set on
	 * each draw and reused by the social-icon hit boxes.
	 */
	private int yOffset;
	/**
	 * Starts false, so a resume that has no pause before it passes false to setPolling.
	 */
	private boolean audioWasPlaying;

	public AboutScreen(Engine engine) {
		super(engine);
		
		 Log.d("ANDROIDGAME",""+engine.hashCode());
		
		// Defining a paint object
		textPaint = new Paint();
		textPaint.setTextSize(30);
		textPaint.setTextAlign(Align.LEFT);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		
		// Defining a paint object
		darkTextPaint = new Paint();
		darkTextPaint.setTextSize(30);
		darkTextPaint.setTextAlign(Align.LEFT);
		darkTextPaint.setAntiAlias(true);
		darkTextPaint.setColor(Color.BLACK);
		
		// Defining a paint object
		titlePaint = new Paint();
		titlePaint.setTextSize(80);
		titlePaint.setTextAlign(Align.CENTER);
		titlePaint.setAntiAlias(true);
		titlePaint.setColor(Color.BLACK);

		// Defining a paint object
		headingPaint = new Paint(); 
		headingPaint.setTextSize(40);
		headingPaint.setTextAlign(Align.CENTER);
		headingPaint.setAntiAlias(true);
		headingPaint.setColor(Color.WHITE);
		
		// Defining a paint object
		subheadingPaint = new Paint(); 
		subheadingPaint.setTextSize(40);
		subheadingPaint.setTextAlign(Align.LEFT);
		subheadingPaint.setAntiAlias(true);
		subheadingPaint.setColor(Color.WHITE);

		// Defining a paint object
		largeTitlePaint = new Paint();
		largeTitlePaint.setTextSize(100);
		largeTitlePaint.setTextAlign(Align.CENTER);
		largeTitlePaint.setAntiAlias(true);
		largeTitlePaint.setColor(Color.WHITE);
		
		// Defining a paint object
		centeredTextPaint = new Paint();
		centeredTextPaint.setTextSize(30);
		centeredTextPaint.setTextAlign(Align.CENTER);
		centeredTextPaint.setAntiAlias(true);
		centeredTextPaint.setColor(Color.WHITE);
		
		// Defining a paint object
		footerPaint = new Paint();
		footerPaint.setTextSize(30);
		footerPaint.setTextAlign(Align.CENTER);
		footerPaint.setAntiAlias(true);
		footerPaint.setColor(Color.WHITE);
		

		darkBrushPaint = new Paint();
		darkBrushPaint.setColor(Color.rgb(101, 67, 33));
		
		lightBrushPaint = new Paint();
		lightBrushPaint.setColor(Color.rgb(151, 117, 83));
		
		panelX = 20;
		panelY = 220;
		// The panel spans the screen with a 20px margin on each side; for example, a 1080px-wide
		// screen gives panelWidth 1040.
		panelWidth = screenWidth - 40;
		panelHeight = 220;
		
		// Centred horizontally. The y is a fixed 990 that does not scale with screenHeight.
		sensorListButtonX = screenWidth/2 - Assets.sensorListButton.getWidth()/2;
		sensorListButtonY = 1920 - 930;// 990;
		
		logoX = screenWidth/2 - Assets.logoImage.getWidth()/2;
		// Stacks below the panel: panel bottom (220 + 220 = 440), a 30px gap, the tutorial video
		// image height, then 20px more. drawScreen draws that image at the same panelY +
		// panelHeight + 30.
		logoY = panelY + panelHeight + 30 + Assets.tutorialVideo.getHeight() + 20;
		logoWidth = Assets.logoImage.getWidth();
		logoHeight = Assets.logoImage.getHeight();
		
		// Marks slot 5 as current. drawScreen sets it again on every frame.
		engine.getButtonMenu().setActiveButton(5);
		
		try {
		    // The engine is cast to BaseActivity to reach the package manager, so this screen only
		    // works with an engine that is that activity.
		    PackageInfo pInfo = ((BaseActivity)engine).getPackageManager().getPackageInfo(((BaseActivity)engine).getPackageName(), 0);
		    versionName = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
		    versionName = "8.0.19";
		}
		
		engine.logEvent("screen_name", "About Screen", "AboutScreen", "Constructor", "");
	}
	
	/**
	 * Draws in a fixed order: menu, sensor-list button, tutorial image, framed logo with its
	 * optional thumbnail, promo panel and app images, then the footer text, arrows and social
	 * icons anchored to the bottom edge.
	 */
	private void drawScreen() {
		Graphics g = engine.getGraphics();
		
		engine.getButtonMenu().draw();
		engine.getButtonMenu().setActiveButton(5);

		g.drawImage(Assets.sensorListButton, sensorListButtonX, sensorListButtonY);
		
		g.drawImage(Assets.tutorialVideo, screenWidth/2 - Assets.tutorialVideo.getWidth()/2, panelY + panelHeight + 30);
		
		// The frame extends 3px beyond the logo on every side, hence the -3 origin and the +6
		// size.
		g.drawPanel(logoX-3, logoY-3, logoWidth + 6, logoHeight + 6);
		g.drawImage(Assets.logoImage, logoX, logoY);
		// When the thumbnail is loaded, it is painted at the logo origin, over the logo image.
		if (Assets.tutorialThumbnail != null) g.drawBitmap(Assets.tutorialThumbnail, logoX, logoY);

		yOffset = 100;
		
		// The footer block is raised by 250px instead of 100 whenever getBarHeight() is nonzero.
		if (engine.getBarHeight() != 0)
			yOffset = 250;
		
		// The more-apps label sits just above the panel, with its bottom edge at panelY - 10.
		g.drawImage(Assets.moreApps, screenWidth/2 - Assets.moreApps.getWidth()/2, panelY - Assets.moreApps.getHeight() - 10);
		g.drawPanel(panelX, panelY, panelWidth, panelHeight);

		// A slot is drawn only when its object exists, isVisible() is false and an image is
		// present. A drawing exception is printed and skipped, so the remaining slots and the
		// footer still draw.
		if (Assets.ghostApp1 != null && !Assets.ghostApp1.isVisible() && Assets.ghostApp1.getImage() != null) {
			try {
			// Each slot is (panelWidth - 40) / 3 wide and panelHeight - 22 tall, scaled from the
			// full source image. With panelWidth 1040 that is 333px, giving slot x positions 30,
			// 373 and 716 (30 + 333*2 + 20).
			g.drawImageRegion(Assets.ghostApp1.getImage(), panelX + 10, panelY + 10, (panelWidth - 40) / 3, panelHeight - 22, 0, 0, Assets.ghostApp1.getImage().getWidth(), Assets.ghostApp1.getImage().getHeight());
			} catch (Exception e) { e.printStackTrace(); }
		}
		if (Assets.ghostApp2 != null && !Assets.ghostApp2.isVisible() && Assets.ghostApp2.getImage() != null) {
			try {
			g.drawImageRegion(Assets.ghostApp2.getImage(), panelX + 10 + (panelWidth - 40) / 3 + 10, panelY + 10, (panelWidth - 40) / 3, panelHeight - 22, 0, 0, Assets.ghostApp2.getImage().getWidth(), Assets.ghostApp2.getImage().getHeight());
			} catch (Exception e) { e.printStackTrace(); }
		}
		if (Assets.ghostApp3 != null && !Assets.ghostApp3.isVisible() && Assets.ghostApp3.getImage() != null) {
			try {
			g.drawImageRegion(Assets.ghostApp3.getImage(), panelX + 10 + (panelWidth - 40) / 3 * 2 + 20, panelY + 10, (panelWidth - 40) / 3, panelHeight - 22, 0, 0, Assets.ghostApp3.getImage().getWidth(), Assets.ghostApp3.getImage().getHeight());
			} catch (Exception e) { e.printStackTrace(); }
		}
		// Footer lines are anchored upward from screenHeight - yOffset: the version at -145, then
		// the other lines at -100, -65 and -30. For example, with yOffset 100 on a 1920px screen,
		// the version line sits at 1675.
		g.drawOutlinedText("App version: " + versionName, screenWidth/2, screenHeight - yOffset - 145, headingPaint);
		
		g.drawOutlinedText("Copyright © 2014 - All Rights Reserved", screenWidth/2, screenHeight - yOffset - 100, footerPaint);
		g.drawOutlinedText("Phantom Audio (R) - www.phantomaudio.example", screenWidth/2, screenHeight - yOffset - 65, footerPaint);
		g.drawOutlinedText("Leading Innovation in ITC Mobile Software", screenWidth/2, screenHeight - yOffset - 30, footerPaint);
		

		// Arrows
		g.drawImage(Assets.arrowImage, screenWidth - 128 - 20, screenHeight - yOffset - Assets.arrowImage.getHeight()/2 + 35);
		// The left arrow mirrors the right one with a 20px margin. Both are vertically centred on
		// screenHeight - yOffset + 35.
		g.drawImage(Assets.arrowImage, 20, screenHeight - yOffset - Assets.arrowImage.getHeight()/2 + 35);
		
		// The social icons share a top edge at screenHeight - yOffset, at x offsets -225, -100,
		// +25 and +150 from the centre. handleTouches repeats these exact offsets.
		g.drawImage(Assets.facebookIcon, screenWidth/2 - 225, screenHeight - yOffset);
		g.drawImage(Assets.twitterIcon, screenWidth/2 - 100, screenHeight - yOffset);

		g.drawImage(Assets.youtubeIcon, screenWidth/2 + 150, screenHeight - yOffset);
		g.drawImage(Assets.websiteIcon, screenWidth/2 + 25, screenHeight - yOffset);
	}
	
	/**
	 * Only events of type 1 act. Each one is checked against the menu frames, promo panel,
	 * sensor-list button, logo and social icons in that order, so one event can fire several
	 * targets. The sensor-list tap is the exception: it returns at once and leaves any later
	 * events unhandled.
	 */
	private void handleTouches(List<TouchEvent> events, float delta) {
		// handle touch input
		int length = events.size();

		for (int i = 0; i < length; i++) {
			TouchEvent event = events.get(i);
			if (event.type == 1) {
				
				for (int j = 0; j < engine.getButtonMenu().getCount(); j++) {
					Frame frame = engine.getButtonMenu().getFrame(j);
					// Only type-0 frames respond. There is no branch for screen id 5, which
					// CreditScreen maps to this screen, so tapping the current tab does nothing.
					if (frame.getType() == 0) {
						if (hitTest(event, frame.getOffsetX(), frame.getOffsetY(), frame.getWidth(), frame.getHeight())) {
							if (frame.getScreenId() == 1)
								engine.openScreen(new RecorderScreen(engine), true);
							else if (frame.getScreenId() == 6)
								engine.openScreen(new HomeScreen(engine, true), true);
							else if (frame.getScreenId() == 3)
								engine.openScreen(new FileManagerScreen(engine), true);
							else if (frame.getScreenId() == 4)
								engine.openScreen(new SettingsScreen(engine), true);
						}
					}
				}
				
				
				// The outer panel test gates three slot boxes that are panelHeight - 20 tall, at
				// the drawn x positions. The else-if chain fires at most one slot.
				if (hitTest(event, panelX, panelY, panelWidth, panelHeight)) {
					Intent myIntent = null;
					
					if (hitTest(event, panelX + 10, panelY + 10, (panelWidth - 40) / 3, panelHeight - 20)) {
						if (Assets.ghostApp1 != null) {
							// The slot's tag is parsed as the URI to view. Only null is checked
							// here, so the tap still opens it when the slot image was not drawn.
							myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Assets.ghostApp1.getTag()));
							((BaseActivity)engine).startActivity(myIntent);
						}
					} else if (hitTest(event, panelX + 10 + (panelWidth - 40) / 3 + 10, panelY + 10, (panelWidth - 40) / 3, panelHeight - 20)) {
						if(Assets.ghostApp2 != null) {
							myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Assets.ghostApp2.getTag()));
							((BaseActivity)engine).startActivity(myIntent);
						}
					} else if (hitTest(event, panelX + 10 + (panelWidth - 40) / 3 * 2 + 20, panelY + 10, (panelWidth - 40) / 3, panelHeight - 20)) {
						if(Assets.ghostApp3 != null) {
							myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Assets.ghostApp3.getTag()));
							((BaseActivity)engine).startActivity(myIntent);
						}
					}
				}
				
				// Back button
				if (hitTest(event, sensorListButtonX, sensorListButtonY, Assets.sensorListButton.getWidth(), Assets.sensorListButton.getHeight())) {
					// Returning skips the rest of this event batch, since the screen is being
					// replaced.
					engine.openScreen(new SensorListScreen(engine), true);
					return;
				}
				
				if (hitTest(event, logoX, logoY, logoWidth, logoHeight)) {
					// Builds a watch URL from Assets.tutorialVideoId and hands it to the system as
					// an ACTION_VIEW intent.
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v="+Assets.tutorialVideoId));
					((BaseActivity)engine).startActivity(myIntent);
				}
				
				// Hit boxes are 77px squares at the icon positions in drawScreen.
				if (hitTest(event, screenWidth/2 - 225, screenHeight - yOffset, 77, 77)) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/PhantomAudio"));
					((BaseActivity)engine).startActivity(myIntent);
				}

				if (hitTest(event, screenWidth/2 - 100, screenHeight - yOffset, 77, 77)) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/PhantomAudio"));
					((BaseActivity)engine).startActivity(myIntent);
				}

				if (hitTest(event, screenWidth/2 + 150, screenHeight - yOffset, 77, 77)) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/PhantomAudio"));
					((BaseActivity)engine).startActivity(myIntent);
				}
				
				if (hitTest(event, screenWidth/2 + 25, screenHeight - yOffset, 77, 77)) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.phantomaudio.example"));
					((BaseActivity)engine).startActivity(myIntent);
				}
			}
		}

	}

	/**
	 * Hardware back goes to HomeScreen, passing false, whereas the menu navigation passes true.
	 */
	@Override
	public void backButton() {
		engine.openScreen(new HomeScreen(engine, true), false);
	}

	@Override
	public void resume() {
		// Resumes with the flag set by pause, then clears it so a second resume passes false.
		engine.getPollController().setPolling(audioWasPlaying);
		audioWasPlaying = false;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void pause() {
		engine.getPollController().stopPolling();	
		// Records that playback was paused here, so the next resume passes true.
		audioWasPlaying = true;
	}

	@Override
	public void dispose() {
		engine.getPollController().stopPolling();
		// Pauses without setting the flag, so a following resume passes false.
		audioWasPlaying = false;
	}

	@Override
	public void paint(float delta) {
		Graphics g = engine.getGraphics();
		// The background is stretched over the whole screen on every frame, so it shows even
		// before ready is set.
		g.drawImageRegion(Assets.background, 0, 0, screenWidth, screenHeight, 0, 0, Assets.background.getWidth(), Assets.background.getHeight());
		
		if (this.ready) {
			drawScreen();
		}
	}

	@Override
	public void update(float delta) {
		// Events are fetched on every frame but acted on only when ready. Any exception thrown
		// while handling them is caught and ignored.
		List<TouchEvent> events = engine.getTouchSource().getEvents();
		
	    try {
	    	if(this.ready)
	    		handleTouches(events, delta);
	    } catch(Exception e) {}
	}

}
