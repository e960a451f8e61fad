/*
 * Supplies SessionItem names to a spinner-style widget from one in-memory list that the adapter
 * keeps for its whole life. Callers replace the contents through swapItems, which empties and
 * refills that same list and then tells the widget to redraw. getView reuses recycled views
 * through a holder stored in the view's tag, so each row only has to set its text.
 */
package org.lormetro.staffqr.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

import org.lormetro.staffqr.R;
import org.lormetro.staffqr.data.parcelable.SessionItem;

public class SessionsSpinnerAdapter extends BaseAdapter {

    private final ArrayList<SessionItem> sessionItemArrayList;
    private final LayoutInflater mInflater;

    public SessionsSpinnerAdapter(Context context, ArrayList<SessionItem> sessionItemArrayList) {
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (sessionItemArrayList == null) sessionItemArrayList = new ArrayList<>();
        // The caller's list is kept by reference, so later changes the caller makes to it also
        // change what this adapter shows.
        this.sessionItemArrayList = sessionItemArrayList;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * A null sessionList throws NullPointerException when it is copied, before the held list is
     * cleared.
     */
    public void swapItems(ArrayList<SessionItem> sessionList){
        // Copied first, since sessionList may be the held list itself.
        ArrayList<SessionItem> items = new ArrayList<>(sessionList);
        sessionItemArrayList.clear();
        sessionItemArrayList.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sessionItemArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return sessionItemArrayList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes whenever items shift.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no recycled view, a new one is inflated and its holder saved in the tag. A recycled
        // view brings back the holder made when it was first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_spinner, parent, false);
            holder = new ViewHolder();
            holder.tvSession = convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String sessionName = sessionItemArrayList.get(position).getSessionName();
        holder.tvSession.setText(sessionName);
        return convertView;
    }

    private static class ViewHolder{
        private AppCompatTextView tvSession;
    }
}
