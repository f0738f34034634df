/*
 * Keeps the user's bookmarks in the private "bookmarks" preferences file as one serialized list
 * for each kind of item: masses (DailyReading) and morning, midday, evening and night prayers.
 * Each list is stored as a single string under its own key, and AppUtils converts that string to
 * and from the entity list. Every save reads the whole list, adds or removes one item, writes the
 * whole list back and commits, so later reads see the change at once. addBookmark, saveBookmarks
 * and removeBookmark pick the matching typed save by runtime type, and getBookmarks joins all five
 * lists.
 */
package com.app.iqube.catholicdevotion.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.app.iqube.catholicdevotion.activities.CatholicApp;
import com.app.iqube.catholicdevotion.entities.DailyReading;
import com.app.iqube.catholicdevotion.entities.EveningPrayer;
import com.app.iqube.catholicdevotion.entities.MiddayPrayer;
import com.app.iqube.catholicdevotion.entities.MorningPrayer;
import com.app.iqube.catholicdevotion.entities.NightPrayer;

import java.util.ArrayList;
import java.util.List;

public class BookmarkPrefs {
	/**
	 * Opened once in the constructor; every read and write below goes through this one file.
	 */
	SharedPreferences prefs;
	Context context;
	/**
	 * Keys of the five lists inside the bookmarks file. Renaming a key leaves any list saved under
	 * the old name unread.
	 */
	String PREF_MORNING_PRAYERS = "morning_prayers";
	String PREF_MASSES = "masses";
	String PREF_MIDDAY_PRAYERS = "midday_prayers";
	String PREF_EVENING_PRAYERS = "evening_prayers";
	String PREF_NIGHT_PRAYERS = "night_prayers";
	String PREF_BOOKMARK_LIST = "bookmarks_list";

	/**
	 * Opens the file named by Constants.PREFS_BOOKMARKS in MODE_PRIVATE, so other apps cannot read
	 * it.
	 */
	public BookmarkPrefs(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(Constants.PREFS_BOOKMARKS,
				Context.MODE_PRIVATE);
	}

	/**
	 * For callers without a context of their own; delegates with the one returned by
	 * CatholicApp.getAppContext().
	 */
	public BookmarkPrefs() {
		this(CatholicApp.getAppContext());
	}

	/**
	 * Adding form, the same as passing isRemove as false.
	 */
	public void saveMorningPrayer(MorningPrayer prayer) {
		saveMorningPrayer(prayer, false);
	}

	/**
	 * Works on a copy, since getMorningPrayers returns a fresh list, and the stored string changes
	 * only through putString. contains and remove use the entity's equals, so an equal prayer is
	 * never stored twice. Example: with [A, B] stored, adding B writes [A, B] again, adding C
	 * writes [A, B, C], and removing C rewrites [A, B] unchanged. commit writes synchronously, and
	 * its boolean result is not checked.
	 */
	public void saveMorningPrayer(MorningPrayer prayer, boolean isRemove) {
		Editor editor = prefs.edit();
		ArrayList<MorningPrayer> prayers = getMorningPrayers();
		if (isRemove) {
			if (prayers != null && prayers.contains(prayer)) {
				prayers.remove(prayer);
			}
		} else {
			if (prayers != null && !prayers.contains(prayer)) {
				prayers.add(prayer);
			}
		}
		editor.putString(PREF_MORNING_PRAYERS,
				AppUtils.morningPrayersToString(prayers));
		editor.commit();
	}

	/**
	 * Never returns null. A missing key makes getString return null, and if the parser yields null
	 * the result is an empty list. Because the result is a new ArrayList, callers can change it
	 * without touching the stored value.
	 */
	public ArrayList<MorningPrayer> getMorningPrayers() {
		List<MorningPrayer> prayers = AppUtils
				.morningPrayersFromString(prefs.getString(
						PREF_MORNING_PRAYERS, null));
		return prayers == null ? new ArrayList<MorningPrayer>()
				: new ArrayList<MorningPrayer>(prayers);
	}
	
	/**
	 * Unlike the other lookups, this one matches id against getDate() and not getId(). Returns the
	 * first match, or null when nothing matches or nothing is stored.
	 */
	public MorningPrayer getMorningPrayer(String id) {
		ArrayList<MorningPrayer> morningPrayers = getMorningPrayers();
		MorningPrayer prayer = null;
		for (MorningPrayer morningPrayer : morningPrayers) {
			if(morningPrayer.getDate().equals(id)){
				prayer = morningPrayer;
				break;
			}
		}
		return prayer;
	}

	public void saveMass(DailyReading object) {
		saveMass(object, false);
	}

