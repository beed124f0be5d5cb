/*
 * Shows a paged two-column grid of downloadable theme thumbnails, with first/previous/next/last
 * buttons, a credits area and a tap-to-download entry per tile. The constructor sets up paints and
 * button positions. Each update re-derives page size and vertical layout from premium status and
 * bar height, starts the theme load once, and dispatches touches. The load shows a progress dialog
 * on the UI thread, then a worker thread fills the static themes list, dismisses the dialog and
 * raises themesLoaded. firstItem, lastItem and pageNumber are shared by drawing and touch
 * handling: drawing recomputes lastItem and the hasPrevPage/hasNextPage flags each frame, and
 * those flags gate the navigation taps.
 */
package app.screen;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import app.billing.FileController;
import app.billing.ServerClient;
import app.billing.ThemeManager;
import app.core.BaseActivity;
import app.core.BitmapImage;
import app.game.Assets;
import app.game.Board;
import app.game.Frame;
import app.game.Tile;
import app.render.Engine;
import app.render.Graphics;
import app.render.Image;
import app.render.TouchSource.TouchEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Theme browser screen: a paged two-column grid of downloadable themes. The list is fetched once
 * per instance on a worker thread, started from the first update call.
 */
public class ThemeBrowserScreen extends Board {
	
	Paint whiteLeftTextPaint;
	Paint blackLeftTextPaint;
	Paint blackTitlePaint;
	Paint blackCenterTextPaint;
	Paint whiteHeadingPaint;
	Paint whiteTitlePaint;
	Paint whiteCenterTextPaint;
	Paint redPageLabelPaint;
	Paint darkBrownPaint;
	Paint lightBrownPaint;
	Paint redWarningPaint;
	/**
	 * Static, so it is shared by every instance; loadThemeList clears it before refilling, and
	 * both drawing and touch handling index into it with firstItem and lastItem.
	 */
	public static ArrayList<Tile> themes = new ArrayList<Tile>();
	/**
	 * Index of the first theme on the current page; lastItem is the exclusive end, clamped to
	 * themes.size() by drawThemeList.
	 */
	private int firstItem = 0;
	private int lastItem = 0;
	/**
	 * Overwritten on every update: 12 for premium, otherwise 10, or 8 when updateLayout sees a bar
	 * height above 300.
	 */
	private int pageSize = 10;
	private int pageNumber = 1;
	private int prevPageX;
	private int prevPageY;
	private int firstPageX;
	private int firstPageY;
	private int nextPageX;
	private int nextPageY;
	private int lastPageX;
	private int lastPageY;
	/**
	 * Y of the first grid row; each further row sits 185 pixels lower, in both drawing and hit
	 * testing.
	 */
	private int listTop = 265;
	private int defaultListHeight = 970;
	private int listHeight = 970;
	private int defaultButtonY = 1210;
	private int leftMargin = 20;
	private int bottomBarY = 1330;
	private int moreCreditsButtonX;
	private int moreCreditsButtonY;
	private boolean firstPageHighlighted = false;
	private boolean nextPageHighlighted = false;
	private boolean prevPageHighlighted = false;
	private boolean lastPageHighlighted = false;
	boolean hasPrevPage = false;
	boolean hasNextPage = false;
	/**
	 * Set by the first update so the dialog and worker thread start only once per instance.
	 */
	private boolean themeLoadStarted = false;
	private ProgressDialog loadingDialog;
	/**
	 * Volatile because the worker thread writes it and the drawing code reads it; it is raised
	 * only after the list has been built or the load has failed.
	 */
	private volatile boolean themesLoaded = false;
	
