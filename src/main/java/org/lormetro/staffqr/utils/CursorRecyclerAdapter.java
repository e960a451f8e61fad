package org.lormetro.staffqr.utils;

import android.content.Context;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter over a Cursor: one item per row. The cursor belongs to whoever hands it
 * in (here a loader), so it is never closed here.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor mCursor;

    /**
     * The flags are those of a CursorAdapter; the loaders hand in a fresh cursor when the data
     * changes, so none of them is acted on.
     */
    public CursorRecyclerAdapter(Context context, Cursor cursor, int flags) {
        mCursor = cursor;
    }

    /**
     * Binds the row the cursor stands on to the holder.
     */
    public abstract void bindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("No row at position " + position);
        }
        bindViewHolder(holder, mCursor);
    }

    @Override
    public int getItemCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * The cursor moved to the row at position, or null when there is no such row.
     */
    public Cursor getItem(int position) {
        if (mCursor != null && mCursor.moveToPosition(position)) {
            return mCursor;
        }
        return null;
    }

    public void swapCursor(Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }
}
