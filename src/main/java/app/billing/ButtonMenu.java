package app.billing;

import java.util.ArrayList;
import java.util.List;

import app.core.BaseActivity;
import app.game.Assets;
import app.game.Frame;
import app.render.Graphics;
import app.render.Image;

/**
 * The navigation tab bar across the top of every main screen: Home, Recorder, Analyser, File
 * manager, Settings and About, left to right. Each tab is a Frame whose getScreenId() is the id of the
 * screen it opens (1 Recorder, 2 Analyser, 3 File manager, 4 Settings, 5 About, 6 Home), whose
 * getType() is 0 (a navigation button) and which shows its second theme image while
 * selected. Screens hit-test the tabs themselves.
 */
public class ButtonMenu {
    private static final int[] SCREEN_IDS = {6, 1, 2, 3, 4, 5};
    private static final String[] NAMES = {"homeMain", "home", "analyser", "fileManager", "settings", "about"};

    private BaseActivity activity;
    private List<Frame> frames = new ArrayList<Frame>();

    public ButtonMenu(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Builds the tabs from the current theme's images, each centred in an equal share of the
     * screen width. It must run after the theme images are loaded and again after they change;
     * the new tabs are all unselected.
     */
    public void reloadButtons() {
        Image[][] images = {
                {Assets.homeMain1, Assets.homeMain2},
                {Assets.home1, Assets.home2},
                {Assets.analyser1, Assets.analyser2},
                {Assets.fileManager1, Assets.fileManager2},
                {Assets.settings1, Assets.settings2},
                {Assets.about1, Assets.about2}};
        int slotWidth = activity.getGraphics().getWidth() / SCREEN_IDS.length;
        List<Frame> tabs = new ArrayList<Frame>();
        for (int i = 0; i < SCREEN_IDS.length; i++) {
            int x = i * slotWidth + (slotWidth - images[i][0].getWidth()) / 2;
            tabs.add(new Frame(SCREEN_IDS[i], images[i][0], images[i][1], 0, NAMES[i], x, 0, false));
        }
        frames = tabs;
    }

    /**
     * Selects the tab that opens the given screen and deselects the others.
     */
    public void setActiveButton(int screenId) {
        for (Frame frame : frames) {
            frame.setSelected(frame.getScreenId() == screenId);
        }
    }

    public void draw() {
        Graphics g = activity.getGraphics();
        for (Frame frame : frames) {
            g.drawImage(frame.getImage(), frame.getOffsetX(), frame.getOffsetY());
        }
    }

    public int getCount() {
        return frames.size();
    }

    public Frame getFrame(int i) {
        return frames.get(i);
    }
}
