/*
 * Creates and upgrades the local SQLite file that holds three tables: events, their sessions, and
 * check-in/check-out records, with columns named by the contract's column constants. The provider
 * builds one instance and asks it for readable or writable handles; SQLiteOpenHelper calls
 * onCreate the first time the file is opened and onUpgrade when DB_VERSION is higher than the
 * version stored in the file.
 */
package org.lormetro.staffqr.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventtoDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "eventtostaffqr.db";
    /**
     * Raising this number makes the helper call onUpgrade on devices that hold an older file,
     * which drops every table together with its rows.
     */
    private static final int DB_VERSION = 1;
    public static final String TABLE_EVENT = "event";
    public static final String TABLE_SESSION = "session";
    static final String TABLE_CHECKIN_CHECKOUT = "checkin_checkout";

    /**
     * Each table gets its own autoincrement _id, while event_id and session_id hold separate
     * not-null identifiers that the provider's single-item URIs are matched against.
     */
    private static final String CREATE_TABLE_EVENTS = "create table " + TABLE_EVENT + " ("
            + EventtoContract.Event.ID + " integer primary key autoincrement, "
            + EventtoContract.Event.KEY_EVENT_ID + " integer not null, "
            + EventtoContract.Event.KEY_NAME + " text not null, "
            + EventtoContract.Event.KEY_LOCATION + " text, "
            + EventtoContract.Event.KEY_START_DATE + " text not null, "
            + EventtoContract.Event.KEY_END_DATE + " text not null, "
            + EventtoContract.Event.KEY_IMAGE_URL + " text not null, "
            + EventtoContract.Event.KEY_EVENT_ACTIVE + " numeric not null, "
            + EventtoContract.Event.KEY_EVENT_EMAIL + " text); ";

    private static final String CREATE_TABLE_SESSIONS = "create table " + TABLE_SESSION + " ("
            + EventtoContract.Session.ID + " integer primary key autoincrement, "
            + EventtoContract.Session.KEY_FK_EVENT_ID + " integer not null, "
            + EventtoContract.Session.KEY_SESSION_ID + " integer not null, "
            + EventtoContract.Session.KEY_SESSION_DATE + " text not null, "
            + EventtoContract.Session.KEY_NAME + " text not null, "
            + EventtoContract.Session.KEY_SESSION_START + " text not null, "
            + EventtoContract.Session.KEY_SESSION_END + " text not null, "
            + EventtoContract.Session.KEY_SESSION_ROOM + " text not null, "
            + EventtoContract.Session.KEY_SESSION_ACTIVE + " numeric not null); ";

    /**
     * user_id is stored as text, while the event and session ids here are integers.
     */
    private static final String CREATE_TABLE_CHECKIN_CHECKOUT = "create table " + TABLE_CHECKIN_CHECKOUT + " ("
            + EventtoContract.CheckinCheckout.ID + " integer primary key autoincrement, "
            + EventtoContract.CheckinCheckout.KEY_USER_ID + " text not null, "
            + EventtoContract.CheckinCheckout.KEY_EVENT_ID + " integer not null, "
            + EventtoContract.CheckinCheckout.KEY_SESSION_ID + " integer not null, "
            + EventtoContract.CheckinCheckout.KEY_STATUS + " numeric not null);";

    EventtoDatabase(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All three tables are created in one transaction: if any statement throws SQLException
        // the trace is printed, the transaction is never marked successful, and endTransaction
        // rolls back every table created so far.
        db.beginTransaction();
        try {
            // Turns off SQLite's automatic transient indexes for queries on this connection.
            db.execSQL("PRAGMA automatic_index=off;");
            db.execSQL(CREATE_TABLE_EVENTS);
            db.execSQL(CREATE_TABLE_SESSIONS);
            db.execSQL(CREATE_TABLE_CHECKIN_CHECKOUT);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables are dropped whatever oldVersion and newVersion are, so all stored rows are lost
        // before onCreate rebuilds an empty schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHECKIN_CHECKOUT);

        onCreate(db);
    }
}
