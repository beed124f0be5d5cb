/*
 * Draws the home dashboard and turns taps on it into navigation. The dashboard has a news panel
 * with word-wrapped items, promotional panels for one video, one shop product and three photos, a
 * credits counter, and a dock of four buttons. Each frame, update recomputes every panel and
 * button position, refreshes the credits score and, once ready, passes touch events to
 * handleTouches. paint draws the background and, when ready, drawScreen places everything at the
 * coordinates update last computed, so drawing and hit areas share the same fields. pause, resume
 * and dispose stop or restart the engine's polling, with the pollingPaused field carrying state
 * from pause to the next resume.
 */
package app.screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import com.SpottedGhosts.EVPRecorder.R;

import app.core.BaseActivity;
import app.game.Assets;
import app.game.Board;
import app.game.Frame;
import app.game.TextInfo;
import app.render.Engine;
import app.render.Graphics;
import app.render.TouchSource.TouchEvent;

public class HomeScreen extends Board
{
	private Paint titlePaint;
	private Paint okPaint;
	private Paint newsPaint;
	private Paint infoPaint;
	/**
	 * Overwritten from settings in the constructor, then cleared by checkAdPrompt before the
	 * dialog is posted, so one instance posts the prompt at most once.
	 */
	private boolean showAdPrompt = true;
	/**
	 * Set by pause and cleared by resume and dispose. The constructor's parameter of the same name
	 * shadows this field and is not stored into it.
	 */
	private boolean pollingPaused;

	/**
	 * Pixel rectangles and anchors recomputed by layoutPositions on every update. drawScreen and
	 * handleTouches both read them, so a panel's drawn area and its tap area come from the same
	 * numbers.
	 */
	private int videoBoxX, videoBoxY, videoBoxW, videoBoxH;
	private int shopBoxX, shopBoxY, shopBoxW, shopBoxH;
	private int photoBoxX, photoBoxY, photoBoxW, photoBoxH;
	private int dockX, dockY;
	private int buttonTwoX, buttonTwoY;
	private int buttonThreeX, buttonThreeY;
	private int buttonFourX, buttonFourY;
	private int newsX, newsY, newsWidth, newsHeight;
	private int sideX, sideY, sideWidth, sideHeight;
	private int creditSettingsButtonX, creditSettingsButtonY;
	private int creditInfoButtonX, creditInfoButtonY;

	public HomeScreen(Engine engine, boolean pollingPaused)
	{
		super(engine);
		Log.d("ANDROIDGAME", ""+ engine.hashCode());
		// Whatever its value was before, the activity's resumed flag is true once this screen has
		// been built.
		if(!((BaseActivity)engine).resumed)
		{
			((BaseActivity)engine).resumed = true;
		}

		titlePaint = new Paint();
		titlePaint.setTextSize(60);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setAntiAlias(true);
		titlePaint.setColor(Color.rgb(180,0,0));

		okPaint = new Paint();
		okPaint.setTextSize(30);
		okPaint.setTextAlign(Paint.Align.CENTER);
		okPaint.setAntiAlias(true);
		okPaint.setColor(Color.rgb(0,180,0));

		newsPaint = new Paint();
		newsPaint.setTextSize(30);
		newsPaint.setTextAlign(Paint.Align.LEFT);
		newsPaint.setAntiAlias(true);
		newsPaint.setColor(Color.YELLOW);

		infoPaint = new Paint();
		infoPaint.setTextSize(30);
		infoPaint.setTextAlign(Paint.Align.LEFT);
		infoPaint.setAntiAlias(true);
		infoPaint.setColor(Color.rgb(200,200,200));

		// Marks menu button 6 as active; drawScreen sets it again every frame.
		engine.getButtonMenu().setActiveButton(6);
		// Uses the constructor argument, not the field, to set the initial polling state.
		engine.getPollController().setPolling(pollingPaused);

		showAdPrompt = engine.getSettings().shouldShowAdPrompt();
		// The prompt decision is read first, and only then is any required marker reset to false.
		if(engine.getSettings().isAdPromptRequired())
			engine.getSettings().setAdPromptRequired(false);
		
		engine.logEvent("screen_name","Home","HomeScreen","Constructor","");
		
	}

	@Override
	public void backButton()
	{


	}