	public ThemeBrowserScreen(Engine engine) {
		super(engine);
		whiteLeftTextPaint = new Paint();
		whiteLeftTextPaint.setTextSize(30);
		whiteLeftTextPaint.setTextAlign(Paint.Align.LEFT);
        whiteLeftTextPaint.setAntiAlias(true);
        whiteLeftTextPaint.setColor(Color.WHITE);
        
        blackLeftTextPaint = new Paint();
        blackLeftTextPaint.setTextSize(30);
        blackLeftTextPaint.setTextAlign(Paint.Align.LEFT);
        blackLeftTextPaint.setAntiAlias(true);
        blackLeftTextPaint.setColor(Color.BLACK);
        
        blackTitlePaint = new Paint();
        blackTitlePaint.setTextSize(80);
        blackTitlePaint.setTextAlign(Paint.Align.CENTER);
        blackTitlePaint.setAntiAlias(true);
        blackTitlePaint.setColor(Color.BLACK);
        
        blackCenterTextPaint = new Paint();
        blackCenterTextPaint.setTextSize(30);
        blackCenterTextPaint.setTextAlign(Paint.Align.CENTER);
        blackCenterTextPaint.setAntiAlias(true);
        blackCenterTextPaint.setColor(Color.BLACK);
        
        whiteHeadingPaint = new Paint();
		whiteHeadingPaint.setTextSize(40);
		whiteHeadingPaint.setTextAlign(Paint.Align.LEFT);
        whiteHeadingPaint.setAntiAlias(true);
        whiteHeadingPaint.setColor(Color.WHITE);
        
        whiteTitlePaint = new Paint();
        whiteTitlePaint.setTextSize(100);
        whiteTitlePaint.setTextAlign(Paint.Align.CENTER);
        whiteTitlePaint.setAntiAlias(true);
        whiteTitlePaint.setColor(Color.WHITE);
        
        whiteCenterTextPaint = new Paint();
        whiteCenterTextPaint.setTextSize(30);
        whiteCenterTextPaint.setTextAlign(Paint.Align.CENTER);
        whiteCenterTextPaint.setAntiAlias(true);
        whiteCenterTextPaint.setColor(Color.WHITE);
        
        redPageLabelPaint = new Paint();
        redPageLabelPaint.setTextSize(50);
        redPageLabelPaint.setTextAlign(Paint.Align.CENTER);
        redPageLabelPaint.setAntiAlias(true);
        redPageLabelPaint.setColor(Color.RED);
        
        darkBrownPaint = new Paint();
        darkBrownPaint.setColor(Color.rgb(101, 67, 33));
        lightBrownPaint = new Paint();
        lightBrownPaint.setColor(Color.rgb(151, 117, 83));
        
        redWarningPaint = new Paint();
        redWarningPaint.setTextSize(60);
        redWarningPaint.setTextAlign(Paint.Align.CENTER);
        redWarningPaint.setAntiAlias(true);
        redWarningPaint.setColor(Color.rgb(180, 0, 0));
        
        engine.getButtonMenu().setActiveButton(4);
        
        firstPageY = defaultButtonY;
        
        // Premium shows 12 items with the buttons at 1480 and a 1190-pixel panel; otherwise
        // updateLayout may move the buttons up and places the bottom bar.
        if (((BaseActivity)engine).isPremium()) {
        	pageSize = 12;
        	firstPageY = 1480;
        	listHeight = 1190;
        }else{
        	updateLayout();
        }
        // All four navigation buttons share one row. Every X position is derived from
        // firstButton's width. Example: with width w, next sits at 30+w, end at
        // screenWidth-20-w, and forward at end-w-10.
        prevPageY = firstPageY;
        nextPageY = firstPageY;
        lastPageY = firstPageY;
        firstPageX = leftMargin;
        prevPageX = leftMargin+Assets.firstButton.getWidth()+10;
        lastPageX = screenWidth-leftMargin-Assets.firstButton.getWidth();
        nextPageX = lastPageX-Assets.firstButton.getWidth()-10;
        engine.getThemeManager();
        ThemeManager.loadThemes();
        engine.logEvent("screen_name", "About Screen", "AboutScreen", "Constructor", "");
	}
	
	@Override
	public void backButton() {
		// Back returns to the settings screen.
		engine.openScreen(new SettingsScreen(engine), false);
	}
	
	@Override
	public void resume() {}

	@Override
	public void pause() {}

	@Override
	public void dispose() {

	}
	
