/*
 * Lists the sessions of one event and starts the scanner for the session the user taps. onCreate
 * shows a non-cancelable progress dialog and starts a cursor load filtered by the event id from
 * the launching intent's extras. onLoadFinished closes the dialog and hands the cursor to the
 * adapter. The adapter's cursor is the only shared state. A tap reads every row of it into a list
 * and passes that list, with the tapped row's ids, to ScannerActivity.
 */
package org.lormetro.staffqr.ui;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.lormetro.staffqr.R;
import org.lormetro.staffqr.data.EventtoContract;
import org.lormetro.staffqr.data.adapter.SessionsAdapter;
import org.lormetro.staffqr.data.network.NetworkUtils;
import org.lormetro.staffqr.data.parcelable.SessionItem;
import org.lormetro.staffqr.ui.camera.ScannerActivity;
import org.lormetro.staffqr.utils.ItemClickSupport;

public class SessionsActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, ItemClickSupport.OnItemClickListener {

    private SessionsAdapter sessionsAdapter;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sessions);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.loading);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.please_wait));

        RecyclerView recyclerView = findViewById(R.id.recycler_sessions);
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));

        // The adapter starts with no cursor, and taps find nothing to read until onLoadFinished
        // swaps one in.
        sessionsAdapter = new SessionsAdapter(this, null, 1);
        recyclerView.setAdapter(sessionsAdapter);

        showProgressDialog();
        Bundle bundle = getIntent().getExtras();
        // The extras become the loader's args, so the launching intent must carry extras.
        // forceLoad starts the query now instead of waiting for a content change.
        getLoaderManager().initLoader(0, bundle, this).forceLoad();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every column read by getColumnIndexOrThrow in onItemClicked must be listed here, or that
        // call throws IllegalArgumentException on tap.
        String[] PROJECTION = {
                "session._id",
                "fk_event_id",
                "session_id",
                "session_date",
                "session_name",
                "session_start",
                "session_end",
                "session_room",
                "session_active"
        };
        // The long is joined straight into the selection, so event 42 gives "fk_event_id = 42". A
        // missing event_id key reads as 0 and matches fk_event_id = 0.
        String WHERE_CLAUSE = "fk_event_id"
                + " = " + args.getLong("event_id");

        return new CursorLoader(this,
                EventtoContract.Session.CONTENT_URI,
                PROJECTION, WHERE_CLAUSE, null,
                EventtoContract.Session.DEFAULT_SORT_ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        dismissProgressDialog();
        // The dialog closes even for an empty result. An empty cursor is swapped in as well, since
        // the loader closes the one it replaces.
        if (data != null)
            sessionsAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so nothing reads it after the loader releases it.
        sessionsAdapter.swapCursor(null);
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {

        ArrayList<SessionItem> sessionItemList = new ArrayList<>();

        // Walks the shared cursor from the first row to past the last and builds one SessionItem
        // per row, in cursor order.
        Cursor cursor = sessionsAdapter.getCursor();
        if (cursor != null && cursor.moveToFirst())
            while (!cursor.isAfterLast()) {
                int colSessionId = cursor.getColumnIndexOrThrow(
                        "session_id");
                int colSessionDate = cursor.getColumnIndexOrThrow(
                        "session_date");
                int colSessionName = cursor.getColumnIndexOrThrow(
                        "session_name");
                int colSessionStart = cursor.getColumnIndexOrThrow(
                        "session_start");
                int colSessionEnd = cursor.getColumnIndexOrThrow(
                        "session_end");
                int colSessionRoom = cursor.getColumnIndexOrThrow(
                        "session_room");
                int colSessionActive = cursor.getColumnIndexOrThrow(
                        "session_active");

                long sessionId = cursor.getLong(colSessionId);
                String sessionDate = cursor.getString(colSessionDate);
                String sessionName = cursor.getString(colSessionName);
                String sessionStart = cursor.getString(colSessionStart);
                String sessionEnd = cursor.getString(colSessionEnd);
                String sessionRoom = cursor.getString(colSessionRoom);
                // session_active 0 gives ended true. Any other value, such as 1, gives false.
                boolean isSessionEnded = cursor.getInt(colSessionActive) == 0;

                sessionItemList.add(new SessionItem(sessionId, sessionName,
                        sessionDate, sessionStart, sessionEnd, sessionRoom,
                        isSessionEnded));
                cursor.moveToNext();
            }

        // The walk above moved the cursor, so the tapped row is looked up by position afterwards.
        cursor = sessionsAdapter.getItem(position);
        // With no row for this position, no scanner is started.
        if (cursor != null) {
            int colFkEventId = cursor.
                    getColumnIndexOrThrow("fk_event_id");
            int colSessionId = cursor.
                    getColumnIndexOrThrow("session_id");

            long eventId = cursor.getLong(colFkEventId);
            long sessionId = cursor.getLong(colSessionId);

            Intent intent = new Intent(this, ScannerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("fk_event_id", eventId);
            bundle.putLong("session_id", sessionId);
            bundle.putInt("session_selected", position);
            bundle.putBoolean("AUTO_FOCUS", true);
            // The full session list goes along with the tapped session's ids and position.
            bundle.putParcelableArrayList(NetworkUtils.KEY_SESSION_LIST, sessionItemList);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void showProgressDialog() {
        // Stops a second show() call while the dialog is already up.
        if (mProgressDialog != null && !mProgressDialog.isShowing())
            mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // The cancel is queued on the current thread's looper and runs after the current callback
        // returns. isShowing is checked again at that moment.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
            }
        });
    }
}
