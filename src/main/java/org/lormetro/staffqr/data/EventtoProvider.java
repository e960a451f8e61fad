/*
 * Serves the event, session and check-in/check-out tables to the rest of the app through content
 * URIs under CONTENT_AUTHORITY. Each call matches its URI against the static URI_MATCHER to pick a
 * table and, for item URIs, a row condition built from the numeric last path segment; the
 * EventtoDatabase helper made in onCreate supplies the database. Writes notify observers of the
 * touched URI and query registers its cursor on the URI it was given, so observers re-query after
 * inserts, updates and deletes. applyBatch wraps a list of operations in one transaction, with
 * each operation calling back into insert, update or delete.
 */
package org.lormetro.staffqr.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;

/**
 * ContentProvider for database abstractions. Provides access to SQLite Database
 */
public class EventtoProvider extends ContentProvider {

    /**
     * The hundreds digit picks the table and a trailing 10 marks a single-item URI that ends in a
     * numeric id.
     */
    public static final int CODE_ALL_EVENTS = 100;
    public static final int CODE_SINGLE_EVENT = 110;
    public static final int CODE_ALL_SESSION = 200;
    public static final int CODE_SINGLE_SESSION = 210;
    public static final int CODE_ALL_CHECKIN_CHECKOUT = 300;
    public static final int CODE_SINGLE_CHECKIN_CHECKOUT = 310;
    public static final String CONTENT_AUTHORITY = "org.lormetro.staffqr.data.EventtoProvider";

    /**
     * Filled once in the static block; URIs it does not know match NO_MATCH, which every method
     * except getType rejects with IllegalArgumentException.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private EventtoDatabase mEventtoDatabase;

    private static final String INVALID_URI_MESSAGE = "Invalid Uri: ";
    /**
     * Placed between a column name and an id to build raw where clauses such as event_id = 42.
     */
    private static final String EQUALS = " = ";

    static {
        URI_MATCHER.addURI(CONTENT_AUTHORITY, EventtoContract.PATH_EVENT, CODE_ALL_EVENTS);
        // The # wildcard matches only a numeric segment, so a path like event/abc matches nothing.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, EventtoContract.PATH_EVENT + "/#", CODE_SINGLE_EVENT);
        URI_MATCHER.addURI(CONTENT_AUTHORITY, EventtoContract.PATH_SESSION, CODE_ALL_SESSION);
        URI_MATCHER.addURI(CONTENT_AUTHORITY, EventtoContract.PATH_SESSION + "/#", CODE_SINGLE_SESSION);
        URI_MATCHER.addURI(CONTENT_AUTHORITY, EventtoContract.PATH_CHECKIN_CHECKOUT, CODE_ALL_CHECKIN_CHECKOUT);
        URI_MATCHER.addURI(CONTENT_AUTHORITY, EventtoContract.PATH_CHECKIN_CHECKOUT + "/#", CODE_SINGLE_CHECKIN_CHECKOUT);

    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened lazily on the first
        // getReadableDatabase or getWritableDatabase call.
        mEventtoDatabase = new EventtoDatabase(getContext());
        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Closing releases the open connection, and the helper opens a new one on the next
        // getReadableDatabase or getWritableDatabase call.
        mEventtoDatabase.close();
    }

