/*
 * Fetches content from a remote HTTPS server and stores the results in static fields of Assets:
 * the tutorial video, the affiliate product, three ghost pictures, three ghost apps, a ghost video
 * and news. It also downloads and unpacks theme archives, checks purchase signatures, asks whether
 * the app is enabled and probes connectivity. Each built-in request URL passes through serverUrl,
 * so one system property can send all of them to another host. Response bodies are read line by
 * line and joined without line breaks, then split into fields. Instance loaders record their
 * outcome in lastSuccess, and verifySubscription keeps its state in two static fields shared with
 * its worker thread.
 */
package app.billing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

import app.core.BaseActivity;
import app.core.BitmapImage;
import app.game.Assets;
import app.game.Background;
import app.game.Button;
import app.game.GhostVideo;
import app.game.Label;
import app.game.TextInfo;
import app.render.Graphics.PixelFormat;

public class ServerClient
{
	/**
	 * Supplies graphics, settings, system services, exception logging and the Context for media
	 * scanning. connectTo uses its own parameter instead of this field.
	 */
	private BaseActivity context;
	private String logTag = "ServerCommunicationController";
	/**
	 * Set true when a request and its parsing finish, and false when the outer catch of a loader
	 * runs. A failed image decode is caught inside a loader, so it leaves this true.
	 */
	public boolean lastSuccess = true;
	
	/**
	 * Set true before the worker starts. The worker clears it on success and on any exception, and
	 * that ends the caller's wait loop.
	 */
	private static boolean verifying = true;
	/**
	 * Collects the response body across lines. It is static, so overlapping calls to
	 * verifySubscription write into the same string.
	 */
	private static String verifyResult = "";
	
	public ServerClient(BaseActivity context)
	{
		this.context = context;
	}

	/**
	 * When the system property vendor.server is set (for example https://127.0.0.1:8443), the fixed
	 * hosts in url are replaced by it; stubs/server/VendorServer.java serves them there.
	 */
	public static String serverUrl(String url)
	{
		// With the property unset, every URL is returned unchanged.
		String server = System.getProperty("vendor.server");

		if (server == null)
			return url;

		// The pattern is anchored and matches only a leading scheme plus one of three hosts, so
		// the path stays in place. For example, "/vi/ID/0.jpg" follows the property value. Other
		// URLs pass through as they are. The image URLs that loaders read from server responses
		// are opened directly and never go through this method.
		return url.replaceFirst("^https://(www\\.appvendor\\.example|www\\.app-server\\.example|img\\.youtube\\.com)", server);
	}