	/**
	 * Stops polling and clears the paused flag so no paused state outlives the screen.
	 */
	@Override
	public void dispose()
	{
		engine.getPollController().stopPolling();
		this.pollingPaused = false;
	}

	@Override
	public void paint(float updateDelta)
	{
		//Clear the screen
		Graphics gfx = engine.getGraphics();

		// Stretches the whole background image over the full screen before anything else is drawn.
		gfx.drawImageRegion(Assets.background, 0,0, screenWidth, screenHeight,0,0, Assets.background.getWidth(), Assets.background.getHeight());
	
		if(ready)
			drawScreen();
	}
	
	@Override
	public void pause()
	{
		// Remembers the pause so that the next resume passes true to setPolling.
		Log.d("HomeScreen", "Stopping website poll");
		engine.getPollController().stopPolling();
		this.pollingPaused = true;
	}
	
	@Override
	public void resume()
	{
		Log.d("HomeScreen","Starting website poll");
		// Passes true after a pause and false otherwise, then resets the flag for the next cycle.
		engine.getPollController().setPolling(pollingPaused);
		this.pollingPaused = false;
	}
	
	@Override
	public void refresh()
	{

	}
	
	/**
	 * Derives all positions from screenWidth and asset sizes. With screenWidth 1080 and a news
	 * header 50 high, newsY is 220, newsWidth is 840 and videoBoxW is 510. shopBoxX is 550 and
	 * photoBoxW is 1040. With a spacing of 90, videoBoxY is 220 + 580 + 90 = 890 and photoBoxY is
	 * 890 + 250 + 90 = 1230.
	 */
	private void layoutPositions()
	{
		//Header News Box
		newsX = 20;
		newsY 		= Assets.latestNewsHeader.getHeight() + 160 + 10;

		newsWidth 	= screenWidth - 240;
		newsHeight 	= 580;

		// Extra gap between the boxes unless subscribed or the duration is already long
		int boxSpacing = (!engine.getSettings().isStatusFlag() && engine.getPlayback().getBarHeight() < 300)?90:70;

		//Promotional Box 1
		videoBoxX = 20;
		videoBoxY = newsY + newsHeight + boxSpacing;
		videoBoxW = (screenWidth / 2) - 30;
		videoBoxH = 250;

		//Promotion Box 2
		shopBoxX = (screenWidth / 2)+10;
		shopBoxY = videoBoxY;
		shopBoxW = videoBoxW;
		shopBoxH = 250;

		//Promotion Box 3
		photoBoxX = 20;
		photoBoxY = videoBoxY + videoBoxH + boxSpacing;
		photoBoxW = screenWidth - 40;
		photoBoxH = 220;


		//Side Information Boxes
		sideX = screenWidth - 200;
		sideY 		= Assets.creditsLabel.getHeight() + 160 + 5;
		sideWidth 	= 180;
		sideHeight 	= 80;

		creditSettingsButtonX = sideX - 3;
		// The settings button sits 20 px below the credits panel, and the info button sits another
		// 20 px below the settings button.
		creditSettingsButtonY = sideY + (sideHeight * 1) + 20;
		creditInfoButtonX = creditSettingsButtonX;
		creditInfoButtonY = creditSettingsButtonY + Assets.creditSettingsButton.getHeight() + 20;

		//Docking Bay
		dockX = screenWidth - 200;
		// Chosen so the second button row ends 21 px above the news panel's bottom: buttonThreeY
		// is dockY plus buttonOne's height plus 20, and adding buttonThree's height lands at newsY
		// + newsHeight - 21.
		dockY = newsY + newsHeight - Assets.buttonThree.getHeight() - 20 - Assets.buttonOne.getHeight() - 21;

		// buttonTwo is right-aligned 20 px from the screen edge, while buttonOne and buttonThree
		// start at dockX, 200 px from the edge.
		buttonTwoX = screenWidth - (Assets.buttonTwo.getWidth()) - 20;
		buttonTwoY = dockY;

		buttonThreeX = dockX;
		buttonThreeY = dockY + Assets.buttonOne.getHeight() + 20;

		buttonFourX = buttonTwoX;
		buttonFourY = buttonThreeY;

	}

