/*
 * Keeps the signed-in account's profile in a single SQLite table. toValues flattens a server
 * profile object into column values, which are inserted or written over every row, read back with
 * SELECT *, and removed by user id. Any schema version change drops the table and recreates it
 * empty, so stored profiles do not survive an upgrade and must be fetched again.
 */
package com.zenrivel.goyemen.adapter2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrivel.goyemen.model.ProfileResponse;

/**
 * Local store of the logged-in user's profile, one row per ProfileData. Readers take the columns
 * of get_data() by position (UserInfo, ProfileActivity, EditProfileFragment), so the column order
 * of the table below is fixed. Text values are stored with String.valueOf, so a missing value
 * reads back as the text "null", which is what the readers test for.
 */
public class LocalDatabase extends SQLiteOpenHelper {

    /**
     * File name of the on-device database, the same for every helper instance. Changing it opens a
     * new empty file and leaves existing rows in the old one.
     */
    private static final String DATABASE_NAME = "local_database.db";
    /**
     * The one table holding account rows. Every statement below refers to it through this
     * constant.
     */
    private static final String TABLE_USERS = "account_users";

    /**
     * The caller supplies the schema version. A value above the stored one triggers onUpgrade the
     * next time the database is opened.
     */
    public LocalDatabase(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. The numbers after each group are
        // the column positions that cursor readers use, so a new column must go at the end to keep
        // existing positions valid.
        db.execSQL("CREATE TABLE " + TABLE_USERS + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, " // 0
                + "UserFullName TEXT, GOUserID TEXT, UserEmail TEXT, UserType TEXT, " // 1-4
                + "Mobile TEXT, MobileWhatsapp TEXT, UserPhone TEXT, UserImage TEXT, " // 5-8
                + "UserShownName TEXT, UserAddress TEXT, UserGender TEXT, PrithDate TEXT, " // 9-12
                + "PrithPlace TEXT, DocumentType TEXT, DocumentNo TEXT, Natialty_id TEXT, " // 13-16
                + "User_id INTEGER, UserBusiness TEXT, UserBusinessType TEXT, IsOnline TEXT, " // 17-20
                + "GpsLong TEXT, GpsLat TEXT, ReleaseDate TEXT, ExpireDate TEXT, " // 21-24
                + "FireBaseUser_id TEXT, ReleasePlace TEXT, UserClosestPersonName TEXT, " // 25-27
                + "UserClosestPersonMobile TEXT, UserFacebook TEXT, UserTwitter TEXT, " // 28-30
                + "UserInstgram TEXT, UserFax TEXT, UserBox TEXT, UserClosestPersonRelated TEXT, " // 31-34
                + "JobId TEXT, DocumentImage TEXT, DocumentImageBack TEXT)"); // 35-37
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every stored row rather than migrating it. onCreate then rebuilds the empty table
        // with the current column layout.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
        onCreate(db);
    }

    public Cursor get_data() {
        // Columns come back in declared order, so index 1 is UserFullName and index 17 is User_id.
        // Readers rely on these positions.
        return getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_USERS, null);
    }

    public void INSERT_ACCOUNT_USERS(ProfileResponse.ProfileData data) {
        // Each call adds a row with a fresh autoincrement id, even for a user id already stored.
        // Two calls leave two rows, which UPDATE_ACCOUNT_USERS then overwrites together.
        getWritableDatabase().insert(TABLE_USERS, null, toValues(data));
    }

    /**
     * The table holds the logged-in user only, so every stored row takes the new profile.
     */
    public void UPDATE_ACCOUNT_USERS(ProfileResponse.ProfileData data) {
        // A null where clause matches every row. On an empty table nothing is written and no row
        // is created.
        getWritableDatabase().update(TABLE_USERS, toValues(data), null, null);
    }

    public void DELETE_ACCOUNT_USERS(long userId) {
        // Matches the server user id column, not the local autoincrement id. The id is bound as
        // its decimal text, and no match deletes nothing.
        getWritableDatabase().delete(TABLE_USERS, "User_id = ?", new String[]{String.valueOf(userId)});
    }

    private ContentValues toValues(ProfileResponse.ProfileData data) {
        // Keys must match the column names in onCreate exactly, or the insert or update fails for
        // that row.
        ContentValues values = new ContentValues();
        values.put("UserFullName", String.valueOf(data.UserFullName));
        values.put("GOUserID", String.valueOf(data.GOUserID));
        values.put("UserEmail", String.valueOf(data.UserEmail));
        values.put("UserType", String.valueOf(data.UserType));
        values.put("Mobile", String.valueOf(data.Mobile));
        values.put("MobileWhatsapp", String.valueOf(data.MobileWhatsapp));
        values.put("UserPhone", String.valueOf(data.UserPhone));
        values.put("UserImage", String.valueOf(data.UserImage));
        values.put("UserShownName", String.valueOf(data.UserShownName));
        values.put("UserAddress", String.valueOf(data.UserAddress));
        values.put("UserGender", String.valueOf(data.UserGender));
        values.put("PrithDate", String.valueOf(data.PrithDate));
        values.put("PrithPlace", String.valueOf(data.PrithPlace));
        values.put("DocumentType", String.valueOf(data.DocumentType));
        values.put("DocumentNo", String.valueOf(data.DocumentNo));
        values.put("Natialty_id", String.valueOf(data.Natialty_id));
        // Unlike the other fields, User_id is passed as-is rather than through String.valueOf, so
        // its stored form follows that field's own type.
        values.put("User_id", data.User_id);
        values.put("UserBusiness", String.valueOf(data.UserBusiness));
        values.put("UserBusinessType", String.valueOf(data.UserBusinessType));
        values.put("IsOnline", String.valueOf(data.IsOnline));
        values.put("GpsLong", String.valueOf(data.GpsLong));
        values.put("GpsLat", String.valueOf(data.GpsLat));
        values.put("ReleaseDate", String.valueOf(data.ReleaseDate));
        values.put("ExpireDate", String.valueOf(data.ExpireDate));
        values.put("FireBaseUser_id", String.valueOf(data.FireBaseUser_id));
        values.put("ReleasePlace", String.valueOf(data.ReleasePlace));
        values.put("UserClosestPersonName", String.valueOf(data.UserClosestPersonName));
        values.put("UserClosestPersonMobile", String.valueOf(data.UserClosestPersonMobile));
        values.put("UserFacebook", String.valueOf(data.UserFacebook));
        values.put("UserTwitter", String.valueOf(data.UserTwitter));
        values.put("UserInstgram", String.valueOf(data.UserInstgram));
        values.put("UserFax", String.valueOf(data.UserFax));
        values.put("UserBox", String.valueOf(data.UserBox));
        values.put("UserClosestPersonRelated", String.valueOf(data.UserClosestPersonRelated));
        values.put("JobId", String.valueOf(data.JobId));
        values.put("DocumentImage", String.valueOf(data.DocumentImage));
        values.put("DocumentImageBack", String.valueOf(data.DocumentImageBack));
        return values;
    }
}
