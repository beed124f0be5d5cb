/*
 * Builds the list of installed themes from numbered folders under the themes directory, and
 * switches the shared Assets images between the bundled defaults and the selected theme's files.
 * The host activity is kept in a static field set by the constructor, so an instance must be
 * created before the static loadThemes or loadBitmap is called. loadThemes rebuilds the static
 * themes list with the built-in default at index 0, which is why the update and verify loops start
 * at 1. Those loops download or delete theme folders, then reload the list and the current theme's
 * images.
 */
package app.billing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import app.core.BaseActivity;
import app.core.BitmapImage;
import app.game.Assets;
import app.game.Tile;
import app.render.Graphics;
import app.render.Graphics.PixelFormat;
import app.render.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

// Class to manage themes and theme bitmaps
public class ThemeManager {
    
    /**
     * Static so the static loading methods can reach settings; each new instance overwrites it.
     */
    private static BaseActivity host;
    
    static public ArrayList<Tile> themes = new ArrayList<Tile>();
    
    public ThemeManager(BaseActivity host){
        
        this.host = host;
    }
    /**
     * Clears and rebuilds the list on every call, so repeated calls do not duplicate entries.
     */
    public static void loadThemes(){
        
        themes.clear();
        
        File targetdir = new File(host.getSettings().appThemesDir);
        
        File[] targetfiles = targetdir.listFiles();
        
        if(targetfiles != null && targetfiles.length > 0) {
            
            for (File file : targetfiles) {
                if (file.isDirectory()) {
                    try {
                        // A folder whose name is not an integer throws here and is skipped by the
                        // catch below, as is any folder whose color or thumbnail fails to load.
                        int themeId = Integer.parseInt(file.getName());
                        // Fallback color kept when settings.ini is missing or has only one token.
                        int themeColor = -16777216;
                        String themeName = "";
                        
                        String themeData = host.getSettings().readTextFile(host.getSettings().appThemesDir + File.separator + file.getName(), "settings.ini");
                        if(themeData != null){
                            // StringTokenizer treats each '*' as a delimiter and merges runs of
                            // them, so "Ocean**#0000FF" yields the name "Ocean" and the color
                            // string "#0000FF" for Color.parseColor.
                            StringTokenizer tokens = new StringTokenizer(themeData, "**");
                            if (tokens.hasMoreElements()) {
                                themeName = tokens.nextElement().toString();
                            }
                            if (tokens.hasMoreElements()) {
                                themeColor = Color.parseColor(tokens.nextElement().toString());                                
                            }
                        }

                        Image themeThumbnail = loadBitmap(file.getName(), "thumbnail.png", PixelFormat.RGB565);
                        Tile theme = new Tile(themeId, themeName, themeThumbnail, themeColor);
                        themes.add(theme);
                        
                    } catch (Exception ex) {
                    }
                }
            }
        }
        
        // Appended last and then moved to the front by the reverse, so index 0 is always the
        // default theme with id 0, followed by the folder themes in reverse listing order.
        Tile defaultTheme = new Tile (0, "Default", Assets.defaultThumbnail, -16777216);
        themes.add(defaultTheme);
        
        Collections.reverse(themes);
    }
    /**
     * The requested format picks a preferred config, but the format wrapped in the result is
     * derived from the config of the bitmap actually decoded.
     */
    public static Image loadBitmap(String folderName, String fileName, Graphics.PixelFormat format) {
        
        Bitmap.Config config = null;
        
        if (format == PixelFormat.RGB565) {
            
            config = Bitmap.Config.RGB_565;
        } else if (format == PixelFormat.ARGB4444) {
            
            config = Bitmap.Config.ARGB_4444;
        } else {
            
            config = Bitmap.Config.ARGB_8888;
        }
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = null;
        options.inPreferredConfig = config;
        // Path is themes directory / folder / file, with folderName being the theme id as text.
        String filePath = host.getSettings().appThemesDir + File.separator + folderName + File.separator + fileName;
        File file = new File(filePath);
        if (file.exists()) {
            
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
            
            bitmap = null;
        }
        
        if (bitmap.getConfig() == Bitmap.Config.RGB_565)
            format = PixelFormat.RGB565;
        else if (bitmap.getConfig() == Bitmap.Config.ARGB_4444)
            format = PixelFormat.ARGB4444;
        else
            format = PixelFormat.ARGB8888;
        
        return new BitmapImage(bitmap, format);
    }
    
