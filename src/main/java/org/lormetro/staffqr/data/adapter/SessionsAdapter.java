/*
 * Shows session rows from a cursor as a list, one item_session view per holder. For each position
 * the base cursor adapter calls bindViewHolder, which fills a single text view from the
 * session_name column.
 */
package org.lormetro.staffqr.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import org.lormetro.staffqr.R;
import org.lormetro.staffqr.utils.CursorRecyclerAdapter;

public class SessionsAdapter extends CursorRecyclerAdapter<SessionsAdapter.ViewHolder> {

    public SessionsAdapter(Context context, Cursor cursor, int flags){
        super(context,cursor,flags);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_session, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, Cursor cursor) {
        // A cursor with no session_name column throws IllegalArgumentException here, not later
        // when the text is set.
        int sessionNameIndex = cursor.getColumnIndexOrThrow("session_name");
        String sessionName = cursor.getString(sessionNameIndex);

        holder.tvSessionName.setText(sessionName);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Found once when the item view is inflated, then reused each time the holder is bound to
         * another row.
         */
        final AppCompatTextView tvSessionName;

        ViewHolder(View view){
            super(view);
            tvSessionName = view.findViewById(R.id.tv_session_name);

        }
    }
}
