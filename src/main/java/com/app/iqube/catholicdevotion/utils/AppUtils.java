/*
 * Gathers static helpers and a few instance methods used for subscription and trial checks. Most
 * of it round-trips app entities (prayers, readings, orders, auth, users) to and from JSON with a
 * fresh Gson on each call; AppPreferences stores users and auth through these. The date helpers
 * turn stored strings into Dates: isUserActive compares an expiry day with a timestamp,
 * printDateDifference counts whole days from a user's created time to a calendar day, and
 * dateDiffWithMtn compares a date read from an app-private file with a timestamp. The instance
 * fields carry state between the instance methods of one object.
 */
package com.app.iqube.catholicdevotion.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.iqube.catholicdevotion.activities.CatholicApp;
import com.app.iqube.catholicdevotion.entities.Auth;
import com.app.iqube.catholicdevotion.entities.DailyReading;
import com.app.iqube.catholicdevotion.entities.EveningPrayer;
import com.app.iqube.catholicdevotion.entities.MiddayPrayer;
import com.app.iqube.catholicdevotion.entities.MorningPrayer;
import com.app.iqube.catholicdevotion.entities.NightPrayer;
import com.app.iqube.catholicdevotion.entities.Order;
import com.app.iqube.catholicdevotion.entities.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

public class AppUtils {



    /**
     * Filled from a fresh AppPreferences on each free-trial call.
     */
    AppPreferences prefs;

    /**
     * thisDate is written by getStringToDateOne and getStringToDateTwo, so a failed parse on the
     * same object returns the last successful result.
     */
    Date thisDate, current, created;

    User user;



    /**
     * True for both null and empty, so callers need one check.
     */
    public static boolean isEmpty(Collection<?> list){
        return list == null || list.isEmpty();
    }


    /**
     * A null user is inactive. Example: an expiry string parses to local midnight at the start of
     * that day, so a systemDate any time later that same day is past it and the user is inactive.
     * A null expiry gives 0 and a bad one gives -1, so every positive systemDate is then inactive.
     */
    public static boolean isUserActive(User user, long systemDate){
        boolean isActive = false;

        if (user == null){
            Logger.d(" user id not active");
            isActive =  false;
        }else {
            /*-----------------------------------------------------------------------//
                                    // user still active
            //-----------------------------------------------------------------------*/
            long expireDate = longFromExpiryDate(user.getExpiryDate());
            if (systemDate <= expireDate){
                isActive =  true;
            }
        }

        return isActive;
    }


    /**
     * Returns epoch millis at local midnight for a "yyyy-MM-dd" string, 0 for null and -1 when
     * parsing fails; SimpleDateFormat is lenient by default, so out-of-range fields such as month
     * 13 roll over rather than fail.
     */
    public static long longFromExpiryDate(String dateStr){
        if (dateStr == null){
            return 0L;
        }else {

            Logger.d(dateStr + " dateStr from longFromExpiry");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            try {

                Date d = sdf.parse(dateStr);
                return d.getTime();

            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }

        }
    }

    /*---------------------------------------------//
                Conversion to strings and from strings
     //---------------------------------------------*/

    public static String bookmarksToString(ArrayList<Object>bookmarksList){
        // The list helpers swallow any Gson exception silently and return null, so callers must
        // handle null.
        String json = null;
        Gson gson = new Gson();
        try {
            json = gson.toJson(bookmarksList);
        }catch (Exception e){
        }
        return json;
    }

    public static List<Object> bookmarksFromString(String sBookmarks){
        List<Object> list = null;
        Gson gson = new Gson();
        try {
            // The TypeToken keeps the generic element type that erasure would drop; with Object as
            // the element, Gson yields maps, lists, strings, doubles and booleans rather than app
            // entities.
            list = gson.fromJson(sBookmarks, new TypeToken<List<Object>>(){}.getType());
        }catch (Exception e){

        }
        return list;
    }

    //masses

    public static String massesToString(ArrayList<DailyReading>  objects){
        String json = null;
        Gson gson = new Gson();

        try {
            json = gson.toJson(objects);
        }catch (Exception e){}

        return json;
    }

    public static List<DailyReading> massesFromString(String sObjects){
        List<DailyReading> list = null;
        Gson gson = new Gson();
        try {
            list = gson.fromJson(sObjects, new TypeToken<List<DailyReading>>(){}.getType());
        }catch (Exception e){}
        return list;
    }

