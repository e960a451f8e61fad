package org.lormetro.staffqr.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;

/**
 * This contract ensures a flow of data information between the local SQLite db and the app
 */
public class EventtoContract {

    /**
     * Every content URI starts from this base. The authority must equal the one the provider
     * registers in its UriMatcher, or no URI built here will match.
     */
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://"
            + EventtoProvider.CONTENT_AUTHORITY);

    /**
     * These path segments are also registered with the provider's UriMatcher, so changing one
     * changes both the URIs built here and the matching.
     */
    static final String PATH_EVENT = "event";
    static final String PATH_SESSION = "session";
    static final String PATH_CHECKIN_CHECKOUT = "checkin_checkout";

    /**
     * Common base providing the item id of a content item URI
     */
    abstract static class Base {
        static String getItemId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Events schema
     */
    private interface EventColumns {
        /**
         * Android cursor adapters expect a column named "_id".
         */
        String ID = "_id";
        String KEY_EVENT_ID = "event_id";
        String KEY_NAME = "event_name";
        String KEY_LOCATION = "event_location";
        String KEY_START_DATE = "event_start_date";
        String KEY_END_DATE = "event_end_date";
        String KEY_IMAGE_URL = "event_image_url";
        String KEY_EVENT_ACTIVE = "event_active";
        String KEY_EVENT_EMAIL = "event_email";
    }

    /**
     * Event schema
     */
    public static class Event extends Base implements EventColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENT).build();

        /**
         * Resolves to "vnd.android.cursor.dir/event" for the collection. The item type below uses
         * the item base type with the same suffix.
         */
        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_EVENT;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_EVENT;

        /**
         * Build URI from table row ID
         *
         * @param id Table row ID
         * @return URI
         */
        static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Qualified with the table name, giving "event._id ASC".
         */
        public static final String DEFAULT_SORT_ORDER = EventtoDatabase.TABLE_EVENT + "." + Event.ID + " ASC";
    }


    /**
     * Session schema
     */
    private interface SessionColumns {

        String ID = "_id";
        String KEY_FK_EVENT_ID = "fk_event_id"; //event foreign key
        String KEY_NAME = "session_name";
        String KEY_SESSION_ID = "session_id";
        String KEY_SESSION_DATE = "session_date";
        String KEY_SESSION_START = "session_start";
        String KEY_SESSION_END = "session_end";
        String KEY_SESSION_ROOM = "session_room";
        String KEY_SESSION_ACTIVE = "session_active";
        String KEY_SESSION_SELECTED = "session_selected";
    }

    /**
     * Session schema
     */
    public static class Session extends Base implements SessionColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SESSION).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_SESSION;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_SESSION;

        /**
         * Build URI from table row ID
         *
         * @param id Table row ID
         * @return URI
         */
        static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static final String DEFAULT_SORT_ORDER = EventtoDatabase.TABLE_SESSION + "." + Session.ID + " ASC";

    }

    /**
     * checkin_checkout schema
     */
    private interface CheckinCheckoutColumns {
        String ID = "_id";
        String KEY_USER_ID = "user_id";
        String KEY_EVENT_ID = "event_id";
        String KEY_SESSION_ID = "session_id";
        String KEY_STATUS = "status";
    }

    /**
     * Checkin_checkout Table schema
     */
    public static class CheckinCheckout extends Base implements CheckinCheckoutColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CHECKIN_CHECKOUT).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_CHECKIN_CHECKOUT;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_CHECKIN_CHECKOUT;

        /**
         * Build URI from table row ID
         *
         * @param id Table row ID
         * @return URI
         */
        static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    /**
     * User helper columns
     */
    private interface UserCols {
        String PASSWORD = "password";
        String EMAIL = "email";
    }

    /**
     * User helper
     */
    public class UserHelper extends Base implements UserCols {

    }

}
