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
import app.render.TouchEvent;

import java.util.List;

/**
 * About screen: app version, three thumbnail links taken from Assets, a logo that opens a video,
 * social links and a back button. Tab 5 is this screen's own tab.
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
	private String versionName="";
	
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	
	private int backButtonY;
	private int backButtonX;
	
	private int logoX;
	private int logoY;
	private int logoWidth;
	private int logoHeight;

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
		// The panel spans the screen with a 20px margin on each side. For a width of 1080 it is
		// 1040 wide and runs from x 20 to x 1060.
		panelWidth = width - 40;
		panelHeight = 220;
		
		backButtonX = width/2 - Assets.backButton.getWidth()/2;
		// This is a fixed position that does not scale with height: 1920 - 930 = 990.
		backButtonY = 1920 - 930;// 990;
		
		logoX = width/2 - Assets.logoImage.getWidth()/2;
		// Places the logo 20px below the header image, which drawScreen draws at panelY +
		// panelHeight + 30.
		logoY = panelY + panelHeight + 30 + Assets.headerImage.getHeight() + 20;
		logoWidth = Assets.logoImage.getWidth();
		logoHeight = Assets.logoImage.getHeight();
		
		engine.getInput().selectTab(5);
		
		try {
		    // Requires engine to be a BaseActivity. The cast is outside any catch for other
		    // exceptions, so any other type throws a ClassCastException from the constructor.
		    PackageInfo pInfo = ((BaseActivity)engine).getPackageManager().getPackageInfo(((BaseActivity)engine).getPackageName(), 0);
		    versionName = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
		    // Shown instead of the package's version when the package lookup fails.
		    versionName = "8.0.19";
		}
		
		engine.logEvent("screen_name", "About Screen", "AboutScreen", "Constructor", "");
	}
	
	private void drawScreen() {
		Graphics g = engine.getGraphics2();
		
		engine.getInput().drawTabs();
		engine.getInput().highlightTab(5);

		g.drawImage(Assets.backButton, backButtonX, backButtonY);
		
		g.drawImage(Assets.headerImage, width/2 - Assets.headerImage.getWidth()/2, panelY + panelHeight + 30);
		
		// Drawn before the logo so that only a 3px border around it stays visible.
		g.fillRect(logoX-3, logoY-3, logoWidth + 6, logoHeight + 6);
		g.drawImageRaw(Assets.logoImage, logoX, logoY);

		int yOffset = 100;
		
		// The footer block is raised by 250px instead of 100 whenever getFrameRate() is nonzero.
		if (engine.getFrameRate() != 0)
			yOffset = 250;
		
		g.drawImage(Assets.titleImage, width/2 - Assets.titleImage.getWidth()/2, panelY - Assets.titleImage.getHeight() - 10);
		g.fillRect(panelX, panelY, panelWidth, panelHeight);

		// Each thumbnail is drawn only when it exists, has an image and isVisible() is false. A
		// drawing failure is printed and skipped so the rest of the screen still renders.
		if (Assets.thumbnail1 != null && !Assets.thumbnail1.isVisible() && Assets.thumbnail1.getImage() != null) {
			try {
			// The panel holds three equal columns of (panelWidth - 40) / 3 with 10px gaps. For
			// panelWidth 1040 each column is 333 wide, at x 30, 373 and 716.
			g.drawImageRegion(Assets.thumbnail1.getImage(), panelX + 10, panelY + 10, (panelWidth - 40) / 3, panelHeight - 22, 0, 0, Assets.thumbnail1.getImage().getWidth(), Assets.thumbnail1.getImage().getHeight());
			} catch (Exception e) { e.printStackTrace(); }
		}
		if (Assets.thumbnail2 != null && !Assets.thumbnail2.isVisible() && Assets.thumbnail2.getImage() != null) {
			try {
			g.drawImageRegion(Assets.thumbnail2.getImage(), panelX + 10 + (panelWidth - 40) / 3 + 10, panelY + 10, (panelWidth - 40) / 3, panelHeight - 22, 0, 0, Assets.thumbnail2.getImage().getWidth(), Assets.thumbnail2.getImage().getHeight());
			} catch (Exception e) { e.printStackTrace(); }
		}
		if (Assets.thumbnail3 != null && !Assets.thumbnail3.isVisible() && Assets.thumbnail3.getImage() != null) {
			try {
			g.drawImageRegion(Assets.thumbnail3.getImage(), panelX + 10 + (panelWidth - 40) / 3 * 2 + 20, panelY + 10, (panelWidth - 40) / 3, panelHeight - 22, 0, 0, Assets.thumbnail3.getImage().getWidth(), Assets.thumbnail3.getImage().getHeight());
			} catch (Exception e) { e.printStackTrace(); }
		}
		g.drawText("App version: " + versionName, width/2, height - yOffset - 145, headingPaint);
		
		g.drawText("Copyright © 2014 - All Rights Reserved", width/2, height - yOffset - 100, footerPaint);
		g.drawText("Phantom Audio (R) - www.phantomaudio.example", width/2, height - yOffset - 65, footerPaint);
		g.drawText("Leading Innovation in ITC Mobile Software", width/2, height - yOffset - 30, footerPaint);
		

		// Arrows
		g.drawImage(Assets.arrowImage, width - 128 - 20, height - yOffset - Assets.arrowImage.getHeight()/2 + 35);
		g.drawImage(Assets.arrowImage, 20, height - yOffset - Assets.arrowImage.getHeight()/2 + 35);
		
		g.drawImage(Assets.facebookIcon, width/2 - 225, height - yOffset);
		g.drawImage(Assets.twitterIcon, width/2 - 100, height - yOffset);

		g.drawImage(Assets.youtubeIcon, width/2 + 150, height - yOffset);
		g.drawImage(Assets.websiteIcon, width/2 + 25, height - yOffset);
	}
	
	private void handleTouches(List<TouchEvent> events, float delta) {
		// handle touch input
		int length = events.size();

		for (int i = 0; i < length; i++) {
			TouchEvent event = events.get(i);
			if (event.type == 1) {
				
				// Only tabs with frame count 0 respond, and getY picks the target screen. Tab 5 is
				// this screen and is not handled.
				for (int j = 0; j < engine.getInput().getTabCount(); j++) {
					Frame frame = engine.getInput().getTab(j);
					if (frame.getFrameCount() == 0) {
						if (hitTest(event, frame.getOffsetX(), frame.getOffsetY(), frame.getWidth(), frame.getX())) {
							if (frame.getY() == 1)
								engine.openScreen(new RecorderScreen(engine), true);
							else if (frame.getY() == 6)
								engine.openScreen(new HomeScreen(engine, true), true);
							else if (frame.getY() == 3)
								engine.openScreen(new FileManagerScreen(engine), true);
							else if (frame.getY() == 4)
								engine.openScreen(new SettingsScreen(engine), true);
						}
					}
				}
				
				
				if (hitTest(event, panelX, panelY, panelWidth, panelHeight)) {
					Intent myIntent = null;
					
					// Uses the same column x positions as drawScreen, so a tap opens the thumbnail
					// under it. The thumbnail's tag is parsed as the URI.
					if (hitTest(event, panelX + 10, panelY + 10, (panelWidth - 40) / 3, panelHeight - 20)) {
						if (Assets.thumbnail1 != null) {
							myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Assets.thumbnail1.getTag()));
							((BaseActivity)engine).startActivity(myIntent);
						}
					} else if (hitTest(event, panelX + 10 + (panelWidth - 40) / 3 + 10, panelY + 10, (panelWidth - 40) / 3, panelHeight - 20)) {
						if(Assets.thumbnail2 != null) {
							myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Assets.thumbnail2.getTag()));
							((BaseActivity)engine).startActivity(myIntent);
						}
					} else if (hitTest(event, panelX + 10 + (panelWidth - 40) / 3 * 2 + 20, panelY + 10, (panelWidth - 40) / 3, panelHeight - 20)) {
						if(Assets.thumbnail3 != null) {
							myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Assets.thumbnail3.getTag()));
							((BaseActivity)engine).startActivity(myIntent);
						}
					}
				}
				
				// Back button
				if (hitTest(event, backButtonX, backButtonY, Assets.backButton.getWidth(), Assets.backButton.getHeight())) {
					// Returning here drops the remaining events of the batch, because this screen
					// is being replaced.
					engine.openScreen(new SensorListScreen(engine), true);
					return;
				}
				
				if (hitTest(event, logoX, logoY, logoWidth, logoHeight)) {
					// The video id from Assets is appended directly to the watch URL.
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v="+Assets.youtubeVideoId));
					((BaseActivity)engine).startActivity(myIntent);
				}
				
				// Hit boxes are 77px squares at a fixed y of 1070. Their x values match the icon
				// positions in drawScreen.
				if (hitTest(event, width/2 - 225, 1070, 77, 77)) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/PhantomAudio"));
					((BaseActivity)engine).startActivity(myIntent);
				}

				if (hitTest(event, width/2 - 100, 1070, 77, 77)) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/PhantomAudio"));
					((BaseActivity)engine).startActivity(myIntent);
				}

				if (hitTest(event, width/2 + 150, 1070, 77, 77)) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/PhantomAudio"));
					((BaseActivity)engine).startActivity(myIntent);
				}
				
				if (hitTest(event, width/2 + 25, 1070, 77, 77)) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.phantomaudio.example"));
					((BaseActivity)engine).startActivity(myIntent);
				}
			}
		}

	}

	@Override
	public void update() {
		// update replaces this screen with HomeScreen.
		engine.openScreen(new HomeScreen(engine, true), false);
	}

	@Override
	public void start2() {
		// Resumes with the flag set by reset, then clears it so a second start2 passes false.
		engine.getMonetization().resume(audioWasPlaying);
		audioWasPlaying = false;
	}

	@Override
	public void stop() {
	}

	@Override
	public void reset() {
		engine.getMonetization().pause();	
		// Records that playback was paused here, so the next start2 passes true.
		audioWasPlaying = true;
	}

	@Override
	public void draw() {
		engine.getMonetization().pause();
		// Pauses without setting the flag, so a following start2 passes false.
		audioWasPlaying = false;
	}

	@Override
	public void onTouch(float delta) {
		Graphics g = engine.getGraphics2();
		// The background is stretched over the whole screen every frame, even while the rest of
		// the screen is hidden.
		g.drawImageRegion(Assets.background, 0, 0, width, height, 0, 0, Assets.background.getWidth(), Assets.background.getHeight());
		
		if (this.visible) {
			drawScreen();
		}
	}

	@Override
	public void onScroll(float delta) {
		List<TouchEvent> events = engine.getTouchSource().getEvents();
		
	    try {
	    	// Touches are handled only while visible. Any exception is discarded so the frame
	    	// continues.
	    	if(this.visible)
	    		handleTouches(events, delta);
	    } catch(Exception e) {}
	}

}