	/**
	 * Posts the purchase's original JSON and signature as a form body on a worker thread, then
	 * polls every 100 ms until that thread finishes. It returns true only when the joined body
	 * equals "1", ignoring case. A body of "1" followed by a newline still matches, because
	 * readLine drops line ends. "1" on two lines joins to "11" and fails. A failed request leaves
	 * the body empty and returns false.
	 */
	public static boolean verifySubscription(Purchase p)
	{
		verifying = true;
		verifyResult = "";
		
		final String signedData = p.getOriginalJson();
		final String signature = p.getSignature();
	    
		
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				try
				{
					URL url = new URL(serverUrl("https://www.appvendor.example/verifysubscription.php"));
					
					HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
					con.setRequestMethod("POST");
					con.setConnectTimeout(30000);
					con.setReadTimeout(30000);
					con.setDoInput(true);
					con.setDoOutput(true);

					// Uri.Builder percent-encodes both values, so the '&' and '=' characters
					// inside the JSON can't split the form fields. getEncodedQuery returns
					// "signeddata=…&signature=…" with no leading '?'.
					Uri.Builder builder = new Uri.Builder().appendQueryParameter("signeddata", signedData).appendQueryParameter("signature", signature);
					String query = builder.build().getEncodedQuery();	
					
					// The body must be fully written and closed before getInputStream, which sends
					// the request and waits for the reply.
					OutputStream os = con.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(query);
					writer.flush();
					writer.close();
					os.close();   
					
					// HttpsURLConnection throws here on a 400-or-higher status. The catch then
					// leaves verifyResult empty, and the method returns false.
					BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
					String inputLine;
					
					while ((inputLine = in.readLine()) != null) 
						verifyResult += inputLine;

					verifying = false;
				}
				catch(Exception ex)
				{
					// Without this assignment, a failed request would leave the caller polling
					// forever.
					verifying = false;
				}
			}
		}, "Verify Signature Thread");
		thread.start();  
		
		// Blocks until the verification thread has finished
		while (verifying)
		{
			try
			{
				// An interrupt is only printed. The loop keeps waiting until the flag is cleared.
				Thread.sleep(100);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			} 
		}
		
		boolean result;
		
		if (verifyResult.equalsIgnoreCase("1") == true)
			result = true;
		else
			result = false;
		
		return result;		
	}
	
	/**
	 * Reads a video id from the server. When the body is longer than one character, it stores the
	 * id and fetches that video's thumbnail. An empty or one-character body leaves the current
	 * Assets values and still returns true. Any exception, including one from the thumbnail
	 * download, replaces both values with a fixed id and a bundled thumbnail decoded as RGB565,
	 * then returns false.
	 */
	public boolean loadTutorialVideo()
	{
		boolean result = true;
		
		try
		{
			String line;
			String data = ""; 
			URL url = new URL(serverUrl("https://www.appvendor.example/getevprecordertutorialvideolink.php"));
			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
			con.setConnectTimeout(30000);

			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream())); 

			while ((line = in.readLine()) != null)
				data += line;

			in.close();

			if (data.length() > 1)
			{
				Assets.tutorialVideoId = data;
				// The thumbnail URL is built from the id just stored, as "/vi/<id>/0.jpg" on the
				// thumbnail host.
				Assets.tutorialThumbnail = FileController.downloadBitmap(serverUrl("https://img.youtube.com/vi/" + Assets.tutorialVideoId + "/0.jpg"));		
			}

			lastSuccess = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			lastSuccess = false;
			Assets.tutorialVideoId = "DFMUvM1WwhQ";
			Assets.tutorialThumbnail = context.getGraphics().loadImage("youtubevideothumbnail.jpg", PixelFormat.RGB565).getBitmap();
			result = false;
		}

		return result;
	}
	
	/**
	 * Two requests are made. The first returns the archive's file name for skinId. The second
	 * downloads that file to TempSkin.zip in the themes directory, which is then extracted there.
	 * Only IOException is handled. It is logged through the context, the method returns normally,
	 * and any files already extracted remain.
	 */
	public void downloadTheme(final int skinId)
	{
		Log.d(logTag, "Downloading Theme: " + skinId);
		context.getSettings();

		String appThemesPath = FileController.appThemesDir + File.separator;
		File appThemesDir = new File(appThemesPath);

		// mkdirs also creates any missing parent folders of the themes path.
		if (!appThemesDir.exists())
			appThemesDir.mkdirs();

		File file = null;
		boolean insidedirectory = false;

		try
		{
			URL url = new URL(serverUrl("https://www.appvendor.example/downloadevprecorderskin.php?skinid=" + skinId));
			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
			con.setConnectTimeout(30000);

			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream())); 
			String line;
			String data = ""; 

			while ((line = in.readLine()) != null)
				data += line;

			in.close();

			// The first response body is appended to the archive folder path with no further
			// checks.
			url = new URL(serverUrl("https://www.appvendor.example/evprecorderskins/" + data));
			file = new File(appThemesDir, "TempSkin.zip");
			con = (HttpsURLConnection) url.openConnection();
			InputStream fis = con.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(fis);
			// The whole archive is held in memory before it is written to disk, so the download
			// size is limited by available heap.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			byte[] buffer = new byte[5000];
			int current = 0;

			while ((current = bis.read(buffer, 0, buffer.length)) != -1) 
				baos.write(buffer, 0, current);   

			FileOutputStream fos = new FileOutputStream(file);	
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();

			FileInputStream fin = new FileInputStream(appThemesDir + File.separator + file.getName());
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null; 

			// Only entries inside the folder named after the skin id are extracted
			while ((ze = zin.getNextEntry()) != null) 
			{
				if (ze.isDirectory() == true) 
				{
					// A match is case-insensitive against "<skinId>/". For skinId 7 that is "7/".
					// Once insidedirectory is true it never resets, so every later file entry is
					// extracted, whichever folder it sits in. File entries that come before this
					// directory entry are skipped. An archive without this explicit directory
					// entry extracts nothing.
					if (ze.getName().equalsIgnoreCase(skinId + "/") == true)
					{
						String fileName = ze.getName();
						File entryFile = new File(appThemesDir, fileName);
						
						// The entry must resolve inside the themes directory. A name such as
						// "../x" fails the canonical prefix test and throws SecurityException.
						// That is not an IOException, so it leaves the method uncaught, and
						// TempSkin.zip is not deleted.
						if (entryFile.getCanonicalPath().startsWith(appThemesDir.getCanonicalPath()) == false)
							throw new SecurityException("SECURITY EXCEPTION: creating zip file directory: " + entryFile.getCanonicalPath() + " : " + entryFile.getName());
						else if (!entryFile.isDirectory())
							entryFile.mkdirs();
						
						insidedirectory = true;
					}

					// Other directory entries get no folder created for them.
					continue;
				}
				else
				{
					if (insidedirectory == true)
					{
						String fileName = ze.getName();
						File entryFile = new File(appThemesDir, fileName);
						
						if (entryFile.getCanonicalPath().startsWith(appThemesDir.getCanonicalPath()) == false)
							throw new SecurityException("SECURITY EXCEPTION: creating zip file entry: " + entryFile.getCanonicalPath() + " : " + entryFile.getName());
						else
						{
							// Only the skin's own top folder is created above. A file in a deeper
							// subfolder whose parent doesn't exist makes this constructor throw,
							// and the IOException handler then ends the extraction.
							FileOutputStream fout = new FileOutputStream(appThemesDir + File.separator + ze.getName());
							BufferedOutputStream bufout = new BufferedOutputStream(fout);  
							byte[] dbuf = new byte[1024];
							int bytesRead = 0;

							// ZipInputStream returns -1 at the end of the current entry, not at
							// the end of the archive, so this copies exactly one entry.
							while ((bytesRead = zin.read(dbuf)) != -1)    
								bufout.write(dbuf, 0, bytesRead);

							zin.closeEntry();   
							bufout.close();  
							fout.close();     
							
							try
							{
								// Asks the media scanner to index each extracted file. Any
								// exception from it is ignored, so the extraction continues.
								MediaScannerConnection.scanFile(context, new String[]{appThemesDir + File.separator + ze.getName()}, new String[]{"*/*"}, null);
							}
							catch (Exception ex)
							{

							}   
						}
					}
				} 
			}

			zin.close(); 

			// The temporary archive is deleted only on the path where no exception occurred.
			file.delete();
			Log.d(logTag, "Done");
		}
		catch (IOException e) 
		{
			context.logException("ThemeDownloaderScreen - downloadfromurl", e);
		}
	}
	
	/**
	 * Requests the product again and again, with no delay or limit, for as long as the body equals
	 * "ERROR", ignoring case. The first other body is split into six fields, of which the title,
	 * image URL and click URL are used. Fewer than six fields throw in the outer try, and the
	 * method returns false. A failed image download is only logged, and the method still returns
	 * true.
	 */
	public boolean loadAffiliateProduct()
	{
		boolean result = true;
		
		try
		{ 
			String line;
			String data;
			URL url;
			HttpsURLConnection con;
			BufferedReader in;
			boolean iscomplete = false;
			
			while (!iscomplete)
			{	
				data = "";
				url = new URL(serverUrl("https://www.appvendor.example/websitecontroller/evprecorder_getaffiliateproduct.php"));
				con = (HttpsURLConnection) url.openConnection();
				con.setConnectTimeout(30000);
				in = new BufferedReader(new InputStreamReader(con.getInputStream())); 

				while ((line = in.readLine()) != null)
					data += line;

				in.close();
				
				if (data.equalsIgnoreCase("ERROR"))
					continue;
				
				// Pattern.quote is needed because '*' is a regex metacharacter. For example,
				// "a*@*@*b" splits into "a" and "b". Trailing empty fields are dropped by split.
				String [] split = data.split(Pattern.quote("*@*@*"));
				
				int count = 0;
				String videoid = split[count++];
				String title = split[count++];
				String videourl = split[count++];
				String imageid = split[count++];
				String imageurl = split[count++];
				String clickurl = split[count++];
				Bitmap bitmap;
				PixelFormat format;
				
				try
				{
					// decodeStream returns null for data it can't decode. getConfig then throws a
					// NullPointerException, which the inner catch logs.
					bitmap = BitmapFactory.decodeStream(new URL(imageurl).openStream());
					
					// RGB_565 and ARGB_4444 map to their matching formats. Every other config
					// falls back to ARGB8888.
					if (bitmap.getConfig() == Bitmap.Config.RGB_565)
						format = PixelFormat.RGB565;
					else if (bitmap.getConfig() == Bitmap.Config.ARGB_4444)
						format = PixelFormat.ARGB4444;
					else
						format = PixelFormat.ARGB8888;
					
					if (Assets.affiliateProduct == null)
						Assets.affiliateProduct = new Background();
					
					// The old image is disposed before the new one is set. The element always ends
					// hidden, whatever its earlier state.
					Assets.affiliateProduct.setVisible(true);
					Assets.affiliateProduct.dispose();
					Assets.affiliateProduct.setImage(new BitmapImage(bitmap, format));
					Assets.affiliateProduct.setName(title);
					Assets.affiliateProduct.setTag(clickurl);
					Assets.affiliateProduct.setVisible(false);
				}
				catch(Exception e)
				{
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}
				
				iscomplete = true;
			}

			lastSuccess = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			lastSuccess = false;
			result = false;
		}

		return result;
	}
	
	/**
	 * Expects twelve fields: three records of id, title, image URL and click URL. They fill
	 * ghostPicture1 to ghostPicture3 in order, each scaled to 400×300. Too few fields throw at the
	 * field reads, and the method returns false, but pictures already set keep their new images. A
	 * failed decode for one picture is logged, and the others are still attempted.
	 */
	public boolean loadGhostPictures()
	{
		boolean result = true;
		
		try
		{
			String line;
			String data = ""; 
			URL url = new URL(serverUrl("https://www.appvendor.example/websitecontroller/evprecorder_getghostpictures.php"));
			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
			con.setConnectTimeout(30000);

			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream())); 

			while ((line = in.readLine()) != null)
				data += line;

			in.close();
			String [] split = data.split(Pattern.quote("*@*@*"));
			int count = 0;
			String id = split[count++];
			String title = split[count++];
			String imageurl = split[count++];
			String clickurl = split[count++];

			// Starts as null so the recycle guards hold if the first download throws before any
			// assignment.
			Bitmap bitmap = null;
			PixelFormat format;

			try
			{
				bitmap = BitmapFactory.decodeStream(new URL(imageurl).openStream());

				if (bitmap.getConfig() == Bitmap.Config.RGB_565)
					format = PixelFormat.RGB565;
				else if (bitmap.getConfig() == Bitmap.Config.ARGB_4444)
					format = PixelFormat.ARGB4444;
				else
					format = PixelFormat.ARGB8888;

				if (Assets.ghostPicture1 == null)
					Assets.ghostPicture1 = new Label();

				Assets.ghostPicture1.setVisible(true);
				Assets.ghostPicture1.dispose();
				// The scaled bitmap is copied so that the BitmapImage owns a separate bitmap,
				// which lets the scaled one be recycled at once. The format comes from the
				// downloaded bitmap's config and is paired with the copy.
				Bitmap scaledbitmap = context.getGraphics().scaleBitmap(bitmap, 400, 300); 
				Assets.ghostPicture1.setImage(new BitmapImage(scaledbitmap.copy(scaledbitmap.getConfig(), scaledbitmap.isMutable()), format));
				scaledbitmap.recycle();
				Assets.ghostPicture1.setName(title);
				Assets.ghostPicture1.setTag(clickurl);
				Assets.ghostPicture1.setVisible(false);
			}
			catch(Exception e)
			{
				Log.e("Error", "Image ID: " + id + ", title: " + title + ", Image URL: " + imageurl);
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			
			// The next record's fields are read before the previous source bitmap is recycled.
			id = split[count++];
			title = split[count++];
			imageurl = split[count++];
			clickurl = split[count++];
			
			// The source bitmap is no longer needed here, because the label holds only the scaled
			// copy.
			if (bitmap != null)
				bitmap.recycle();

			try
			{
				bitmap = BitmapFactory.decodeStream(new URL(imageurl).openStream());
				
				if (bitmap.getConfig() == Bitmap.Config.RGB_565)
					format = PixelFormat.RGB565;
				else if (bitmap.getConfig() == Bitmap.Config.ARGB_4444)
					format = PixelFormat.ARGB4444;
				else
					format = PixelFormat.ARGB8888;
				
				if (Assets.ghostPicture2 == null)
					Assets.ghostPicture2 = new Label();
				
				Assets.ghostPicture2.setVisible(true);
				Assets.ghostPicture2.dispose();
				Bitmap scaledbitmap = context.getGraphics().scaleBitmap(bitmap, 400, 300); 
				Assets.ghostPicture2.setImage(new BitmapImage(scaledbitmap.copy(scaledbitmap.getConfig(), scaledbitmap.isMutable()), format));
				scaledbitmap.recycle();
				Assets.ghostPicture2.setName(title);
				Assets.ghostPicture2.setTag(clickurl);
				Assets.ghostPicture2.setVisible(false);
			}
			catch(Exception e)
			{
				Log.e("Error", "Image ID: " + id + ", title: " + title + ", Image URL: " + imageurl);
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

			id = split[count++];
			title = split[count++];
			imageurl = split[count++];
			clickurl = split[count++];
			
			if (bitmap != null)
				bitmap.recycle();
			
			try
			{
				bitmap = BitmapFactory.decodeStream(new URL(imageurl).openStream());
				
				if (bitmap.getConfig() == Bitmap.Config.RGB_565)
					format = PixelFormat.RGB565;
				else if (bitmap.getConfig() == Bitmap.Config.ARGB_4444)
					format = PixelFormat.ARGB4444;
				else
					format = PixelFormat.ARGB8888;
				
				if (Assets.ghostPicture3 == null)
					Assets.ghostPicture3 = new Label();
				
				Assets.ghostPicture3.setVisible(true);
				Assets.ghostPicture3.dispose();
				Bitmap scaledbitmap = context.getGraphics().scaleBitmap(bitmap, 400, 300); 
				Assets.ghostPicture3.setImage(new BitmapImage(scaledbitmap.copy(scaledbitmap.getConfig(), scaledbitmap.isMutable()), format));
				scaledbitmap.recycle();
				Assets.ghostPicture3.setName(title);
				Assets.ghostPicture3.setTag(clickurl);
				Assets.ghostPicture3.setVisible(false);
			}
			catch(Exception e)
			{
				Log.e("Error", "Image ID: " + id + ", title: " + title + ", Image URL: " + imageurl);
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			
			if (bitmap != null)
				bitmap.recycle();
			
			lastSuccess = true;
			result = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			lastSuccess = false;
			result = false;
		}

		return result;
	}
	
	/**
	 * Expects one record of id, title, image URL and click URL. Unlike the picture loaders, the
	 * decoded bitmap goes into the BitmapImage unscaled and is not recycled. result becomes true
	 * only after the fields have been parsed, so too few fields return false. A failed image
	 * decode is only logged and still returns true.
	 */
	public boolean loadGhostVideo()
	{
		boolean result = false;
		
		try
		{
			String line;
			String data = ""; 
			URL url = new URL(serverUrl("https://www.appvendor.example/websitecontroller/evprecorder_getghostvideo.php"));
			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
			con.setConnectTimeout(30000);

			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));

			while ((line = in.readLine()) != null)
				data += line;

			in.close();
			String [] split = data.split(Pattern.quote("*@*@*"));
			int count = 0;
			String videoid = split[count++];
			String videotitle = split[count++];
			String imageurl = split[count++];
			String clickurl = split[count++];

			Bitmap bitmap;
			PixelFormat format;

			try
			{
				bitmap = BitmapFactory.decodeStream(new URL(imageurl).openStream());

				if (bitmap.getConfig() == Bitmap.Config.RGB_565)
					format = PixelFormat.RGB565;
				else if (bitmap.getConfig() == Bitmap.Config.ARGB_4444)
					format = PixelFormat.ARGB4444;
				else
					format = PixelFormat.ARGB8888;

				if (Assets.ghostVideo == null)
					Assets.ghostVideo = new GhostVideo();

				Assets.ghostVideo.setVisible(true);
				Assets.ghostVideo.dispose();
				Assets.ghostVideo.setImage(new BitmapImage(bitmap, format));
				Assets.ghostVideo.setName(videotitle);
				Assets.ghostVideo.setTag(clickurl);
				Assets.ghostVideo.setVisible(false);
			}
			catch(Exception e)
			{
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

			lastSuccess = true;
			result = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			lastSuccess = false;
		}

		return result;
	}
	
	/**
	 * Records are separated by "$$$" and fields by "**", with four fields per record: name, text,
	 * date and font name. An empty body yields an empty list and returns true.
	 */
	public boolean loadNews()
	{
		try
		{
			String line;
			String data;
			URL url;
			HttpsURLConnection con;
			data = "";
			url = new URL(serverUrl("https://www.appvendor.example/websitecontroller/evprecorder_getnews.php"));
			con = (HttpsURLConnection) url.openConnection();
			con.setConnectTimeout(30000);
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream())); 
			
			ArrayList<TextInfo> newsItems = new ArrayList<TextInfo>();

			while ((line = in.readLine()) != null)
				data += line;
			
			in.close();
			
			// StringTokenizer treats its delimiter string as a set of single characters and merges
			// runs of them. Any '$' splits records, and any '*' splits fields. For example,
			// "A**B**C**D$$$E**F**G**H" gives two records. A '$' or '*' inside a field's text
			// would split that field, and tokens beyond the fourth are ignored.
			StringTokenizer recordTokens = new StringTokenizer(data, "$$$");
			String newsRecord;

			while(recordTokens.hasMoreTokens())
			{
				newsRecord = recordTokens.nextToken();
				StringTokenizer fieldTokens = new StringTokenizer(newsRecord, "**");
				String name;
				String text;
				String date;
				String fontname;
				
				name = fieldTokens.nextToken();
				text = fieldTokens.nextToken();
				date = fieldTokens.nextToken();
				fontname = fieldTokens.nextToken();
				
				TextInfo info = new TextInfo();
				info.setName(name);
				info.setText(text);
				info.setDate(date);
				info.setFontName(fontname);
				
				newsItems.add(info);
			}
			
			// The list is replaced only after every record has parsed. A record with fewer than
			// four tokens throws NoSuchElementException and keeps the previous Assets.newsItems.
			Assets.newsItems = newsItems;
			lastSuccess = true;
		}
		catch (Exception ex)
		{
			lastSuccess = false;
		}

		return lastSuccess;
	}
	
	/**
	 * Works like loadGhostPictures, but fills the Button fields ghostApp1 to ghostApp3, each
	 * scaled to 400×300 from one twelve-field response. Too few fields return false, and apps
	 * already updated keep their new images.
	 */
	public boolean loadGhostApps()
	{
		boolean result = true;
		
		try
		{
			String line;
			String data = ""; 
			URL url = new URL(serverUrl("https://www.appvendor.example/websitecontroller/evprecorder_getghostapps.php"));
			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
			con.setConnectTimeout(30000);

			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream())); 

			while ((line = in.readLine()) != null)
				data += line;

			in.close();
			String [] split = data.split(Pattern.quote("*@*@*"));
			int count = 0;
			String id = split[count++];
			String title = split[count++];
			String imageurl = split[count++];
			String clickurl = split[count++];

			Bitmap bitmap = null;
			PixelFormat format;

			try
			{
				bitmap = BitmapFactory.decodeStream(new URL(imageurl).openStream());

				if (bitmap.getConfig() == Bitmap.Config.RGB_565)
					format = PixelFormat.RGB565;
				else if (bitmap.getConfig() == Bitmap.Config.ARGB_4444)
					format = PixelFormat.ARGB4444;
				else
					format = PixelFormat.ARGB8888;

				if (Assets.ghostApp1 == null)
					Assets.ghostApp1 = new app.game.Button();

				Assets.ghostApp1.setVisible(true);
				Assets.ghostApp1.dispose();
				Bitmap scaledbitmap = context.getGraphics().scaleBitmap(bitmap, 400, 300); 
				Assets.ghostApp1.setImage(new BitmapImage(scaledbitmap.copy(scaledbitmap.getConfig(), scaledbitmap.isMutable()), format));
				scaledbitmap.recycle();
				Assets.ghostApp1.setName(title);
				Assets.ghostApp1.setTag(clickurl);
				Assets.ghostApp1.setVisible(false);
			}
			catch(Exception e)
			{
				Log.e("Error", "Image ID: " + id + ", title: " + title + ", Image URL: " + imageurl);
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

			id = split[count++];
			title = split[count++];
			imageurl = split[count++];
			clickurl = split[count++];

			if (bitmap != null)
				bitmap.recycle();
			

			try
			{
				bitmap = BitmapFactory.decodeStream(new URL(imageurl).openStream());

				if (bitmap.getConfig() == Bitmap.Config.RGB_565)
					format = PixelFormat.RGB565;
				else if (bitmap.getConfig() == Bitmap.Config.ARGB_4444)
					format = PixelFormat.ARGB4444;
				else
					format = PixelFormat.ARGB8888;

				if (Assets.ghostApp2 == null)
					Assets.ghostApp2 = new Button();

				Assets.ghostApp2.setVisible(true);
				Assets.ghostApp2.dispose();
				Bitmap scaledbitmap = context.getGraphics().scaleBitmap(bitmap, 400, 300); 
				Assets.ghostApp2.setImage(new BitmapImage(scaledbitmap.copy(scaledbitmap.getConfig(), scaledbitmap.isMutable()), format));
				scaledbitmap.recycle();
				Assets.ghostApp2.setName(title);
				Assets.ghostApp2.setTag(clickurl);
				Assets.ghostApp2.setVisible(false);
			}
			catch(Exception e)
			{
				Log.e("Error", "Image ID: " + id + ", title: " + title + ", Image URL: " + imageurl);
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

			id = split[count++];
			title = split[count++];
			imageurl = split[count++];
			clickurl = split[count++];
			
			if (bitmap != null)
				bitmap.recycle();
			
			try
			{
				bitmap = BitmapFactory.decodeStream(new URL(imageurl).openStream());

				if (bitmap.getConfig() == Bitmap.Config.RGB_565)
					format = PixelFormat.RGB565;
				else if (bitmap.getConfig() == Bitmap.Config.ARGB_4444)
					format = PixelFormat.ARGB4444;
				else
					format = PixelFormat.ARGB8888;

				if (Assets.ghostApp3 == null)
					Assets.ghostApp3 = new Button();

				Assets.ghostApp3.setVisible(true);
				Assets.ghostApp3.dispose();
				Bitmap scaledbitmap = context.getGraphics().scaleBitmap(bitmap, 400, 300); 
				Assets.ghostApp3.setImage(new BitmapImage(scaledbitmap.copy(scaledbitmap.getConfig(), scaledbitmap.isMutable()), format));
				scaledbitmap.recycle();
				Assets.ghostApp3.setName(title);
				Assets.ghostApp3.setTag(clickurl);
				Assets.ghostApp3.setVisible(false);
			}
			catch(Exception e)
			{
				Log.e("Error", "Image ID: " + id + ", title: " + title + ", Image URL: " + imageurl);
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			
			if (bitmap != null)
				bitmap.recycle();
			
			lastSuccess = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			lastSuccess = false;
			result = false;
		}

		return result;
	}

	public void logEvent(String category, String action, String label, String value, String client)
	{
	}

	/**
	 * Any body other than "n", ignoring case, counts as enabled, and that includes an empty body.
	 * The result is stored in the settings of the passed context. When the request fails, the
	 * settings are left as they were and the method returns false.
	 */
	public boolean connectTo(BaseActivity context)
	{
		boolean result = false;

		try
		{
			String line;
			String data = ""; 
			URL url = new URL(serverUrl("https://www.appvendor.example/websitecontroller/appcheck.php" + "?app=evprecorder"));
			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
			con.setConnectTimeout(30000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

			while ((line = reader.readLine()) != null)
				data += line;

			reader.close();

			if (data.equalsIgnoreCase("n") == true)
				result = false;
			else
				result = true;

			context.getSettings().setEnabledFlag(result);
			lastSuccess = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			lastSuccess = false;
			result = false;
		}

		return result;
	}
	
	public boolean isNetworkAvailable() 
	{
		boolean result;
		// Checks only the local network state and sends nothing over the network.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
		boolean isWiFiConnected = false;
		boolean isMobileConnected = false;

		for (NetworkInfo ni : networkInfo)
		{
			// Only networks whose type name is WIFI or MOBILE count. A connected network of any
			// other type still gives false.
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
			{
				if (ni.isConnected())
					isWiFiConnected = true;
			}

			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
			{
				if (ni.isConnected())
					isMobileConnected = true;
			}
		}

		if (!isWiFiConnected && !isMobileConnected)
			result = false;
		else
			result = true;

		return result;
	}

	/**
	 * After the local check passes, opens the tutorial-link endpoint. getInputStream sends the
	 * request and throws on a 400-or-higher status. The body is never read. lastSuccess is set to
	 * the final result, which is also false when no network was found.
	 */
	public boolean checkInternetConnection() 
	{
		boolean result = isNetworkAvailable();

		if (result)
		{
			try
			{
				URL url = new URL(serverUrl("https://www.appvendor.example/getevprecordertutorialvideolink.php")); 
				HttpsURLConnection urlc = (HttpsURLConnection) url.openConnection();
				urlc.setConnectTimeout(30000);

				BufferedReader in = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
				in.close();
			} 
			catch (Exception ex)
			{
				ex.printStackTrace();
				result = false;
			}
		}

		lastSuccess = result;
		return result;
	}

}