	/**
	 * Same add-or-remove flow as saveMorningPrayer, applied to the masses list.
	 */
	public void saveMass(DailyReading object, boolean isRemove) {
		Editor editor = prefs.edit();
		ArrayList<DailyReading> masses = getMasses();
		if (isRemove) {
			if (masses != null && masses.contains(object)) {
				masses.remove(object);
			}
		} else {
			if (masses != null && !masses.contains(object)) {
				masses.add(object);
			}
		}
		editor.putString(PREF_MASSES, AppUtils.massesToString(masses));
		editor.commit();
	}

	/**
	 * Same null-to-empty rule and fresh copy as getMorningPrayers.
	 */
	public ArrayList<DailyReading> getMasses() {
		List<DailyReading> masses = AppUtils.massesFromString(prefs.getString(
				PREF_MASSES, null));
		return masses == null ? new ArrayList<DailyReading>()
				: new ArrayList<DailyReading>(masses);
	}

	/**
	 * Compares the id text with String.valueOf(getId()), so an id of 42 matches "42" but not
	 * "042". Returns null when nothing matches.
	 */
	public DailyReading getMass(String id){
		ArrayList<DailyReading> masses = getMasses();
		DailyReading reading = null;
		for (DailyReading mass : masses) {
			if(String.valueOf(mass.getId()).equals(id)){
				reading = mass;
				break;
			}
		}
		return reading;
	}
	

	public void saveMiddayPrayers(MiddayPrayer object) {
		saveMiddayPrayers(object, false);
	}

	/**
	 * Same read, change and commit flow as saveMorningPrayer, on the midday list.
	 */
	public void saveMiddayPrayers(MiddayPrayer object, boolean isRemove) {
		Editor editor = prefs.edit();
		ArrayList<MiddayPrayer> prayers = getMiddayPrayers();
		if (isRemove) {
			if (prayers != null && prayers.contains(object)) {
				prayers.remove(object);
			}
		} else {
			if (prayers != null && !prayers.contains(object)) {
				prayers.add(object);
			}
		}
		editor.putString(PREF_MIDDAY_PRAYERS,
				AppUtils.middayPrayersToString(prayers));
		editor.commit();
	}

	public ArrayList<MiddayPrayer> getMiddayPrayers() {
		List<MiddayPrayer> prayers = AppUtils
				.middayPrayersFromString(prefs.getString(
						PREF_MIDDAY_PRAYERS, null));
		return prayers == null ? new ArrayList<MiddayPrayer>()
				: new ArrayList<MiddayPrayer>(prayers);
	}
	
	/**
	 * First entry whose getId() text equals id, else null.
	 */
	public MiddayPrayer getMiddayPrayer(String id) {
		ArrayList<MiddayPrayer> middayPrayers = getMiddayPrayers();
		MiddayPrayer prayer = null;
		for (MiddayPrayer middayPrayer : middayPrayers) {
			if(String.valueOf(middayPrayer.getId()).equals(id)){
				prayer = middayPrayer;
				break;
			}
		}
		return prayer;
	}
	

	public void saveEveningPrayers(EveningPrayer object) {
		saveEveningPrayers(object, false);
	}

	/**
	 * Same flow as saveMorningPrayer, on the evening list.
	 */
	public void saveEveningPrayers(EveningPrayer object, boolean isRemove) {
		Editor editor = prefs.edit();
		ArrayList<EveningPrayer> prayers = getEveningPrayers();
		if (isRemove) {
			if (prayers != null && prayers.contains(object)) {
				prayers.remove(object);
			}
		} else {
			if (prayers != null && !prayers.contains(object)) {
				prayers.add(object);
			}
		}
		editor.putString(PREF_EVENING_PRAYERS,
				AppUtils.eveningPrayersToString(prayers));
		editor.commit();
	}

	public ArrayList<EveningPrayer> getEveningPrayers() {
		List<EveningPrayer> prayers = AppUtils
				.eveningPrayersFromString(prefs.getString(
						PREF_EVENING_PRAYERS, null));
		return prayers == null ? new ArrayList<EveningPrayer>()
				: new ArrayList<EveningPrayer>(prayers);
	}
	
	/**
	 * First entry whose getId() text equals id, else null.
	 */
	public EveningPrayer getEveningPrayer(String id) {
		ArrayList<EveningPrayer> eveningPrayers = getEveningPrayers();
		EveningPrayer prayer = null;
		for (EveningPrayer eveningPrayer : eveningPrayers) {
			if(String.valueOf(eveningPrayer.getId()).equals(id)){
				prayer = eveningPrayer;
				break;
			}
		}
		return prayer;
	}

