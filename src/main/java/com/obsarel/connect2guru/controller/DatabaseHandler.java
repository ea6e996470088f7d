/*
 * Keeps the app's local SQLite data in four tables: recent gurus, the saved location, the user
 * profile and categories. onCreate builds the tables and seeds four categories, and onUpgrade
 * drops every table and calls onCreate, so a version change loses all stored rows. addRecentGuru
 * first removes rows for the same location, then lets checkCount evict one row when exactly twenty
 * exist, then inserts with a text timestamp that getRecentGuru parses back into a Date. The
 * location and profile readers loop over all rows and keep the last one, so they treat each table
 * as a single record. Some methods close the helper's database after writing, and later calls
 * reopen it through getWritableDatabase.
 */
package com.obsarel.connect2guru.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsarel.connect2guru.model.RecentGuru;
import com.obsarel.connect2guru.model.UserProfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class DatabaseHandler extends SQLiteOpenHelper {


    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which wipes every table.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * The row count at which checkCount evicts one recent row before an insert.
     */
    private static final int recentCount = 20;
    private static final String DATABASE_NAME = "connectguru";
    // Table names
    private static final String TABLE_REC = "recent";
    private static final String TABLE_LOC = "location";
    private static final String TABLE_PROFILE = "user_profile";
    private static final String TABLE_CATEGORY = "category";

    // Common Column names

    private static final String KEY_ID = "loc_id";

    //Location table columns
    private static final String KEY_LAT = "latitude";
    private static final String KEY_LONG = "longitude";
    private static final String KEY_ADDRESS = "address";
    /**
     * The notification and device ids live on the location row and are filled in only through
     * updateLocation.
     */
    private static final String KEY_NOTIFICATION_ID = "notification_id";
    private static final String KEY_DEVICE_ID = "device_id";
    //Recent table columns
    private static final String KEY_REC_ID = "rec_id";
    private static final String KEY_GURU_ID = "rec_guru_id";
    private static final String KEY_LOCATION_ID = "rec_location_id";
    private static final String KEY_REC_CAT_ID = "rec_cat_id";
    private static final String KEY_REC_TITLE = "rec_title";
    private static final String KEY_REC_LOCALITY = "rec_locality";
    private static final String KEY_REC_CONTACT = "rec_contact";
    private static final String KEY_REC_SPEC = "rec_spec";
    private static final String KEY_REC_DIST = "rec_dist";
    private static final String KEY_REC_REVIEW = "rec_review";
    /**
     * Holds the timestamp as text in the yyyy-MM-dd HH:mm:ss form that getDateTime writes and
     * getRecentGuru parses.
     */
    private static final String KEY_REC_DATE = "rec_date";
    private static final String KEY_REC_RECOMMAND = "rec_recommand";

    //user profile table column
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_PHONE = "user_phone";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_USER_DOB = "user_dob";
    private static final String KEY_USER_LAT = "user_lat";
    private static final String KEY_USER_LNG = "user_lng";
    private static final String KEY_USER_PHOTO = "user_photo";
    private static final String KEY_USER_TOTAL_FETCH_COUNT = "user_total_fetch_count";
    private static final String KEY_USER_CURRENT_FETCH_COUNT = "user_current_fetch_count";

    //category table column
    private static final String KEY_CATEGORY_ID = "category_id";
    private static final String KEY_CATEGORY_NAME = "category_name";
    private static final String KEY_CATEGORY_DESC = "category_desc";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet, and again from onUpgrade after the
     * drops. The column order here fixes the indexes that getRecentGuru and getUserProfile read by
     * position, so adding or moving a column means updating those readers.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        String CREATE_REC_TABLE = "CREATE TABLE " + TABLE_REC + "(" + KEY_REC_ID
                + " INTEGER PRIMARY KEY, " + KEY_GURU_ID + " INTEGER,"+KEY_LOCATION_ID + " INTEGER,"
                + KEY_REC_CAT_ID + " INTEGER,"+ KEY_REC_TITLE + " TEXT," + KEY_REC_LOCALITY
                + " TEXT," + KEY_REC_CONTACT + " TEXT," + KEY_REC_SPEC + " TEXT,"
                + KEY_REC_DIST + " TEXT,"+ KEY_REC_REVIEW + " TEXT," + KEY_REC_RECOMMAND
                + " TEXT," + KEY_REC_DATE +" TEXT"+ ")";
        // INTEGER PRIMARY KEY makes loc_id the SQLite rowid, so addLocation, which sets no id,
        // gets one assigned automatically.
        String CREATE_LOC_TABLE = "CREATE TABLE " + TABLE_LOC + "(" + KEY_ID
                + " INTEGER PRIMARY KEY," + KEY_LAT + " TEXT,"
                + KEY_LONG + " TEXT," + KEY_ADDRESS + " TEXT,"
                + KEY_NOTIFICATION_ID + " INTEGER," + KEY_DEVICE_ID
                + " TEXT" + ")";
        String CREATE_PROFILE_TABLE = "CREATE TABLE " + TABLE_PROFILE + "(" + KEY_USER_ID
                + " INTEGER PRIMARY KEY, " + KEY_USER_NAME + " TEXT,"+KEY_USER_PHONE + " TEXT,"
                + KEY_USER_EMAIL + " TEXT,"+ KEY_USER_DOB + " TEXT," + KEY_USER_LAT
                + " TEXT," + KEY_USER_LNG + " TEXT," + KEY_USER_PHOTO + " TEXT,"
                + KEY_USER_TOTAL_FETCH_COUNT + " INTEGER,"+ KEY_USER_CURRENT_FETCH_COUNT + " INTEGER"+ ")";
        String CREATE_CATEGORY_TABLE = "CREATE TABLE " + TABLE_CATEGORY + "(" + KEY_CATEGORY_ID
                + " INTEGER PRIMARY KEY, " + KEY_CATEGORY_NAME + " TEXT,"+KEY_CATEGORY_DESC + " TEXT"+ ")";
        db.execSQL(CREATE_REC_TABLE);
        db.execSQL(CREATE_LOC_TABLE);
        db.execSQL(CREATE_PROFILE_TABLE);
        db.execSQL(CREATE_CATEGORY_TABLE);
        // LinkedHashMap keeps insertion order, so the ids follow the listing: Curriculum classes
        // gets 1 and Sports classes gets 4.
        LinkedHashMap<String, String> category=new LinkedHashMap<String, String>();
        category.put("Curriculum classes", "Description of curriculum");
        category.put("Skill Development classes", "Description of Skill Development");
        category.put("Competative Exams classes", "Description of Competative Exams");
        category.put("Sports classes", "Description of Sports");
        int cat_id=1;
        for(String cat_name : category.keySet())
        {
            ContentValues values = new ContentValues();
            // The post-increment stores the current id and then moves to the next one.
            values.put(KEY_CATEGORY_ID, cat_id++);
            values.put(KEY_CATEGORY_NAME, cat_name);
            values.put(KEY_CATEGORY_DESC, category.get(cat_name));
            db.insert(TABLE_CATEGORY, null, values);
        }
    }

    /**
     * The drops run before onCreate because a plain CREATE TABLE fails if the table still exists.
     * Profile, location and recent rows are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOC);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REC);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
        // Create tables again
        onCreate(db);
    }

    /**
     * Each call adds a new row with an auto id and null notification and device ids. Readers such
     * as getLocation then report whichever row comes last.
     */
    public void addLocation(String lat, String lng, String address) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_LAT, lat);
        values.put(KEY_LONG, lng);
        values.put(KEY_ADDRESS, address);

        db.insert(TABLE_LOC, null, values);
        db.close(); // Closing database connection
    }
    /***
     * Insert Recent Guru Data
     **/
    public void addRecentGuru(String guruId,String locationId, String catId,String title,String locality, String contact, String spec, String distance, String review, String recmd) {
        /**
         * Check Same Location Guru Data Selection
         */
        checkRecentGuruEntry(locationId);
        // The order matters: removing the same-location row first means a repeat visit does not
        // count toward the cap. With 20 rows, one of them at this location, the delete leaves 19,
        // checkCount evicts nothing and the insert brings the table back to 20.
        checkCount();
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // parseInt throws NumberFormatException for non-numeric ids, and by then the deletions
        // above have already run.
        values.put(KEY_GURU_ID, Integer.parseInt(guruId));
        values.put(KEY_LOCATION_ID, Integer.parseInt(locationId));
        // catId is a string, but the INTEGER column's affinity stores numeric text such as "3" as
        // the integer 3.
        values.put(KEY_REC_CAT_ID, catId);
        values.put(KEY_REC_TITLE, title);
        values.put(KEY_REC_LOCALITY, locality);
        values.put(KEY_REC_CONTACT, contact);
        values.put(KEY_REC_SPEC, spec);
        values.put(KEY_REC_DIST, distance);
        values.put(KEY_REC_REVIEW, review);
        values.put(KEY_REC_RECOMMAND, recmd);
        // The timestamp is the current local time when the row is written, not a value the caller
        // passes in.
        values.put(KEY_REC_DATE, getDateTime());

        db.insert(TABLE_REC, null, values);
        db.close(); // Closing database connection
    }
    public void addUserProfile(UserProfile userProfile) {
        // Removing any row with this id first makes the insert act as a replace. Rows with other
        // user ids stay.
        deleteUser(userProfile.getUser_id() + "");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_USER_ID, userProfile.getUser_id());
        values.put(KEY_USER_NAME, userProfile.getUser_name());
        values.put(KEY_USER_EMAIL, userProfile.getUser_email());
        values.put(KEY_USER_PHONE, userProfile.getUser_contactno());
        values.put(KEY_USER_DOB, userProfile.getUser_dob());
        values.put(KEY_USER_LAT, userProfile.getUser_lat());
        values.put(KEY_USER_LNG, userProfile.getUser_lng());
        values.put(KEY_USER_PHOTO, userProfile.getUser_photo());
        values.put(KEY_USER_TOTAL_FETCH_COUNT, userProfile.getTotal_fetch_count());
        values.put(KEY_USER_CURRENT_FETCH_COUNT, userProfile.getCurrent_fetch_count());

        db.insert(TABLE_PROFILE, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Reports true when any profile row exists, whatever its user id.
     */
    public boolean isLoginUser() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  " + KEY_USER_ID + " FROM " + TABLE_PROFILE;
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            c.close();
            return true;
        }
        else {
            c.close();
            return false;
        }
    }
    private String getDateTime() {
        // The pattern must match the one getRecentGuru parses with, or reading the list throws
        // ParseException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }


    /**
     * Columns 1 and 2 are latitude and longitude by table order. With several rows the last one
     * wins, and with none the result stays {0.0, 0.0}.
     */
    public double[] getLocation() {
        double[] latnlong = new double[2];
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_LOC;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                latnlong[0] = Double.parseDouble(cursor.getString(1));
                latnlong[1] = Double.parseDouble(cursor.getString(2));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return latnlong;
    }

    /**
     * Returns the last row's id and address as strings. Both entries stay null when the table is
     * empty.
     */
    public String[] getLocAddressID() {
        String[] adrsIdString = new String[2];
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  " + KEY_ID + "," + KEY_ADDRESS + " FROM " + TABLE_LOC;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                adrsIdString[0] = cursor.getString(0);
                adrsIdString[1] = cursor.getString(1);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return adrsIdString;
    }
    /**
     * Returns an empty string when there are no location rows. Otherwise it returns the last row's
     * value, which is null until updateLocation stores one.
     */
    public String getNotificationID() {
        String notify_id="";
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  " + KEY_NOTIFICATION_ID + " FROM " + TABLE_LOC;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                notify_id=cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return notify_id;
    }
    /**
     * Follows the same pattern as getNotificationID, for the device id column.
     */
    public String getDeviceID() {
        String device_id="";
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  " + KEY_DEVICE_ID + " FROM " + TABLE_LOC;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                device_id=cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return device_id;
    }
    /**
     * Returns how many rows matched id. The address and coordinates are always overwritten, while
     * a negative notifyId such as -1 or a null or empty deviceId leaves the stored value
     * unchanged.
     */
    public int updateLocation(String id,String latitude,String longitude, String address,int notifyId,String deviceId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ADDRESS, address);
        values.put(KEY_LAT, latitude);
        values.put(KEY_LONG, longitude);
        if(notifyId>=0)
        {
            values.put(KEY_NOTIFICATION_ID, notifyId);
        }
        if(deviceId!=null && !"".equalsIgnoreCase(deviceId))
        {
            values.put(KEY_DEVICE_ID, deviceId);
        }

        return db.update(TABLE_LOC, values, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
    }
    /**
     * Fills one UserProfile from the last row, and with no rows the caller gets a UserProfile with
     * nothing set. Phone is read from index 2 and email from index 3, matching the table's column
     * order.
     */
    public UserProfile getUserProfile() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_PROFILE;
        Cursor cursor = db.rawQuery(selectQuery, null);
        UserProfile userProfile=new UserProfile();
        if (cursor.moveToFirst()) {
            do {
                userProfile.setUser_id(cursor.getInt(0));
                userProfile.setUser_name(cursor.getString(1));
                userProfile.setUser_contactno(cursor.getString(2));
                userProfile.setUser_email(cursor.getString(3));
                userProfile.setUser_dob(cursor.getString(4));
                userProfile.setUser_lat(cursor.getString(5));
                userProfile.setUser_lng(cursor.getString(6));
                userProfile.setUser_photo(cursor.getString(7));
                userProfile.setTotal_fetch_count(cursor.getInt(8));
                userProfile.setCurrent_fetch_count(cursor.getInt(9));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return userProfile;
    }
    /**
     * Changes only the current fetch count for this user and returns the number of rows updated,
     * which is 0 when no profile has that id.
     */
    public int updateGuruFetchCount(int userId, int currentCount) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USER_CURRENT_FETCH_COUNT, currentCount);

        return db.update(TABLE_PROFILE, values, KEY_USER_ID + " = ?",
                new String[]{String.valueOf(userId)});
    }
    /**
     * Works like updateGuruFetchCount, but replaces the stored phone number.
     */
    public int updateUserPhone(int userId, String phno) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USER_PHONE, phno);

        return db.update(TABLE_PROFILE, values, KEY_USER_ID + " = ?",
                new String[]{String.valueOf(userId)});
    }

    //to get all recent_guru
    public List<RecentGuru> getRecentGuru() throws ParseException {
        // There is no ORDER BY, so entries come in whatever order SQLite returns them. rec_id at
        // index 0 is not copied into RecentGuru.
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_REC;
        Cursor cursor = db.rawQuery(selectQuery, null);
        List<RecentGuru> entries = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                RecentGuru recentGuru = new RecentGuru();
                recentGuru.setGuru_id(cursor.getInt(1));
                recentGuru.setLoc_id(cursor.getInt(2));
                recentGuru.setCat_id(cursor.getInt(3));
                recentGuru.setTitle(cursor.getString(4));
                recentGuru.setLocality(cursor.getString(5));
                recentGuru.setContact(cursor.getString(6));
                recentGuru.setSpec(cursor.getString(7));
                recentGuru.setDist(cursor.getString(8));
                recentGuru.setReview(cursor.getString(9));
                recentGuru.setRecommand(cursor.getString(10));
                // A stored date that does not fit the pattern throws ParseException out of the
                // method, so no list is returned.
                Date d=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(cursor.getString(11));
                recentGuru.setTimestamp(d);
                entries.add(recentGuru);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return entries;
    }
    /**
     * Deletes every recent row with this location id. The text argument is compared against an
     * INTEGER column, and SQLite matches the two through numeric affinity.
     */
    public void checkRecentGuruEntry(String locId) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_REC, KEY_LOCATION_ID + " = ?",
                new String[] { String.valueOf(locId) });

        db.close();
    }
    /**
     * Removes one recent row by its rec_id; only checkCount calls it.
     */
    private void deleteFirstEntry(String id) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_REC, KEY_REC_ID + " = ?",
                new String[] { String.valueOf(id) });

        db.close();
    }

    /**
     * Removes the profile row with this user id; addUserProfile calls it before inserting.
     */
    public void deleteUser(String id) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_PROFILE, KEY_USER_ID + " = ?",
                new String[] { String.valueOf(id) });

        db.close();
    }
    /**
     * Evicts only when the row count equals recentCount exactly. With 19 rows nothing happens, and
     * with 20 the first row the query returns is removed. The id is read from column 0, rec_id,
     * before the delete runs.
     */
    public void checkCount() {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_REC;
        Cursor cursor = db.rawQuery(selectQuery, null);
        int rowCount=cursor.getCount();
        if (rowCount ==recentCount)
        {
            cursor.moveToFirst();
           deleteFirstEntry(""+cursor.getInt(0));
        }
        cursor.close();
    }
    /**
     * updating category description list
     */
    public void updateCategory(LinkedHashMap<String, String> category) {
        SQLiteDatabase db = this.getWritableDatabase();

        // deleteCategory clears ids 1 to 6 on this same open database before the new rows go in.
        deleteCategory(db);

        // Ids restart at 1 and follow the map's iteration order, so the first key passed gets id
        // 1.
        int cat_id=1;
        for(String cat_name : category.keySet())
        {
            ContentValues values = new ContentValues();
            values.put(KEY_CATEGORY_ID, cat_id);
            values.put(KEY_CATEGORY_NAME, cat_name);
            values.put(KEY_CATEGORY_DESC, category.get(cat_name));
            db.insert(TABLE_CATEGORY, null, values);
            cat_id++;
        }

        db.close();
    }

    /**
     * Deletes one id at a time from 1 through 6; rows with other ids stay.
     */
    private void deleteCategory(SQLiteDatabase db) {
        for(int i=1;i<=6;i++) {
            db.delete(TABLE_CATEGORY, KEY_CATEGORY_ID + " = ?", new String[]{String.valueOf(i)});
        }
    }

    /**
     * Returns name-to-description pairs in the order the rows come back. An empty table gives an
     * empty map, and a repeated name keeps its last description.
     */
    public LinkedHashMap<String,String> getCategory() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  "+KEY_CATEGORY_NAME+", "+KEY_CATEGORY_DESC+" FROM " + TABLE_CATEGORY;
        Cursor cursor = db.rawQuery(selectQuery, null);
        LinkedHashMap<String, String> category = new LinkedHashMap<>();
        if (cursor.moveToFirst()) {
            do {
                category.put(cursor.getString(0),cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return category;
    }
}