	/**
	 * Draws the offline image when the server client reports failure, the empty image when loading
	 * finished with no themes, and the grid with its controls when themes exist; until loading
	 * finishes only the menu, title and panel appear.
	 */
	private void drawThemeList() {
		Graphics g = engine.getGraphics();
		engine.getButtonMenu().draw();
		g.drawImage(Assets.titleImage, (screenWidth / 2)-(Assets.titleImage.getWidth() / 2), 160);
		g.drawPanel(leftMargin, 160+Assets.titleImage.getHeight()+20, screenWidth - (leftMargin*2), listHeight);
		if (engine.getServerClient().lastSuccess) {
			if (themesLoaded && themes.size() > 0) {
				// Example: with 25 themes, firstItem 20 and pageSize 10, lastItem is 30, clamped
				// to 25, so hasPrevPage is true and hasNextPage is false.
				lastItem = firstItem + pageSize;
		    	
		    	if (lastItem > themes.size()) {
		    		lastItem = themes.size();
		    	}
		    	if (firstItem > 0) {
		    		hasPrevPage = true;
		    	}else{
		    		hasPrevPage = false;
		    	}
		    	if (lastItem < themes.size()) {
		    		hasNextPage = true;
		    	}else{
		    		hasNextPage = false;
		    	}
		    	
		    	//List of themes
		    	int col = 0;
		    	int row = 0;
		    	int itemDistance = 185;
		    	// The column comes from the parity of the absolute index, while the row advances
		    	// every second item via col. These agree only while firstItem is even. Every page
		    	// size used here (8, 10, 12) keeps it even.
		    	for (int i = firstItem; i < lastItem; i++)
		    	{
		    		Image image = themes.get(i).getImage();
		    		int imageX = 0;
		    		if (i % 2 == 0) {
		    			// Even indices are centred in the left quarter and nudged 15 pixels right;
		    			// odd ones are centred in the right quarter and nudged 15 pixels left.
		    			imageX = ((screenWidth / 4)) - ((image.getWidth()) / 2) + 15;
		    		}else{
		    			imageX = ((screenWidth / 2) + (screenWidth / 4)) - ((image.getWidth()) / 2) - 15;
		    		}
		    		// The white rectangle starts 3 pixels outside the image, giving a 3-4 pixel
		    		// frame around the thumbnail.
		    		g.drawRect(imageX - 3, listTop + (row * itemDistance) - 3, image.getWidth() + 7, image.getHeight() + 7, Color.WHITE);
		    		g.drawImage(image, imageX, listTop + (row * itemDistance));
		    		col++;
		    		if (col > 1) {
		    			col = 0;
		    			row++;
		    		}
		    	}
		    	
		    	//Page number and button label
		    	int pageLabelX = prevPageX+Assets.prevPage.getWidth()+10;
		    	int pageLabelWidth = nextPageX-250;
		    	int pageLabelY = prevPageY+17;
		    	int pageLabelHeight = Assets.prevPage.getHeight()-21;
		    	
		    	g.drawPanel(pageLabelX, pageLabelY, pageLabelWidth, pageLabelHeight);
		    	if (themes.size() > 0) {
		    		// Ceiling division. Example: 25 themes at 10 per page gives remainder 5 and 2
		    		// full pages, so 3 pages in total.
		    		int remainder = themes.size()%pageSize;
		        	int totalPages = (themes.size()-remainder)/pageSize;
		        	if (remainder > 0) {
						totalPages++;
					}
		        	g.drawOutlinedText(pageNumber + " of " + totalPages, (screenWidth / 2), prevPageY + 73, redPageLabelPaint);
		    	}else{
		    		g.drawOutlinedText("0 of 0", (screenWidth / 2), prevPageY + 73, redPageLabelPaint);
		    	}
		    	
		    	//Forward and backward buttons
		    	if (hasPrevPage) {
		    		g.drawImage(firstPageHighlighted ? Assets.firstButtonPressed : Assets.firstButton, firstPageX, firstPageY);
		    		g.drawImage(prevPageHighlighted ? Assets.prevPagePressed : Assets.prevPage, prevPageX, prevPageY);
		    	}
		    	if (hasNextPage) {
		    		g.drawImage(nextPageHighlighted ? Assets.nextButtonPressed : Assets.nextButton, nextPageX, nextPageY);
		    		g.drawImage(lastPageHighlighted ? Assets.lastButtonPressed : Assets.lastButton, lastPageX, lastPageY);		
		    	}
		    	
		    	//Bottom bar
		    	int costNoteX = leftMargin+180+10;
		    	int costNoteY = bottomBarY+Assets.creditsLabel.getHeight();
		    	int creditBannerX = leftMargin - 25;
		    	g.drawImage(Assets.themeCostLabel, costNoteX, costNoteY);
				g.drawImage(Assets.creditsLabel, creditBannerX, bottomBarY);
				g.drawPanel(leftMargin, bottomBarY+Assets.creditsLabel.getHeight()+5, 180, 80);
				int digitSpacing = 35;
				int digitsX = leftMargin+12+5;
				int digitsY = bottomBarY+Assets.creditsLabel.getHeight()+5+8;
				// Premium shows a fixed "N/A"; otherwise it shows the get-more-credits button and
				// the four images from digits, 35 pixels apart.
				if (((BaseActivity)engine).isPremium()) {
					g.drawOutlinedText("N/A", 110, Assets.creditsLabel.getHeight()+1200+80, redWarningPaint);
				}else{
					g.drawImage(Assets.getMoreCreditsButton, moreCreditsButtonX, moreCreditsButtonY);
					for (int i = 0; i < 4; i++) {
						g.drawImage(digits[i], digitsX + (digitSpacing * i), digitsY);
					}
				}
			}else if (themesLoaded && themes.size() == 0) {
				Image image = Assets.emptyThemesImage;
				g.drawImage(image, (screenWidth / 2)-(image.getWidth() / 2), 500);
			}
		}else{
			Image image = Assets.offlineImage;
			g.drawImage(image, (screenWidth / 2)-(image.getWidth() / 2), 500);
		}
	}
	
