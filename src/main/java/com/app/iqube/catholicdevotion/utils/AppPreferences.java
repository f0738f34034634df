/*
 * Stores the app's session and settings in one private SharedPreferences file named by
 * Constants.PREFS: device id, signed-in user and auth, subscription type, font scale, first-run
 * flag and a set of saved notifier strings. User and auth are kept as Gson JSON strings made and
 * read through AppUtils. Each writer opens an editor, puts one or two values and calls commit(),
 * which writes synchronously on the calling thread before it returns. The logged-in state is a
 * separate boolean that saveUser sets and logout clears, so it can be read without decoding the
 * user.
 */
package com.app.iqube.catholicdevotion.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.iqube.catholicdevotion.activities.CatholicApp;
import com.app.iqube.catholicdevotion.entities.Auth;
import com.app.iqube.catholicdevotion.entities.User;

import java.util.Set;

public class AppPreferences {

    Context context;

    SharedPreferences prefs;

    /**
     * Uses the given context both to open the preference file and as the stored context.
     */
    public AppPreferences(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Falls back to the application context from CatholicApp, so it can be built where no Context
     * is at hand.
     */
    public AppPreferences() {
        prefs = CatholicApp.getAppContext().
                getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        this.context = CatholicApp.getAppContext();
    }

    public void setDeviceID(String deviceID){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constants.PREFS_DEVICE_ID, deviceID);
        editor.commit();
    }

    /**
     * Returns null until setDeviceID has been called.
     */
    public String getDeviceID(){
        String deviceID = prefs.getString(Constants.PREFS_DEVICE_ID, null);
        return deviceID;
    }

    /**
     * Writes the user JSON and the logged-in flag in one commit, so both change together.
     */
    public void saveUser(User user) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(Constants.PREFS_USER, AppUtils.userToString(user));

        editor.putBoolean(Constants.PREFS_IS_LOGGED_IN, true);

        editor.commit();
    }

    /**
     * The single char is stored as a one-character string; getSubType returns null when none was
     * saved or after clearSubSavedPrefs.
     */
    public void saveSubType(char subType){
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(Constants.SUB_TYPE, String.valueOf(subType));

        editor.commit();
    }


    public String getSubType(){
        return prefs.getString(Constants.SUB_TYPE, null);
    }

    public void clearSubSavedPrefs(){
        SharedPreferences.Editor editor = prefs.edit();

        // Putting null through SharedPreferences.Editor removes the key, so getSubType falls back
        // to its null default.
        editor.putString(Constants.SUB_TYPE, null);

        editor.commit();
    }

    public void saveAuthDetails(Auth auth) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(Constants.PREFS_AUTH, AppUtils.authToString(auth));
        editor.commit();
    }

    public Auth getAuthDetails() {
        // With no stored auth, null goes to authFromString, and Gson returns null for null input.
        return AppUtils.authFromString(prefs.getString(Constants.PREFS_AUTH, null));
    }

    public void clearAuthPrefs(){
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(Constants.PREFS_AUTH, null);

        editor.commit();
    }

    public float getFontScale(){
        // Returns 1.0 when no scale was saved, meaning unscaled text.
        float scaleFactor = prefs.getFloat(Constants.PREFS_FONTSIZE, 1.0F);
        return scaleFactor;
    }

    public void setFontScale(float scaleFactor){

        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(Constants.PREFS_FONTSIZE, scaleFactor);
        editor.commit();
    }

    public User getUser() {
        return AppUtils.userFromString(prefs.getString(Constants.PREFS_USER, null));
    }


    public void clearUser() {
        SharedPreferences.Editor editor = prefs.edit();
        // Stores an empty string rather than removing the key, and leaves the logged-in flag as it
        // is.
        editor.putString(Constants.PREFS_USER, "");
        editor.commit();
    }


    public void logout() {
        SharedPreferences.Editor editor = prefs.edit();

        // Removes the user key and clears the flag in the same commit, unlike clearUser.
        editor.putString(Constants.PREFS_USER, null);

        editor.putBoolean(Constants.PREFS_IS_LOGGED_IN, false);

        editor.commit();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean(Constants.PREFS_IS_LOGGED_IN, false);
    }

    public boolean isFirstTime() {
        // Reports true until deactivateFirstTime writes false.
        return prefs.getBoolean(Constants.FIRST_TIME_LOG, true);
    }

    public void deactivateFirstTime() {

        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(Constants.FIRST_TIME_LOG, false);

        editor.commit();

    }

    public void setNotifList(Set<String> notifList){
        SharedPreferences.Editor editor = prefs.edit();

        editor.putStringSet(Constants.PREFS_SAVED_NOTIFIERS, notifList);

        editor.commit();
    }

    public Set<String> getNotifList(){
        // Returns null when nothing was saved or after clearNotifList.
        return prefs.getStringSet(Constants.PREFS_SAVED_NOTIFIERS, null);
    }

    public void clearNotifList(){
        SharedPreferences.Editor editor = prefs.edit();

        editor.putStringSet(Constants.PREFS_SAVED_NOTIFIERS, null);

        editor.commit();
    }

}
