/*
 * Wraps one private SharedPreferences file holding setup state, the app version, login details,
 * security level, push registration id, a device id, session id and member number. Every instance
 * opens the same file, so the short-lived instances callers create all see the same values. Writes
 * use apply: a later read sees them at once while the disk write happens in the background.
 */
package com.quamelia.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppPreferences {

    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean isSetupDone() {
        return preferences.getBoolean("setupDone", false);
    }

    public void setSetupDone(boolean setupDone) {
        preferences.edit().putBoolean("setupDone", setupDone).apply();
    }

    public String getAppVersion() {
        // Reads 0 until a home.plist has been read and its version recorded.
        return preferences.getString("appVersion", "0");
    }

    public void setAppVersion(String appVersion) {
        put("appVersion", appVersion);
    }

    public String getUsername() {
        return preferences.getString("username", null);
    }

    public String getPassword() {
        return preferences.getString("password", null);
    }

    public void updateUsernamePassword(String username, String password) {
        preferences.edit().putString("username", username).putString("password", password).apply();
    }

    public void removeLoginCredential() {
        // Clears both keys together, so isCredentialAvailable becomes false.
        preferences.edit().remove("username").remove("password").apply();
    }

    public String getSecurityLevel() {
        return preferences.getString("securityLevel", null);
    }

    public void setSecurityLevel(String securityLevel) {
        put("securityLevel", securityLevel);
    }

    public String getRegId() {
        return preferences.getString("regId", "");
    }

    public void setRegId(String regId) {
        put("regId", regId);
    }

    /**
     * Checks only that the key exists, not what it holds, so any stored value counts as
     * registered.
     */
    public boolean isDeviceRegistered() {
        return preferences.contains("regId");
    }

    public String getDeviceId() {
        // Made on the first request and reused after that, so the id stays fixed until app data is
        // cleared. Because apply updates memory at once, the next line already reads it.
        if (!preferences.contains("deviceId"))
            put("deviceId", UUID.randomUUID().toString());
        return preferences.getString("deviceId", null);
    }

    public void setSID(String sid) {
        put("sid", sid);
    }

    public String getMemberNumber() {
        return preferences.getString("memberNumber", null);
    }

    public void setMemberNumber(String memberNumber) {
        put("memberNumber", memberNumber);
    }
}
