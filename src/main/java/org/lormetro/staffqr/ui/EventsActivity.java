/*
 * Lists the stored events and opens SessionsActivity for the tapped one. onCreate builds the list
 * with an empty adapter, shows a blocking progress dialog and starts loader 0. The CursorLoader
 * queries the event rows in the contract's default sort order, and onLoadFinished closes the
 * dialog and gives the cursor to the adapter. The exit menu item goes to the login screen and
 * finishes this activity.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.lormetro.staffqr.R;
import org.lormetro.staffqr.data.EventtoContract;
import org.lormetro.staffqr.data.adapter.EventsAdapter;
import org.lormetro.staffqr.data.network.NetworkOperations;
import org.lormetro.staffqr.utils.ItemClickSupport;
import org.lormetro.staffqr.utils.OffsetDecoration;

public class EventsActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor>,
        ItemClickSupport.OnItemClickListener {
    //region  FIELDS
    private EventsAdapter eventsAdapter;
    private ProgressDialog mProgressDialog;
    //endregion

    //region CLASS METHODS

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        //region WIDGETS
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.loading);
        // The user cannot dismiss the dialog, so it stays open until dismissProgressDialog runs
        // after the first load.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.please_wait));

        RecyclerView eventsRecyclerView = findViewById(R.id.recycler_events);
        ItemClickSupport.addTo(eventsRecyclerView).setOnItemClickListener(this);

        //the events are shown in a vertical list, so we use RecyclerView with LinearLayoutManager
        eventsRecyclerView.setHasFixedSize(true);
        eventsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        //here we add the spacing that separates the elements in the list
        OffsetDecoration verticalSpacing =
                new OffsetDecoration(this, R.dimen.event_items_margin);
        eventsRecyclerView.addItemDecoration(verticalSpacing);

        // The adapter starts without a cursor; rows reach it only through swapCursor in
        // onLoadFinished.
        eventsAdapter = new EventsAdapter(this, null, 1);
        eventsRecyclerView.setAdapter(eventsAdapter);
        //endregion

        showProgressDialog();
        // forceLoad starts the query at once, so the dialog shown just before is closed only by
        // its result.
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.action_exit) {
            // finish removes this screen from the back stack, so pressing back on the login screen
            // does not return to the event list.
            NetworkOperations.goToLogin(this );
            finish(); //finalizamos la activity actual
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region MANAGER INTERFACE METHODS
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The projection must include event_id, because onItemClicked reads that column with
        // getColumnIndexOrThrow and would throw without it.
        String[] cols = new String[]{
                "event._id",
                "event_id",
                "event_name",
                "event_start_date",
                "event_end_date",
                "event_location"
        };

        //for extract the data
        String order = EventtoContract.Event.DEFAULT_SORT_ORDER;

        return new CursorLoader(this, EventtoContract.Event.CONTENT_URI, cols, null, null, order);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The dialog is closed even when the cursor is null, so a failed query does not leave the
        // screen blocked.
        dismissProgressDialog();
        if (cursor != null){
            // An empty cursor is swapped in as well, since the loader closes the one it replaces.
            eventsAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its cursor here so it keeps no reference to one the loader is about to
        // close.
        eventsAdapter.swapCursor(null);
    }
    //endregion

    //region INTERFACE LISTENER METHODS
    @Override
    public void onItemClicked(RecyclerView parent, int position, View v) {
        EventsAdapter adapter = (EventsAdapter) parent.getAdapter();
        Cursor c = adapter.getItem(position);
        // A null item is skipped and no screen opens.
        if (c != null){
            long id_evento = c.getLong(c.getColumnIndexOrThrow("event_id"));

            Intent intent = new Intent(this, SessionsActivity.class);
            // The event is passed as a long extra under the key event_id.
            intent.putExtra("event_id", id_evento);
            startActivity(intent);
        }
    }

    //endregion

    //region OTHER METHODS
    private void showProgressDialog(){
        if (mProgressDialog != null){
            // The dialog is shown only when it is not already showing, so repeated calls are
            // harmless.
            if (!mProgressDialog.isShowing()) mProgressDialog.show();
        }
    }

    private void dismissProgressDialog(){
        // The cancel is posted to this thread's message queue, so it runs after the current loader
        // callback returns rather than inside it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null){
                    if (mProgressDialog.isShowing()) mProgressDialog.cancel();
                }
            }
        });
    }
    //endregion

}
