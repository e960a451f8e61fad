/*
 * Binds a cursor of event rows to list items, one inflated item_event view per holder. The base
 * CursorRecyclerAdapter hands bindViewHolder a cursor already moved to a row. That method reads
 * four text columns by name and fills the holder's three views: the start and end dates share one
 * view, and the location view is hidden when the location is empty.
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

public class EventsAdapter extends CursorRecyclerAdapter<EventsAdapter.ViewHolder> {

    public EventsAdapter(Context context, Cursor cursor, int flags){
        super(context,cursor,flags);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_event, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, Cursor cursor) {
        // Indexes are looked up by name on every bind, so a cursor without any one of these four
        // columns throws IllegalArgumentException here instead of showing a blank row.
        int eventNameIndex = cursor.getColumnIndexOrThrow("event_name");
        int eventStartDateIndex = cursor.getColumnIndexOrThrow("event_start_date");
        int eventEndDateIndex = cursor.getColumnIndexOrThrow("event_end_date");
        int eventLocationIndex = cursor.getColumnIndexOrThrow("event_location");

        final String eventName = cursor.getString(eventNameIndex);
        final String eventStartDate = cursor.getString(eventStartDateIndex);
        final String eventEndDate = cursor.getString(eventEndDateIndex);
        final String eventLocation = cursor.getString(eventLocationIndex);

        holder.tvEventName.setText(eventName);
        // The dates are joined as plain text: start A and end B show as "A - B". A null date shows
        // as the word null, because string concatenation is used.
        holder.tvEventDate.setText(eventStartDate+" - "+eventEndDate);
        // Null and empty locations both collapse the view with GONE, so it takes no space. VISIBLE
        // is set again in the other branch because a recycled holder may still carry GONE from an
        // earlier row.
        if (eventLocation!=null && eventLocation.length()>  0){
            holder.tvEventLocation.setText(eventLocation);
            holder.tvEventLocation.setVisibility(View.VISIBLE);
        }else holder.tvEventLocation.setVisibility(View.GONE);
    }

    /**
     * Caches the three text views once per inflated item, so binding does not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        final AppCompatTextView tvEventName,tvEventDate,tvEventLocation;
        ViewHolder(View view){
            super(view);
            tvEventName = view.findViewById(R.id.tv_event_name);
            tvEventDate = view.findViewById(R.id.tv_event_date);
            tvEventLocation = view.findViewById(R.id.tv_event_location);
        }
    }
}
