/*
 * Turns one parsed plist dictionary into a screen: its name, two image names, and the
 * ScreenElements built from the elements array. The static fields hold app-wide settings from
 * home.plist; all screens share them, and they stay null until setSettings runs. getText is the
 * reader that ScreenElement also uses.
 */
package com.quamelia.entity;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.List;

public class Screen {

    private static String loginPage;
    private static String appType;
    private static String loginUrl;
    private static String incorrectText = "";

    private final String name;
    private final String image2;
    private final String image3;
    private final List<ScreenElement> screenElements = new ArrayList<>();

    public Screen(NSDictionary dictionary) {
        name = getText(dictionary, "name");
        image2 = getText(dictionary, "image2");
        image3 = getText(dictionary, "image3");
        // A missing elements key leaves the list empty. A value that is not an array, or an entry
        // that is not a dictionary, throws ClassCastException.
        NSArray elements = (NSArray) dictionary.get("elements");
        if (elements != null) {
            for (NSObject element : elements.getArray())
                screenElements.add(new ScreenElement((NSDictionary) element));
        }
    }

    // The settings that home.plist carries for the whole app
    public static void setSettings(NSDictionary home) {
        loginPage = getText(home, "loginPage");
        appType = getText(home, "appType");
        loginUrl = getText(home, "loginUrl");
        // Only incorrectText keeps a non-null value when its key is absent; the other three become
        // null.
        incorrectText = home.containsKey("incorrectText") ? getText(home, "incorrectText") : "";
    }

    static String getText(NSDictionary dictionary, String key) {
        NSObject value = dictionary.get(key);
        // Any plist value becomes a string through toString, and a missing key gives null instead
        // of throwing.
        return value == null ? null : value.toString();
    }

    public String getName() {
        return name;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }

    public List<ScreenElement> getScreenElements() {
        // The live list is returned, so callers share it with this screen.
        return screenElements;
    }

    public static String getLoginPage() {
        return loginPage;
    }

    public static String getAppType() {
        return appType;
    }

    public static String getLoginUrl() {
        return loginUrl;
    }

    public static String getIncorrectText() {
        return incorrectText;
    }
}