    /**
     * Downloads every installed non-default theme again by id and marks it seen, then refreshes
     * the current images and saves settings; always returns true.
     */
    public boolean applyUpdates(){
        
        loadThemes();
        
        for(int i=1; i<themes.size(); i++){
            
            Tile theme = themes.get(i);
            host.getServerClient()
                    .downloadTheme(theme.getId());
            host.getSettings().markSeen(theme);
        }
        loadCurrentThemeImages();
        host.getSettings().saveSettings();
        return true;
    }
    /**
     * Deletes the folder of every non-default theme that settings has not marked as seen, then
     * rescans so deleted themes leave the list before the current images reload; always returns
     * true.
     */
    public boolean verifyThemes(){
        
        loadThemes();
        boolean exists;
        for(int i=1; i<themes.size(); i++){
            
            Tile theme = themes.get(i);
            exists = host.getSettings().hasSeen(theme.getId());
            Log.d("THEMESETCHECK", "Theme Number: " + theme.getId() + ", Exists: " + exists);
            if(exists == false) {
                Log.d("THEMESETCHECK", "DELETING Theme Number: " + theme.getId() + ", Exists: " + exists);
                String filename = host.getSettings().appThemesDir + File.separator + theme.getId();
                host.getSettings().deleteDirectory(filename);
            }
        }
        loadThemes();
        loadCurrentThemeImages();
        return true;
    }
    /**
     * Scans the list including index 0, so id 0 matches once loadThemes has run.
     */
    public boolean themeExists(int themeId){
        
        for(int i=0; i<themes.size(); i++){
            
            Tile localTheme = themes.get(i);
            if(localTheme.getId() == themeId)
                return true;
        }
        return false;
    }
    /**
     * Loads the bundled images through the graphics layer rather than from the themes directory
     * and resets the divider color to the fallback value.
     */
    public void loadDefaultImages(){
        
        Graphics graphics = host.getGraphics();
        Assets.background = graphics.loadImage("background.png", Graphics.PixelFormat.RGB565);
        Assets.homeMain1 = graphics.loadImage("homemain1.png", Graphics.PixelFormat.RGB565);
        Assets.homeMain2 = graphics.loadImage("homemain2.png", Graphics.PixelFormat.RGB565);
        Assets.home1 = graphics.loadImage("home1.png", Graphics.PixelFormat.RGB565);
        Assets.home2 = graphics.loadImage("home2.png", Graphics.PixelFormat.RGB565);
        Assets.analyser1 = graphics.loadImage("analyser1.png", PixelFormat.RGB565);
        Assets.analyser2 = graphics.loadImage("analyser2.png", PixelFormat.RGB565);
        Assets.fileManager1 = graphics.loadImage("filemanager1.png", Graphics.PixelFormat.RGB565);
        Assets.fileManager2 = graphics.loadImage("filemanager2.png", Graphics.PixelFormat.RGB565);
        Assets.settings1 = graphics.loadImage("settings1.png", Graphics.PixelFormat.RGB565);
        Assets.settings2 = graphics.loadImage("settings2.png", Graphics.PixelFormat.RGB565);
        Assets.about1 = graphics.loadImage("about1.png", PixelFormat.RGB565);
        Assets.about2 = graphics.loadImage("about2.png", PixelFormat.RGB565);
        Assets.thumbnail = graphics.loadImage("defaultmetallic.png", Graphics.PixelFormat.RGB565);
        Assets.dividerColor = -16777216;
    }
    /**
     * Theme id 0 selects the defaults. Any other id loads every image from the folder named after
     * that id; an exception from any file replaces all of them with the defaults, including ones
     * already assigned in this call.
     */
    public void loadCurrentThemeImages(){

        if(host.getSettings().getThemeId() != 0) {
            try {
                Assets.background = loadBitmap(host.getSettings().getThemeId() + "", "background.png", PixelFormat.RGB565);
                Assets.homeMain1 = loadBitmap(host.getSettings().getThemeId() + "", "homemain1.png", PixelFormat.RGB565);
                Assets.homeMain2 = loadBitmap(host.getSettings().getThemeId() + "", "homemain2.png", PixelFormat.RGB565);
                Assets.home1 = loadBitmap(host.getSettings().getThemeId() + "", "home1.png", PixelFormat.RGB565);
                Assets.home2 = loadBitmap(host.getSettings().getThemeId() + "", "home2.png", PixelFormat.RGB565);
                Assets.analyser1 = loadBitmap(host.getSettings().getThemeId() + "", "analyser1.png", PixelFormat.RGB565);
                Assets.analyser2 = loadBitmap(host.getSettings().getThemeId() + "", "analyser2.png", PixelFormat.RGB565);
                Assets.fileManager1 = loadBitmap(host.getSettings().getThemeId() + "", "filemanager1.png", PixelFormat.RGB565);
                Assets.fileManager2 = loadBitmap(host.getSettings().getThemeId() + "", "filemanager2.png", PixelFormat.RGB565);
                Assets.settings1 = loadBitmap(host.getSettings().getThemeId() + "", "settings1.png", PixelFormat.RGB565);
                Assets.settings2 = loadBitmap(host.getSettings().getThemeId() + "", "settings2.png", PixelFormat.RGB565);
                Assets.about1 = loadBitmap(host.getSettings().getThemeId() + "", "about1.png", PixelFormat.RGB565);
                Assets.about2 = loadBitmap(host.getSettings().getThemeId() + "", "about2.png", PixelFormat.RGB565);
                Assets.thumbnail = loadBitmap(host.getSettings().getThemeId() + "", "thumbnail.png", PixelFormat.RGB565);
                Assets.dividerColor = getCurrentThemeColor();
            } catch(Exception ex){
                
                loadDefaultImages();
            }
        }
        else{
            
            loadDefaultImages();
        }
    }
    /**
     * Looks the current theme id up in the loaded list and returns the fallback color when it is
     * absent, e.g. if the list has not been loaded yet.
     */
    public int getCurrentThemeColor(){
        
        for(int i=0; i<themes.size(); i++){
            
            Tile theme = themes.get(i);
            if(theme.getId() == host.getSettings().getThemeId())
                return theme.getColor();
        }
        return -16777216;
    }
    public boolean archiveThemes(){
        
        return host.getSettings().archiveThemes();        
    }
}
