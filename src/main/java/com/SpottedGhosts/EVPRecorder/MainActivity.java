package com.SpottedGhosts.EVPRecorder;

import app.core.BaseActivity;
import app.game.Board;
import app.screen.LoadingScreen;

/**
 * The launcher: the app starts on the loading screen.
 */
public class MainActivity extends BaseActivity {
    @Override
    protected Board createScreen() {
        return new LoadingScreen(this);
    }
}
