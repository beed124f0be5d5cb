/*
 * Keeps the context, its asset manager and the external storage root path, computed once with a
 * trailing separator so file names can be appended directly.
 */
package app.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import app.render.StorageSystem;

import java.io.File;

public class StorageHelper implements StorageSystem {
    Context context;
    AssetManager assets;
    String storagePath;

    public StorageHelper(Context context) {
        this.context = context;
        this.assets = context.getAssets();
        this.storagePath =
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