	private void drawScreen()
	{
		Graphics gfx = engine.getGraphics();
		// The tab bar is drawn, with Home selected, on every drawScreen call.
		engine.getButtonMenu().draw();
		engine.getButtonMenu().setActiveButton(6);
		
		
		int height = Assets.latestNewsHeader.getHeight();
		// Each header image sits with its bottom 10 px above its panel and starts slightly left of
		// the panel edge.
		gfx.drawImage(Assets.latestNewsHeader, newsX - 15, newsY - height - 10);
		gfx.drawPanel(newsX, newsY, newsWidth, newsHeight);

		height = Assets.featuredVideosHeader.getHeight();
		gfx.drawImage(Assets.featuredVideosHeader, videoBoxX-12, videoBoxY - height - 10);
		gfx.drawPanel(videoBoxX,videoBoxY, videoBoxW, videoBoxH);

		height = Assets.affiliateShopHeader.getHeight();
		gfx.drawImage(Assets.affiliateShopHeader, shopBoxX-12, shopBoxY - height - 10);
		gfx.drawPanel(shopBoxX,shopBoxY, shopBoxW, shopBoxH);

		height = Assets.featuredPhotosHeader.getHeight();
		gfx.drawImage(Assets.featuredPhotosHeader, photoBoxX-12, photoBoxY - height - 10);
		gfx.drawPanel(photoBoxX,photoBoxY, photoBoxW, photoBoxH);


		// When the last request failed, all four panels show the same centred notice in place of
		// content.
		if(((BaseActivity)engine).isLastRequestSuccessful())
		{
			if(Assets.newsItems.size() > 0)
			{
				// row is the running baseline offset from newsY. It starts at 40 so the first
				// title falls inside the panel.
				int row = 40;
				for(int i = 0; i < Assets.newsItems.size(); i++)
				{
					TextInfo item = Assets.newsItems.get(i);
					
					// A line is drawn only while its baseline is more than 10 px above the panel
					// bottom. Lines past that are skipped, but row keeps growing, so every later
					// item stays hidden too.
					if(newsY + row < newsY + newsHeight - 10)
					{
						gfx.drawOutlinedText(item.getName() + " - " + item.getDate(), newsX + 10, newsY + row, newsPaint);
						row+=35;
					}

					Rect bounds = new Rect();
					String text = item.getText();
					infoPaint.getTextBounds(text, 0, text.length(), bounds);
					int fontHeight = bounds.height();
					int fontWidth = bounds.width();

					// Wrap the text word by word when it is wider than the news box
					if(fontWidth > newsWidth - 20)
					{
						// Greedy wrap: words are appended to test while it fits, and the last
						// fitting text is kept in line. Suppose "alpha beta" fits but "alpha beta
						// gamma" does not. Then "alpha beta" is stored and test restarts as
						// "gamma". If the very first word is too wide, an empty line is stored
						// before it. A single word wider than the box is never split.
						String[] words = text.split(" ");

						ArrayList<String> list = new ArrayList<>();

						String line = "";
						String test = "";
						for(int x = 0; x < words.length; x++)
						{
							if(x > 0)
								test += " ";
							test += words[x];
							infoPaint.getTextBounds(test, 0, test.length(), bounds);
							fontHeight = bounds.height();
							fontWidth = bounds.width();
							if(fontWidth < newsWidth - 20)
							{
								line = test;
							}
							else {
								list.add(line);
								line = words[x];
								test = words[x];
							}
						}

						// Stores the text still pending once the words run out.
						list.add(line);
						for(int a = 0; a < list.size(); a++)
						{
							if(newsY + row < newsY + newsHeight - 10)
							{
								gfx.drawOutlinedText(list.get(a), newsX + 10, newsY + row, infoPaint);

								// Wrapped lines are 35 px apart. No extra step follows the last
								// line, because the 50 px gap below is added anyway.
								if(a < list.size() - 1)
									row += 35;
							}
						}

					}
					else {
						if(newsY + row < newsY + newsHeight - 10)
						{
							gfx.drawOutlinedText(item.getText(), newsX + 10, newsY + row, infoPaint);
						}
					}


					// Gap before the next item. An unwrapped item therefore uses 35 + 50 = 85 px
					// of the panel.
					row+=50;

				}
			}

			// The image is stretched into the panel, inset 10 px on the left and top and 12 px on
			// the right and bottom.
			if(Assets.ghostVideo != null && !Assets.ghostVideo.isVisible() && Assets.ghostVideo.getImage() != null)
			{
				gfx.drawImageRegion(Assets.ghostVideo.getImage(), videoBoxX + 10, videoBoxY + 10, videoBoxW -22, videoBoxH - 22,0,0, Assets.ghostVideo.getImage().getWidth(), Assets.ghostVideo.getImage().getHeight());
			}

			if(Assets.affiliateProduct != null && !Assets.affiliateProduct.isVisible() && Assets.affiliateProduct.getImage() != null)
			{
				// An image narrower than it is tall gets a region 200 px narrower, shifted 100 px
				// right, so it stays centred. With shopBoxW 510, that region is 288 wide and
				// starts at shopBoxX + 110.
				if(Assets.affiliateProduct.getImage().getWidth() < Assets.affiliateProduct.getImage().getHeight())
					gfx.drawImageRegion(Assets.affiliateProduct.getImage(), shopBoxX + 10 + 100, shopBoxY + 10, shopBoxW -22 - 200, shopBoxH - 22,0,0, Assets.affiliateProduct.getImage().getWidth(), Assets.affiliateProduct.getImage().getHeight());
				else
					gfx.drawImageRegion(Assets.affiliateProduct.getImage(), shopBoxX + 10, shopBoxY + 10, shopBoxW -22, shopBoxH - 22,0,0, Assets.affiliateProduct.getImage().getWidth(), Assets.affiliateProduct.getImage().getHeight());

			}

			if(Assets.ghostPicture1 != null && !Assets.ghostPicture1.isVisible() && Assets.ghostPicture1.getImage() != null)
			{
				// Any drawing failure is printed and swallowed, so one bad image does not abort
				// the rest of the frame.
				try {
					// Slot C holds three equal cells. With screenWidth 1080, photoBoxW is 1040 and
					// each cell is (1040 - 40) / 3 = 333 wide. The cells start at x 30, 373 and
					// 716 and are spaced 10 apart.
					gfx.drawImageRegion(Assets.ghostPicture1.getImage(), photoBoxX + 10, photoBoxY + 10, (photoBoxW-40) / 3, photoBoxH - 22, 0, 0, Assets.ghostPicture1.getImage().getWidth(), Assets.ghostPicture1.getImage().getHeight());
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}

			if(Assets.ghostPicture2 != null && !Assets.ghostPicture2.isVisible() && Assets.ghostPicture2.getImage() != null)
			{
				try {
					gfx.drawImageRegion(Assets.ghostPicture2.getImage(), photoBoxX + 10 + ((photoBoxW-40) / 3) + 10, photoBoxY + 10, (photoBoxW-40) / 3, photoBoxH - 22, 0, 0, Assets.ghostPicture2.getImage().getWidth(), Assets.ghostPicture2.getImage().getHeight());
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}

			if(Assets.ghostPicture3 != null && !Assets.ghostPicture3.isVisible() && Assets.ghostPicture3.getImage() != null)
			{
				try {
					gfx.drawImageRegion(Assets.ghostPicture3.getImage(), photoBoxX + 10 + ((((photoBoxW-40) / 3) * 2) + 20 ), photoBoxY + 10, (photoBoxW-40) / 3, photoBoxH - 22, 0, 0, Assets.ghostPicture3.getImage().getWidth(), Assets.ghostPicture3.getImage().getHeight());
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			
			
		}
		else
		{
			gfx.drawOutlinedText("No Internet Connection", videoBoxX + (videoBoxW / 2), videoBoxY + (videoBoxH / 2), okPaint);
			gfx.drawOutlinedText("No Internet Connection", shopBoxX + (shopBoxW / 2), shopBoxY + (shopBoxH / 2), okPaint);
			gfx.drawOutlinedText("No Internet Connection", photoBoxX + (photoBoxW / 2), photoBoxY + (photoBoxH / 2), okPaint);
			gfx.drawOutlinedText("No Internet Connection", newsX + (newsWidth / 2), newsY + (newsHeight / 2), okPaint);
		}

		height = Assets.creditsLabel.getHeight();
		gfx.drawImage(Assets.creditsLabel,sideX - 25, sideY - height - 5);
		gfx.drawPanel(sideX, sideY, sideWidth, sideHeight);
		// Draws the first four entries of the inherited digits array 35 px apart, starting 20 px
		// into the credits panel.
		for(int i = 0; i < 4; i++)
		{
			gfx.drawImage(digits[i],sideX + 20 + (i*35),sideY + 8);
		}

		//Information Icons
		gfx.drawImage(Assets.creditSettingsButton, creditSettingsButtonX,creditSettingsButtonY);
		gfx.drawImage(Assets.creditInfoButton, creditInfoButtonX, creditInfoButtonY);



		//Docking Bay
		gfx.drawLine(dockX,dockY - 20,screenWidth-20,dockY - 20, Assets.dividerColor);
		gfx.drawLine(dockX,dockY - 21,screenWidth-20,dockY - 21, Assets.dividerColor);

		gfx.drawImage(Assets.buttonOne,dockX,dockY);
		gfx.drawImage(Assets.buttonTwo,buttonTwoX,buttonTwoY);
		gfx.drawImage(Assets.buttonThree,buttonThreeX,buttonThreeY);
		gfx.drawImage(Assets.buttonFour,buttonFourX,buttonFourY);

		// A matching 2 px divider closes the dock 20 px below the fourth button.
		gfx.drawLine(dockX,buttonFourY + Assets.buttonFour.getHeight() + 20,screenWidth-20,buttonFourY + Assets.buttonFour.getHeight() + 20, Assets.dividerColor);
		gfx.drawLine(dockX,buttonFourY + Assets.buttonFour.getHeight() + 21,screenWidth-20,buttonFourY + Assets.buttonFour.getHeight() + 21, Assets.dividerColor);
	}
	
	private void checkAdPrompt()
	{
		// Runs only while the activity's showSplash flag is set, the prompt has not yet been
		// posted, and the settings status flag is false.
		if(!((BaseActivity)engine).showSplash || !showAdPrompt || engine.getSettings().isStatusFlag())
			return;

		// Cleared before posting because handleTouches calls this on every frame; otherwise each
		// frame would queue another dialog.
		this.showAdPrompt = false;

		// The dialog is built and shown on the main looper, since Android dialogs must run on the
		// UI thread and this method runs inside the screen's update.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {

				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Every button clears showSplash, so no later screen passes the first
						// guard either.
						switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								// Yes button clicked
								((BaseActivity)engine).showSplash = false;
								engine.openScreen(new SubscribeScreen(engine),false);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								// No button clicked
								((BaseActivity)engine).showSplash = false;
								break;

							case DialogInterface.BUTTON_NEUTRAL:
								// Neutral button clicked
								((BaseActivity)engine).showSplash = false;
								// Sets the plan to 1 and dismisses the ad prompt before the dialog closes.
								engine.getSettings().setMaxDuration(1);
								engine.getSettings().setAdPromptDismissed(1);
								break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(((BaseActivity)engine), R.style.StackedAlertDialogStyle);
				builder.setTitle("Fed up of Adverts? Want more Functionality?").setMessage("You can turn off the adverts in the Credit Settings Section and use In App Credits instead. In App Credits can also be used to turn on extra features." +
						"\n\n OR setup a Monthly or Yearly Subscription to remove ALL Adverts, FREE Theme Downloads and use ALL Sensor Displays.")
						.setPositiveButton("More Info", dialogClickListener).setNegativeButton("Maybe Later", dialogClickListener).setNeutralButton("Don't show again", dialogClickListener);
				AlertDialog dialog = builder.create();
				dialog.show();
				try {
					// The button bar is only reachable after show(). Making its parent vertical
					// stacks the three buttons, and any failure leaves the default layout.
					LinearLayout layout = (LinearLayout) dialog.getButton(AlertDialog.BUTTON_POSITIVE).getParent();
					layout.setOrientation(LinearLayout.VERTICAL);
				}
				catch(Exception e){}

			}
		});


	}
	private void handleTouches(List<TouchEvent> events, float updateDelta)
	{

		// Runs before any events are read, so the prompt can appear on a frame with no touches.
		checkAdPrompt();

		int len = events.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = events.get(i);

			int x = event.x;
			switch (event.type) {

				// Only events whose type is 1 are acted on; all others are ignored.
				case 1:

					// Only menu frames of type 0 are hit-tested. Screen ids 1, 3, 4 and 5 open a
					// screen and return, dropping the rest of this frame's events. Any other id,
					// such as 6 for this screen, falls through to the panel checks.
					for(int j=0; j < engine.getButtonMenu().getCount(); j++)
					{
						Frame f = engine.getButtonMenu().getFrame(j);
						if(f.getType() == 0)
						{
							if(hitTest(event, f.getOffsetX(), f.getOffsetY(), f.getWidth(), f.getHeight()))
							{
								if(f.getScreenId() == 1)
								{
									engine.openScreen(new RecorderScreen(engine),true);
									return;
								}
								else if(f.getScreenId() == 3)
								{
									engine.openScreen(new FileManagerScreen(engine),true);
									return;
								}
								else if(f.getScreenId() == 4)
								{
									engine.openScreen(new SettingsScreen(engine),true);
									return;
								}
								else if(f.getScreenId() == 5)
								{
									engine.openScreen(new AboutScreen(engine),true);
									return;
								}
							}
						}
					}

					// Opens the video's tag as a URI with ACTION_VIEW. There is no return here, so
					// the later region checks still run for the same tap.
					if(hitTest(event, videoBoxX, videoBoxY, videoBoxW, videoBoxH))
					{
						if(Assets.ghostVideo != null)
						{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(Assets.ghostVideo.getTag()));
							((BaseActivity)engine).startActivity(intent);
						}

					}

					// The credit icons return after handling, which ends processing of this
					// frame's events.
					if(hitTest(event, creditInfoButtonX, creditInfoButtonY, Assets.creditInfoButton.getWidth(), Assets.creditInfoButton.getHeight()))
					{
						engine.showCreditInfo();
						return;
					}

					if(hitTest(event, creditSettingsButtonX, creditSettingsButtonY, Assets.creditSettingsButton.getWidth(), Assets.creditSettingsButton.getHeight()))
					{
						engine.openScreen(new CreditScreen(engine),true);
						return;
					}

					if(hitTest(event, shopBoxX, shopBoxY, shopBoxW, shopBoxH))
					{
						if(Assets.affiliateProduct != null)
						{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(Assets.affiliateProduct.getTag()));
							((BaseActivity)engine).startActivity(intent);
						}
					}

					if(hitTest(event, photoBoxX, photoBoxY, photoBoxW, photoBoxH))
					{
						// The three tap cells match the drawn photo columns: each is (photoBoxW -
						// 40) / 3 wide with 10 px gaps. A tap in a gap or margin opens nothing.
						if(hitTest(event, photoBoxX + 10, photoBoxY + 10, (photoBoxW-40) / 3, photoBoxH - 20))
						{
							if(Assets.ghostPicture1 != null)
							{
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(Assets.ghostPicture1.getTag()));
								((BaseActivity)engine).startActivity(intent);
							}
						}

						else if(hitTest(event, photoBoxX + 10 + ((photoBoxW-40) / 3) + 10, photoBoxY + 10, (photoBoxW-40) / 3, photoBoxH - 20))
						{
							if(Assets.ghostPicture2 != null)
							{
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(Assets.ghostPicture2.getTag()));
								((BaseActivity)engine).startActivity(intent);
							}
						}

						else if(hitTest(event, photoBoxX + 10 + ((((photoBoxW-40) / 3) * 2) + 20 ), photoBoxY + 10, (photoBoxW-40) / 3, photoBoxH - 20))
						{
							if(Assets.ghostPicture3 != null)
							{
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(Assets.ghostPicture3.getTag()));
								((BaseActivity)engine).startActivity(intent);
							}
						}
					}

					break;
			}
		}

	}

	@Override
	public void update(float updateDelta)
	{
		// Layout is recomputed every frame, so any change to screenWidth or asset sizes is picked
		// up before the next paint.
		layoutPositions();
		credits = engine.getSettings().getCredits();
		setScore(""+credits);
		// Events are fetched every frame but handled only once ready.
		List<TouchEvent> events = engine.getTouchSource().getEvents();
		try
		{

			if(ready)
				handleTouches(events, updateDelta);
		}
		catch(Exception ex)
		{
			// Exceptions from touch handling are logged, not rethrown, so the frame loop
			// continues.
			engine.logException("HomeScreen - update",ex);
		}

	}


}