	/**
	 * Only events of type 1 are acted on. For each one it checks menu frames, then page buttons,
	 * the credits button and finally tiles, all against the current page state.
	 */
	private void handleTouches(List<TouchEvent> touchEvents, float deltaTime) {
		int len = touchEvents.size();
		TouchEvent event;
		for (int i = 0; i < len; i++) {
			event = touchEvents.get(i);
			if (event.type == 1)
			{
				for (int c = 0; c < engine.getButtonMenu().getCount(); c++)
				{
					Frame frame = engine.getButtonMenu().getFrame(c);
					if (frame.getType() == 0 && hitTest(event, frame.getOffsetX(), frame.getOffsetY(), frame.getWidth(), frame.getHeight()))
					{
						// Only type-0 frames are hit-tested; screen ids 1, 3, 4, 5 and 6 open
						// their screens, and any other id does nothing.
						switch (frame.getScreenId())
						{
							case 1:
								engine.openScreen(new RecorderScreen(engine), true);
								break;
							case 6:
								engine.openScreen(new HomeScreen(engine, true), true);
								break;
							case 3:
								engine.openScreen(new FileManagerScreen(engine), true);
								break;
							case 4:
								engine.openScreen(new SettingsScreen(engine), true);
								break;
							case 5:
								engine.openScreen(new AboutScreen(engine), true);
								break;
						}
					}
				}
				if (engine.getServerClient().lastSuccess)
				{					
					if (themes.size() > 0) {
						if (hitTest(event, nextPageX, nextPageY, Assets.nextButton.getWidth(), Assets.nextButton.getHeight()) && hasNextPage) {
							// Example: with 25 themes and firstItem 10, this gives 20 > 15, so
							// firstItem becomes 25 - 5 = 20 and lastItem 25.
							firstItem += pageSize;
							pageNumber++;
							if (firstItem > themes.size() - pageSize) {
								firstItem = themes.size() - themes.size() % pageSize;
								lastItem = firstItem + pageSize;
								if (lastItem > themes.size() - 1) {
									lastItem = themes.size();
								}
							}
						}
						if (hitTest(event, prevPageX, prevPageY, Assets.prevPage.getWidth(), Assets.prevPage.getHeight()) && hasPrevPage) {
							// Stepping back clamps firstItem to 0 and pageNumber to 1, then
							// recomputes lastItem, clamped to the list size.
							firstItem -= pageSize;
							pageNumber--;
							if (pageNumber < 1) {
								pageNumber = 1;
							}
							if (firstItem < 0) {
								firstItem = 0;
							}
							lastItem = firstItem + pageSize;
							if (lastItem > themes.size() - 1) {
								lastItem = themes.size();
							}
						}
						if (hitTest(event, firstPageX, firstPageY, Assets.firstButton.getWidth(), Assets.firstButton.getHeight()) && hasPrevPage) {
							firstItem = 0;
							pageNumber = 1;
							lastItem = firstItem + pageSize;
							if (lastItem > themes.size() - 1) {
								lastItem = themes.size();
							}
						}
						if (hitTest(event, lastPageX, lastPageY, Assets.lastButton.getWidth(), Assets.lastButton.getHeight()) && hasNextPage) {
							// start of the last non-empty page
							firstItem = (themes.size() - 1) / pageSize * pageSize;
							lastItem = firstItem + pageSize;
							if (lastItem > themes.size() - 1) {
								lastItem = themes.size();
							}
							// Same ceiling as in drawing, so the label reads "3 of 3" after
							// jumping to the last page of 25 themes.
							int remainder = themes.size()%pageSize;
				        	int totalPages = (themes.size()-remainder)/pageSize;
				        	if (remainder > 0) {
								totalPages++;
							}
			        		pageNumber = totalPages;
						}
						if (!((BaseActivity)engine).isPremium()) {
							if (hitTest(event, moreCreditsButtonX, moreCreditsButtonY, Assets.getMoreCreditsButton.getWidth(), Assets.getMoreCreditsButton.getHeight())) {
								((BaseActivity)engine).showRewardVideo();
								// Returning here drops any remaining events from this batch after
								// the reward video is requested.
								return;
							}
						}
				    	int col = 0;
				    	int row = 0;
				    	int itemDistance = 185;
				    	// Tile hit boxes repeat the drawing geometry, using firstItem and lastItem
				    	// as the navigation checks above left them.
				    	for (int j = firstItem; j < lastItem; j++)
				    	{
				    		Tile tile = themes.get(j);
				    		Image image = tile.getImage();
				    		int imageX = 0;
				    		if (j % 2 == 0) {
				    			imageX = ((screenWidth / 4)) - ((image.getWidth()) / 2) + 15;
				    		}else{
				    			imageX = ((screenWidth / 2) + (screenWidth / 4)) - ((image.getWidth()) / 2) - 15;
				    		}
				    		if (hitTest(event, imageX, (row * itemDistance) + listTop, image.getWidth(), image.getHeight()))
				    		{
				    			// A tap needs at least 25 credits and an expired date in settings
				    			// before the downloader screen opens; otherwise a toast explains
				    			// why nothing happens.
				    			if(credits < 25) {
				    				engine.showToast("Not enough credits, please get some more");
				    			}else if (engine.getSettings().isDateExpired()) {
					    			engine.openScreen(new ThemeDownloaderScreen(engine, tile), false);
				    			}else{
				    				engine.showToast("You need to wait until tomorrow to download another theme");
				    			}
				    		}
							col++;
				    		if (col > 1) {
				    			col = 0;
				    			row++;
				    		}
				    	}
						
					}
				}
			}
		}
	}
	
