/*
 * Keeps page files in the app's private files folder and turns a kept plist back into a Screen.
 * Reading home.plist has side effects: it loads the app-wide settings into Screen and records the
 * app version. Those values are current only after home.plist has been read.
 */
package com.quamelia.storage;

import android.content.Context;
import android.util.Log;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.quamelia.entity.Screen;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class FileHandler {

    private static final String TAG = "FileHandler";
    private final Context context;

    public FileHandler(Context context) {
        this.context = context;
    }

    public boolean fileExists(String fileName) {
        return new File(context.getFilesDir(), fileName).exists();
    }

    public void saveFile(String fileName, String data) {
        // MODE_PRIVATE replaces any earlier file of the same name. Errors are logged and
        // swallowed, so callers never learn that a save failed.
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "Could not keep " + fileName, e);
        }
    }

    public Screen getScreen(String fileName) {
        // A missing file gives null without a log entry. A file that fails to parse, or whose root
        // is not a dictionary, is logged and also gives null.
        if (!fileExists(fileName))
            return null;
        try {
            NSDictionary dictionary = (NSDictionary) PropertyListParser.parse(new File(context.getFilesDir(), fileName));
            if (fileName.equals("home.plist")) {
                Screen.setSettings(dictionary);
                // A home.plist without appVersion resets the stored version to 0.
                new AppPreferences(context).setAppVersion(dictionary.containsKey("appVersion") ? dictionary.get("appVersion").toString() : "0");
            }
            return new Screen(dictionary);
        } catch (Exception e) {
            Log.e(TAG, "Could not read " + fileName, e);
            return null;
        }
    }
}