    /**
     * The single-object toString helpers do not catch exceptions, unlike the list ones, so a Gson
     * failure reaches the caller.
     */
    public static String  massToString(DailyReading obj){
        String  json = null;
        Gson gson = new Gson();
        json = gson.toJson(obj, DailyReading.class);
        return json;
    }

    /**
     * Returns null both for null input and when parsing fails, the latter after printing the stack
     * trace.
     */
    public static DailyReading  massFromString(String sObj){
        DailyReading  obj = null;
        Gson gson = new Gson();
        try {
            obj = gson.fromJson(sObj, DailyReading.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return obj;
    }


    // midday prayers

    public static String middayPrayersToString(ArrayList<MiddayPrayer> objects){
        String json = null;
        Gson gson = new Gson();

        try {
            json = gson.toJson(objects);
        }catch (Exception e){}

        return json;
    }

    public static List<MiddayPrayer> middayPrayersFromString(String sObjects){
        List<MiddayPrayer> list = null;
        Gson gson = new Gson();
        try {
            list = gson.fromJson(sObjects, new TypeToken<List<MiddayPrayer>>(){}.getType());
        }catch (Exception e){}
        return list;
    }

    public static String  middayPrayerToString(MiddayPrayer obj){
        String  json = null;
        Gson gson = new Gson();
        json = gson.toJson(obj, MiddayPrayer.class);
        return json;
    }

    public static MiddayPrayer  middayPrayerFromString(String sObj){
        MiddayPrayer  obj = null;
        Gson gson = new Gson();
        try {
            obj = gson.fromJson(sObj, MiddayPrayer.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return obj;
    }

    //Evening prayers


    public static String eveningPrayersToString(ArrayList<EveningPrayer> objects){
        String json = null;
        Gson gson = new Gson();

        try {
            json = gson.toJson(objects);
        }catch (Exception e){}

        return json;
    }

    public static List<EveningPrayer> eveningPrayersFromString(String sObjects){
        List<EveningPrayer> list = null;
        Gson gson = new Gson();
        try {
            list = gson.fromJson(sObjects, new TypeToken<List<EveningPrayer>>(){}.getType());
        }catch (Exception e){}
        return list;
    }

    public static String  eveningPrayerToString(EveningPrayer  obj){
        String  json = null;
        Gson gson = new Gson();
        json = gson.toJson(obj, EveningPrayer.class);
        return json;
    }

    public static EveningPrayer  eveningPrayerFromString(String sObj){
        EveningPrayer  obj = null;
        Gson gson = new Gson();
        try {
            obj = gson.fromJson(sObj, EveningPrayer.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return obj;
    }

    
    public static String morningPrayersToString(ArrayList<MorningPrayer> morningPrayers){
        String json = null;

        Gson gson = new Gson();
        try {
            json = gson.toJson(morningPrayers);
        }catch (Exception e){
        }
        return json;
    }

    public static List<MorningPrayer> morningPrayersFromString(String sMorningPrayers){
        List<MorningPrayer> list = null;
        Gson gson = new Gson();
        try {
            list = gson.fromJson(sMorningPrayers, new TypeToken<List<MorningPrayer>>(){}.getType());
        }catch (Exception e){

        }
        return list;
    }



    public static String  morningPrayerToString(MorningPrayer prayer){
        String  json = null;
        Gson gson = new Gson();
        json = gson.toJson(prayer, MorningPrayer.class);
        return json;
    }

    public static MorningPrayer  morningPrayerFromString(String sMorningPrayer){
        MorningPrayer morningPrayer = null;
        Gson gson = new Gson();
        try {
            morningPrayer = gson.fromJson(sMorningPrayer, MorningPrayer.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return morningPrayer;
    }

    // night prayers


    public static String nightPrayersToString(ArrayList<NightPrayer> objects){
        String json = null;
        Gson gson = new Gson();

        try {
            json = gson.toJson(objects);
        }catch (Exception e){}

        return json;
    }

    public static List<NightPrayer> nightPrayersFromString(String sObjects){
        List<NightPrayer> list = null;
        Gson gson = new Gson();
        try {
            list = gson.fromJson(sObjects, new TypeToken<List<NightPrayer>>(){}.getType());
        }catch (Exception e){}
        return list;
    }

    public static String  nightPrayerToString(NightPrayer  obj){
        String  json = null;
        Gson gson = new Gson();
        json = gson.toJson(obj, NightPrayer.class);
        return json;
    }

    public static NightPrayer  nightPrayerFromString(String sObj){
        NightPrayer  obj = null;
        Gson gson = new Gson();
        try {
            obj = gson.fromJson(sObj, NightPrayer.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return obj;
    }


    /**
     * With Object.class as the type, Gson serialises by the runtime class of obj.
     */
    public static String objectToString(Object obj){
        String json = null;
        Gson gson = new Gson();
        json = gson.toJson(obj, Object.class);
        return json;
    }

    public static Object objectFromString(String sObject){
        Object obj = null;
        Gson gson = new Gson();
        try {
            obj = gson.fromJson(sObject, Object.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return obj;
    }

    public static String orderToString(Order order){
        String json = null;
        Gson gson = new Gson();
        json = gson.toJson(order, Order.class);
        return json;
    }

    public static Order orderFromString(String sOrder){
        Order order = null;
        Gson gson = new Gson();
        try {
            order = gson.fromJson(sOrder, Order.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return order;
    }

    public static String authToString(Auth auth){
        String json = null;
        Gson gson = new Gson();
        json = gson.toJson(auth, Auth.class);
        return json;
    }

    public static Auth authFromString(String sAuth){
        Auth auth = null;
        Gson gson = new Gson();
        try {
            auth = gson.fromJson(sAuth, Auth.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return auth;
    }

    public static String userToString(User user){
        String json = null;
        Gson gson = new Gson();
        json = gson.toJson(user, User.class);
        return json;
    }

    public static User userFromString(String sUser){
        User anUser = null;
        Gson gson = new Gson();
        try {
            anUser = gson.fromJson(sUser, User.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return anUser;
    }




    /*----------------------------------------------------------------------------//
                                //Bitmap processing
    //----------------------------------------------------------------------------*/

    public static void loadBitmap(Context context, int resId, ImageView imageView, int height, int width) {

        // Starts a decode only when BitmapWorkerTask.cancelCurrentTask returns true for this
        // resource and view; otherwise the view is left untouched and nothing new runs.
        if (BitmapWorkerTask.cancelCurrentTask(resId, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(context, imageView, height, width);
            final BitmapWorkerTask.AsyncDrawable asyncDrawable =
                    new BitmapWorkerTask.AsyncDrawable(context.getResources(), null, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(resId);
        }
    }

    /*----------------------------------------------------------------------//
        // toast
     //----------------------------------------------------------------------*/
    public static void makeShortToast(String text){
        // Uses the application context so it can be called without an Activity; Toast.makeText
        // needs a thread with a Looper, normally the main thread.
        Toast.makeText(CatholicApp.getAppContext(), text,
                Toast.LENGTH_SHORT).show();

    }

    public static void makeLongToast(String text){
        Toast.makeText(CatholicApp.getAppContext(), text,
                Toast.LENGTH_LONG).show();

    }

    public static boolean isValidEmail(String email) {

        // The pattern is compiled on each call; matches() requires the whole string to fit it, and
        // a null email throws NullPointerException at toString.
        Pattern pattern = Pattern.compile(Constants.EMAIL_REGEX_PATTERN);

        Matcher matcher = pattern.matcher(email.toString());

        return matcher.matches();
    }

// Free trial section





    public boolean userExceedsFreeTrial(){
        // A gap of seven or more whole days between the saved user's created time and today, or a
        // negative gap, counts as exceeded. With no saved user or an empty created date,
        // printDateDifference returns 0, so the result is false. Example: created 6 days 23 hours
        // before today's midnight gives 6 and false; exactly 7 days gives 7 and true.
        boolean result = false;
        String createdDate = "";

        prefs = new AppPreferences(CatholicApp.getAppContext());
        if(prefs.getUser() != null){
            user = prefs.getUser();
            createdDate = user.getCreatedDate();
        }
        long date = System.currentTimeMillis();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        // Today is written as "yyyy/MM/dd" because printDateDifference reads the current side with
        // getStringToDateOne, which expects that pattern; dropping the time makes the comparison
        // run to local midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String currentDate = sdf.format(cal.getTime());

        long difference = printDateDifference(createdDate, currentDate);
        if(difference<0 || difference>=7){
            result = true;
        }
        return result;
    }

    /**
     * Same check for a chosen day given as "yyyy/MM/dd", but only gaps of seven or more count, so
     * a day before creation gives false.
     */
    public boolean userExceedsFreeTrialCalendarSelection(String currentDate){
        boolean result = false;
        String createdDate = "";

        prefs = new AppPreferences(CatholicApp.getAppContext());
        if(prefs.getUser() != null){
            user = prefs.getUser();
            createdDate = user.getCreatedDate();
        }
        long difference = printDateDifference(createdDate, currentDate);
        if(difference>=7){
            result = true;
        }
        return result;
    }

    /**
     * Maps the 1 or 0 from dateDiffWithMtn to true or false; any other value is false.
     */
    public boolean isUserActiveWithMtn(int response){
        boolean activity = false;
        if(response == 1){
            activity =true;
        }
        return activity;
    }





    /**
     * Reads the whole app-private file Constants.MTN_STORE_FILE_NAME, parses it as a date, and
     * returns 1 while currentTime is not after it, else 0 after clearing the saved subscription
     * type.
     */
    public int dateDiffWithMtn(long currentTime, Context context){
        int activity = 0;
        BufferedReader reader = null;
        StringBuffer buffer = new StringBuffer();

        try
        {
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(Constants.MTN_STORE_FILE_NAME)));
            // do reading, usually loop until end of file reading
            String line;
            // Lines are joined without separators, so the stored date must sit on one line to stay
            // parseable.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        }
        catch (Exception e)
        {
            // A missing or unreadable file is only logged; the buffer stays empty and the parse
            // below fails.
            e.printStackTrace();
        }
        finally
        {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        // When parsing fails getStringToDate returns null, and Joda's DateTime treats a null
        // instant as the current time, so the expiry becomes the moment of this call.
        DateTime dateExpire = new DateTime(getStringToDate(buffer.toString()));

        Logger.d(dateExpire.toString() + " dateExpire");
        DateTime dateNow = new DateTime(currentTime);

        Logger.d(dateNow.toString() + " dateNow in diffWithMtn");

        // Equal instants are not after each other, so the subscription still counts as active at
        // the exact expiry moment.
        if(dateNow.isAfter(dateExpire)){
            activity = 0;

            AppPreferences prefs = new AppPreferences();
            prefs.clearSubSavedPrefs();

        }else{
            activity = 1;
        }

        return activity;
    }



    /**
     * Parses "yyyy/MM/dd" to local midnight; on failure returns whatever thisDate held before,
     * null on a fresh object. A null argument throws NullPointerException, which is not caught
     * here.
     */
    public Date getStringToDateOne(String date){


        try {
            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("yyyy/MM/dd");
            thisDate = simpleDateFormat.parse(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return thisDate;
    }
    public Date getStringToDate(String date){
        // Matches the shape of Date.toString(), but day and month names are read in the device's
        // default locale, so English names fail to parse under other locales.
        DateFormat formatter = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");
        Date parsedDate = null;
        try {
            parsedDate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedDate;
    }


    /**
     * Reads created dates shaped "yyyy-MM-dd hh:mm:ss" and, like getStringToDateOne, leaves the
     * result in the shared thisDate.
     */
    public Date getStringToDateTwo(String date){
        try {
            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            thisDate = simpleDateFormat.parse(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return thisDate;
    }

    /**
     * Returns whole days from createdDate (getStringToDateTwo's format) to currentDate
     * (getStringToDateOne's format); 0 when either is empty or fails to parse.
     */
    public static long printDateDifference(String createdDate, String currentDate) {

        long elapsedDays = 0;
        long different = 0;

        if (!TextUtils.isEmpty(createdDate)) {
            // Fresh AppUtils objects keep a thisDate left by an earlier parse from standing in for
            // a failed one.
            Date created = new AppUtils().getStringToDateTwo(createdDate);
            if (!TextUtils.isEmpty(currentDate)) {
                Date current = new AppUtils().getStringToDateOne(currentDate);
                if ((created != null) && (current != null)) {
                    different = current.getTime() - created.getTime();
                }
            }
        }else {
            Logger.d("createdDate is empty");
        }

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Long division truncates toward zero: 6 days 23 hours gives 6, and a created time 10
        // hours after the current midnight gives 0 rather than -1, so a same-day creation never
        // reads as negative.
        elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        return elapsedDays;
    }


}