	@Override
	public void paint(float deltaTime) {
		Graphics g = engine.getGraphics();
		g.drawImageRegion(Assets.background, 0, 0, screenWidth, screenHeight, 0, 0, Assets.background.getWidth(), Assets.background.getHeight());
		if (ready) {
			drawThemeList();
		}
	}
	
	@Override
	public void update(float deltaTime) {
		List<TouchEvent> touchEvents = engine.getTouchSource().getEvents();
		// Layout is re-applied every frame and reset to defaults before updateLayout, so a change
		// in premium status or bar height takes effect; X positions are set only in the
		// constructor.
		if (((BaseActivity)engine).isPremium()) {
			pageSize = 12;
			firstPageY = 1480;
			prevPageY = 1480;
			nextPageY = 1480;
			lastPageY = 1480;
			listHeight = 1190;
		}else{
			firstPageY = defaultButtonY;
			pageSize = 10;
			listHeight = defaultListHeight;
			updateLayout();
			prevPageY = firstPageY;
			nextPageY = prevPageY;
			lastPageY = prevPageY;
		}
		if (!themeLoadStarted) {
			themeLoadStarted = true;
			((BaseActivity) engine).runOnUiThread(new Runnable() {
				public void run() {
					showLoadingDialog();
					new Thread() {
						public void run() {
							loadThemeList();
						}
					}.start();
				}
			});
		}
		// Any exception during touch handling is logged, and that call's remaining events are lost.
		try{
			if (ready) {
				// Credits are re-read from settings before touches are handled, so the 25-credit
				// check uses the current balance.
				credits = engine.getSettings().getCredits();
				setScore(credits + "");
				handleTouches(touchEvents, deltaTime);
			}
		}catch(Exception e){
			engine.logException("ThemeBrowserScreen - update", e);
		}
	}
	
