/*
 * Checks EventtoProvider through the app's ContentResolver under Robolectric. It covers which rows
 * item and collection URIs select, which URI and operation pairs throw, and that applyBatch undoes
 * every operation when one fails. count queries a URI with no projection or selection and closes
 * the cursor before returning its row count.
 */
package org.lormetro.staffqr.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import java.util.ArrayList;

import org.junit.Test;
import org.lormetro.staffqr.TestSupport;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventtoProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void itemUrisSelectByTheirIdsAndOnlyActiveRowsComeBack() {
        // Event 40 and session 400 are active while 41 and 401 are not; the counts below show that
        // both collection and item queries leave out inactive rows.
        resolver.insert(EventtoContract.Event.CONTENT_URI, TestSupport.event(40, "Active", null, 1));
        resolver.insert(EventtoContract.Event.CONTENT_URI, TestSupport.event(41, "Ended", null, 0));
        resolver.insert(EventtoContract.Session.CONTENT_URI, TestSupport.session(40, 400, "Open", 1));
        resolver.insert(EventtoContract.Session.CONTENT_URI, TestSupport.session(40, 401, "Closed", 0));

        assertEquals(1, count(EventtoContract.Event.CONTENT_URI));
        assertEquals(1, count(EventtoContract.Event.buildItemUri(40)));
        assertEquals(0, count(EventtoContract.Event.buildItemUri(41)));
        // _id 1 is a row, but items are found by event_id.
        assertEquals(0, count(EventtoContract.Event.buildItemUri(1)));
        assertEquals(1, count(EventtoContract.Session.CONTENT_URI));
        assertEquals(1, count(EventtoContract.Session.buildItemUri(400)));
        assertEquals(0, count(EventtoContract.Session.buildItemUri(401)));

        ContentValues renamed = new ContentValues();
        renamed.put("event_name", "Renamed");
        // Update and delete on item URIs each touch one row; session 401 is inactive, so deletes
        // reach rows that queries hide.
        assertEquals(1, resolver.update(EventtoContract.Event.buildItemUri(40), renamed, null, null));
        assertEquals(1, resolver.delete(EventtoContract.Session.buildItemUri(401), null, null));
    }

    @Test
    public void unknownUrisAndCollectionUpdatesThrow() {
        // The provider rejects this path with IllegalArgumentException.
        Uri unknown = Uri.parse("content://" + EventtoProvider.CONTENT_AUTHORITY + "/user");
        try {
            resolver.query(unknown, null, null, null, null);
            fail("query");
        } catch (IllegalArgumentException expected) {
        }
        // Inserts work only on collection URIs and updates only on item URIs, as the first test's
        // successful calls show for the other pairing.
        try {
            resolver.insert(EventtoContract.Event.buildItemUri(40), TestSupport.event(40, "Item", null, 1));
            fail("insert on an item URI");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.update(EventtoContract.Event.CONTENT_URI, new ContentValues(), null, null);
            fail("update on a collection URI");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void applyBatchIsAllOrNothing() throws Exception {
        // Event 40 exists beforehand, so the batch's leading delete of all events has something to
        // undo.
        resolver.insert(EventtoContract.Event.CONTENT_URI, TestSupport.event(40, "Kept", null, 1));
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newDelete(EventtoContract.Event.CONTENT_URI).build());
        batch.add(ContentProviderOperation.newInsert(EventtoContract.Event.CONTENT_URI)
                .withValues(TestSupport.event(42, "New", null, 1)).build());
        // event_name is not null: this insert fails, and the whole batch with it.
        batch.add(ContentProviderOperation.newInsert(EventtoContract.Event.CONTENT_URI)
                .withValues(TestSupport.event(43, null, null, 1)).build());
        try {
            resolver.applyBatch(EventtoProvider.CONTENT_AUTHORITY, batch);
            fail("batch with a failing insert");
        } catch (SQLException expected) {
        }
        // Event 40 is still present and 42 was never added, so the delete and the first insert
        // were both rolled back.
        assertEquals(1, count(EventtoContract.Event.buildItemUri(40)));
        assertEquals(0, count(EventtoContract.Event.buildItemUri(42)));

        // Without the failing insert the same batch commits: the delete removes 40 and the insert
        // adds 42.
        batch.remove(2);
        resolver.applyBatch(EventtoProvider.CONTENT_AUTHORITY, batch);
        assertEquals(0, count(EventtoContract.Event.buildItemUri(40)));
        assertEquals(1, count(EventtoContract.Event.buildItemUri(42)));
    }
}