	public void saveNightPrayers(NightPrayer object) {
		saveNightPrayers(object, false);
	}

	/**
	 * Same flow as saveMorningPrayer, on the night list.
	 */
	public void saveNightPrayers(NightPrayer object, boolean isRemove) {
		Editor editor = prefs.edit();
		ArrayList<NightPrayer> prayers = getNightPrayers();
		if (isRemove) {
			if (prayers != null && prayers.contains(object)) {
				prayers.remove(object);
			}
		} else {
			if (prayers != null && !prayers.contains(object)) {
				prayers.add(object);
			}
		}
		editor.putString(PREF_NIGHT_PRAYERS,
				AppUtils.nightPrayersToString(prayers));
		editor.commit();
	}

	public ArrayList<NightPrayer> getNightPrayers() {
		List<NightPrayer> prayers = AppUtils
				.nightPrayersFromString(prefs.getString(
						PREF_NIGHT_PRAYERS, null));
		return prayers == null ? new ArrayList<NightPrayer>()
				: new ArrayList<NightPrayer>(prayers);
	}
	
	/**
	 * First entry whose getId() text equals id, else null.
	 */
	public NightPrayer getNightPrayer(String id) {
		ArrayList<NightPrayer> nightPrayers = getNightPrayers();
		NightPrayer prayer = null;
		for (NightPrayer nightPrayer : nightPrayers) {
			if(String.valueOf(nightPrayer.getId()).equals(id)){
				prayer = nightPrayer;
				break;
			}
		}
		return prayer;
	}
	
	/**
	 * Picks the list by runtime type and rewrites it without o. Returns true for any of the five
	 * handled types even when o was not stored, and false for null or any other type.
	 */
	public boolean removeBookmark(Object o) {
		boolean removed = false;
		ArrayList<Object> objects = getBookmarks();
		if(objects!=null ){
			
			if(o instanceof MorningPrayer){
				saveMorningPrayer((MorningPrayer) o, true);
				removed = true;
			}else if(o instanceof DailyReading){
				saveMass((DailyReading) o, true);
				removed = true;
			}else if(o instanceof MiddayPrayer){
				saveMiddayPrayers((MiddayPrayer) o, true);
				removed = true;
			}else if(o instanceof EveningPrayer){
				saveEveningPrayers((EveningPrayer) o, true);
				removed = true;
			}else if(o instanceof NightPrayer){
				saveNightPrayers((NightPrayer) o, true);
				removed = true;
			}
		}
		return removed;
	}

	/**
	 * Adds each item through its typed save, so a list of n items makes n separate read, write and
	 * commit rounds. A null list and items of other types are ignored, and items already stored
	 * are not duplicated.
	 */
	public void saveBookmarks(ArrayList<Object> objects) {
		if (objects != null) {
			for (Object obj : objects) {
				if(obj instanceof DailyReading){
					saveMass((DailyReading) obj);
				} else if(obj instanceof MorningPrayer){
					saveMorningPrayer((MorningPrayer) obj);
				} else if(obj instanceof MiddayPrayer){
					saveMiddayPrayers((MiddayPrayer) obj);
				}else if(obj instanceof EveningPrayer){
					saveEveningPrayers((EveningPrayer) obj);
				}else if(obj instanceof NightPrayer){
					saveNightPrayers((NightPrayer) obj);
				}
			}
		}
	}

	/**
	 * Single-item form of saveBookmarks: null and types it does not handle change nothing.
	 */
	public void addBookmark(Object object) {
		if(object!=null){
			if(object instanceof MiddayPrayer){
				saveMiddayPrayers((MiddayPrayer) object);
			}else if(object instanceof MorningPrayer){
				saveMorningPrayer((MorningPrayer) object);
			}else if(object instanceof DailyReading){
				saveMass((DailyReading) object);
			}else if(object instanceof EveningPrayer){
				saveEveningPrayers((EveningPrayer) object);
			}else if(object instanceof NightPrayer){
				saveNightPrayers((NightPrayer) object);
			}
		}
	}
	
	/**
	 * Builds a new list in a fixed order: masses first, then morning, midday, evening and night
	 * prayers, each in its stored order. It is empty when nothing is saved.
	 */
	public ArrayList<Object> getBookmarks() {
		ArrayList<Object> objects = new ArrayList<Object>();
		objects.addAll(getMasses());
		objects.addAll(getMorningPrayers());
		objects.addAll(getMiddayPrayers());
		objects.addAll(getEveningPrayers());
		objects.addAll(getNightPrayers());
		return objects;
	}

}