	public void updateLayout() {
		// Example: bar height 350 gives 8 items per page, a 790-pixel panel and buttons at 1210 -
		// 180 = 1030.
		if (engine.getBarHeight() > 300) {
			pageSize = 8;
			listHeight = 790;
			firstPageY = defaultButtonY-180;
		}
		float controlPanelSize = (engine.getBarHeight() * engine.getScale());
		int padding = 5;
		// Stacks upward from the screen bottom: scaled bar height, credits label, 5 padding, an
		// 80-pixel panel, then 20 more.
		bottomBarY = (int)(screenHeight-controlPanelSize-Assets.creditsLabel.getHeight()-padding-80) - 20;
		// Right-aligns the get-more-credits button 20 pixels from the screen edge, 20 pixels above
		// the label's bottom.
		moreCreditsButtonX = screenWidth - 20 - Assets.getMoreCreditsButton.getWidth();
		moreCreditsButtonY = bottomBarY + Assets.creditsLabel.getHeight() - 20;
	}
	
	@Override
	public void refresh() {}
	
	public void loadThemeList() {
		try{
			// Clearing first means a new instance rebuilds the shared list instead of appending to
			// the previous one.
			themes.clear();
			URL themeListUrl = new URL(ServerClient.serverUrl("https://www.app-server.example/getevprecorderskinlist.php"));
	        BufferedReader in = new BufferedReader(new InputStreamReader(themeListUrl.openStream()));

	        String inputLine;
	        String data = "";
	        try {
	            // Lines are joined with no separator, so records must be delimited within the text
	            // itself.
	            while ((inputLine = in.readLine()) != null) {
	                data += inputLine;
	            }
	        } finally {
	            in.close();
	        }
	        if (!data.equalsIgnoreCase("")) {
		        // StringTokenizer treats each character of the delimiter string as a delimiter and
		        // skips runs of them, so "3,,a.zip,,a.png**4,,b.zip,,b.png" yields two records of
		        // three fields.
		        StringTokenizer tokens = new StringTokenizer(data, "**");
		        while (tokens.hasMoreElements()) {
		        	String record = tokens.nextElement().toString();
		        	StringTokenizer fields = new StringTokenizer(record, ",,");
		        	int themeId = -1;
		        	String fileName = "";
		        	String thumbnailName = "";
		        	if (fields.hasMoreElements()) {
		        		// Fields are read as id, file name and thumbnail name; a missing id stays
		        		// -1, and a non-numeric one throws into the catch below.
		        		themeId = Integer.parseInt(fields.nextElement().toString());
		        	}
					if (fields.hasMoreElements()) {
						fileName = fields.nextElement().toString();
					}
					if (fields.hasMoreElements()) {
						thumbnailName = fields.nextElement().toString();
					}
					// Themes that already exist locally are skipped; the others have their
					// thumbnails downloaded one by one on this worker thread before they are
					// added.
					if (!engine.getThemeManager().themeExists(themeId)) {
						Bitmap image = FileController.downloadBitmap(ServerClient.serverUrl("https://www.app-server.example/evprecorderskinthumbnails/" + thumbnailName));
						Tile tile = new Tile(themeId, fileName, new BitmapImage(image, Graphics.PixelFormat.RGB565));
						themes.add(tile);
					}
		        }
	        }
		}catch(Exception e){
			// Any failure marks the server client unsuccessful, so drawing shows the offline
			// image; themes added before the failure stay in the list.
			engine.getServerClient().lastSuccess = false;
		}
		// Reached after both success and failure, so the dialog always closes and themesLoaded is
		// raised.
		loadingDialog.dismiss();
		themesLoaded = true;
	}
	
	public void showLoadingDialog() {
		loadingDialog = new ProgressDialog(((BaseActivity)engine));
		loadingDialog.setTitle("Retrieving Theme List");
		loadingDialog.setMessage("Please wait...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

}