    @Override
    public String getType(Uri uri) {
        // Unknown URIs give null here rather than an exception.
        switch (URI_MATCHER.match(uri)) {
            case CODE_ALL_CHECKIN_CHECKOUT:
                return EventtoContract.CheckinCheckout.CONTENT_TYPE;
            case CODE_SINGLE_CHECKIN_CHECKOUT:
                return EventtoContract.CheckinCheckout.CONTENT_ITEM_TYPE;
            case CODE_ALL_SESSION:
                return EventtoContract.Session.CONTENT_TYPE;
            case CODE_SINGLE_SESSION:
                return EventtoContract.Session.CONTENT_ITEM_TYPE;
            case CODE_ALL_EVENTS:
                return EventtoContract.Event.CONTENT_TYPE;
            case CODE_SINGLE_EVENT:
                return EventtoContract.Event.CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertUri;
        long insertId;
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase sqLiteDatabase = mEventtoDatabase.getWritableDatabase();
        // Only collection URIs accept inserts; posting to an item URI such as event/5 throws.
        switch (match) {
            case CODE_ALL_CHECKIN_CHECKOUT:
                insertId = sqLiteDatabase.insert(EventtoDatabase.TABLE_CHECKIN_CHECKOUT, null, values);
                // The new row id becomes the last path segment, so id 7 gives
                // .../checkin_checkout/7.
                insertUri = EventtoContract.CheckinCheckout.buildItemUri(insertId);
                break;
            case CODE_ALL_EVENTS:
                insertId = sqLiteDatabase.insert(EventtoDatabase.TABLE_EVENT, null, values);
                insertUri = EventtoContract.Event.buildItemUri(insertId);
                break;
            case CODE_ALL_SESSION:
                insertId = sqLiteDatabase.insert(EventtoDatabase.TABLE_SESSION, null, values);
                insertUri = EventtoContract.Session.buildItemUri(insertId);
                break;
            default:
                throw new IllegalArgumentException(INVALID_URI_MESSAGE + uri + " for insert ");
        }
        // SQLiteDatabase.insert returns -1 instead of throwing on failures such as a not-null
        // violation; turning that into SQLException keeps a URI ending in -1 from reaching callers
        // or observers.
        if (insertId == -1) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        // Cursors registered on the collection URI also hear this item notification, because
        // setNotificationUri observes descendants.
        getContext().getContentResolver().notifyChange(insertUri, null);
        return insertUri;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String id;
        // SQLiteQueryBuilder ANDs the caller's where and selectionArgs with any condition added
        // through appendWhere.
        switch (URI_MATCHER.match(uri)) {
            case CODE_ALL_CHECKIN_CHECKOUT:
                builder.setTables(EventtoDatabase.TABLE_CHECKIN_CHECKOUT);
                break;
            case CODE_SINGLE_CHECKIN_CHECKOUT:
                // Check-in item URIs are matched on the row _id.
                id = EventtoContract.CheckinCheckout.ID;
                builder.setTables(EventtoDatabase.TABLE_CHECKIN_CHECKOUT);
                builder.appendWhere(id + EQUALS + uri.getLastPathSegment());
                break;
            case CODE_ALL_EVENTS:
                builder.setTables(EventtoDatabase.TABLE_EVENT);
                // Collection queries for events and sessions return only rows whose active flag
                // equals 1; inactive rows stay in the table but are not returned.
                builder.appendWhere(EventtoContract.Event.KEY_EVENT_ACTIVE + EQUALS + "1");
                break;
            case CODE_SINGLE_EVENT:
                // Event item URIs are matched on the event_id column, not _id; for .../event/42
                // the added clause is event_id = 42 AND event_active = 1.
                id = EventtoContract.Event.KEY_EVENT_ID;
                builder.setTables(EventtoDatabase.TABLE_EVENT);
                builder.appendWhere(id + EQUALS + uri.getLastPathSegment() + " AND " + EventtoContract.Event.KEY_EVENT_ACTIVE + EQUALS + "1");
                break;
            case CODE_ALL_SESSION:
                builder.setTables(EventtoDatabase.TABLE_SESSION);
                builder.appendWhere(EventtoContract.Session.KEY_SESSION_ACTIVE + EQUALS + "1");
                break;
            case CODE_SINGLE_SESSION:
                // Session item URIs are matched on session_id and also require the active flag, so
                // an inactive session returns an empty cursor.
                id = EventtoContract.Session.KEY_SESSION_ID;
                builder.setTables(EventtoDatabase.TABLE_SESSION);
                builder.appendWhere(id + EQUALS + uri.getLastPathSegment() + " AND " + EventtoContract.Session.KEY_SESSION_ACTIVE + EQUALS + "1");
                break;
            default:
                throw new IllegalArgumentException(INVALID_URI_MESSAGE + uri);
        }

        // groupBy and having are null and sortOrder passes through unchanged, so callers wanting a
        // fixed order supply one such as Event.DEFAULT_SORT_ORDER.
        Cursor cursor = builder.query(mEventtoDatabase.getReadableDatabase(), projection, where, selectionArgs, null, null, sortOrder);
        // Registers the cursor so that a notifyChange on this URI or any descendant marks its
        // content as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final SQLiteDatabase db = mEventtoDatabase.getWritableDatabase();
        // Every insert, update and delete run by the operations joins this one transaction: if any
        // apply throws, setTransactionSuccessful is skipped and endTransaction rolls all of them
        // back.
        db.beginTransaction();
        try {
            final int size = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[size];
            for (int i = 0; i < size; i++) {
                // Passing the results filled so far lets an operation back-reference ids produced
                // by operations at lower indexes.
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        int count;
        String id;
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase sqLiteDatabase = mEventtoDatabase.getWritableDatabase();
        switch (match) {
            case CODE_ALL_CHECKIN_CHECKOUT:
                // A null where deletes every row in the table, and delete still returns the number
                // of rows removed.
                sqLiteDatabase.beginTransaction();
                try {
                    count = sqLiteDatabase.delete(EventtoDatabase.TABLE_CHECKIN_CHECKOUT, where, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_SINGLE_CHECKIN_CHECKOUT:
                id = EventtoContract.CheckinCheckout.ID;
                // The condition comes from path segment 1 via getItemId, so .../checkin_checkout/9
                // becomes _id = 9.
                count = sqLiteDatabase.delete(EventtoDatabase.TABLE_CHECKIN_CHECKOUT, id + EQUALS +
                        EventtoContract.CheckinCheckout.getItemId(uri), selectionArgs);
                break;
            case CODE_ALL_EVENTS:
                sqLiteDatabase.beginTransaction();
                try {
                    count = sqLiteDatabase.delete(EventtoDatabase.TABLE_EVENT, where, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_SINGLE_EVENT:
                // Event item deletes are matched on event_id, the same column query uses for event
                // item URIs, and not on _id.
                id = EventtoContract.Event.KEY_EVENT_ID;
                sqLiteDatabase.beginTransaction();
                try {
                    count = sqLiteDatabase.delete(EventtoDatabase.TABLE_EVENT, id + EQUALS +
                            EventtoContract.Event.getItemId(uri), selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_SESSION:
                sqLiteDatabase.beginTransaction();
                try {
                    count = sqLiteDatabase.delete(EventtoDatabase.TABLE_SESSION, where, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_SINGLE_SESSION:
                // Session item deletes are matched on session_id with no active-flag condition, so
                // inactive sessions are removed as well.
                id = EventtoContract.Session.KEY_SESSION_ID;
                count = sqLiteDatabase.delete(EventtoDatabase.TABLE_SESSION, id + EQUALS +
                        EventtoContract.Session.getItemId(uri), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException(INVALID_URI_MESSAGE + uri);
        }
        // The notification goes out on the URI given even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        int count;
        String id;
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase sqLiteDatabase = mEventtoDatabase.getWritableDatabase();
        // Only item URIs can be updated; a collection URI such as .../session throws
        // IllegalArgumentException.
        switch (match) {
            case CODE_SINGLE_CHECKIN_CHECKOUT:
                id = EventtoContract.CheckinCheckout.ID;
                count = sqLiteDatabase.update(EventtoDatabase.TABLE_CHECKIN_CHECKOUT, values, id + EQUALS +
                        EventtoContract.CheckinCheckout.getItemId(uri), selectionArgs);
                break;
            case CODE_SINGLE_EVENT:
                id = EventtoContract.Event.KEY_EVENT_ID;
                count = sqLiteDatabase.update(EventtoDatabase.TABLE_EVENT, values, id + EQUALS +
                        EventtoContract.Event.getItemId(uri), selectionArgs);
                break;
            case CODE_SINGLE_SESSION:
                // No active-flag condition is added here, so a session hidden from query can still
                // be updated, and reactivated, through its item URI.
                id = EventtoContract.Session.KEY_SESSION_ID;
                count = sqLiteDatabase.update(EventtoDatabase.TABLE_SESSION, values, id + EQUALS +
                        EventtoContract.Session.getItemId(uri), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException(INVALID_URI_MESSAGE + uri);
        }
        // As with delete, observers are notified even when no row matched and count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
