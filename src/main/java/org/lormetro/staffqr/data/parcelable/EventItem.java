/*
 * Holds the fixed details of one event and lets Android pass it between components as a
 * Parcelable. writeToParcel and the private Parcel constructor must handle the same fields in the
 * same order, because a Parcel holds only a sequence of values and no names.
 */
package org.lormetro.staffqr.data.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class EventItem implements Parcelable {
    private final long eventId;
    private final String eventName;
    private final String eventDateStart;
    private final String eventDateEnd;
    private final String eventLocation;
    private final String eventImageURL;
    private final boolean eventActive;
    private final String eventEmail;

    /**
     * The parameter order puts location before the two dates, unlike the field declarations, so
     * positional string arguments must follow this order.
     */
    public EventItem ( long eventId,
                       String eventName,
                       String eventLocation,
                       String eventDateStart,
                       String eventDateEnd,
                       String eventImageURL,
                       boolean isActive,
                       String eventEmail) {
        this.eventId = eventId;
        this.eventName = eventName;
        this.eventLocation = eventLocation;
        this.eventDateStart = eventDateStart;
        this.eventDateEnd = eventDateEnd;
        this.eventImageURL = eventImageURL;
        this.eventActive = isActive;
        this.eventEmail = eventEmail;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value into the wrong field.
     */
    private EventItem(Parcel in) {
        eventId = in.readLong();
        eventName = in.readString();
        eventLocation = in.readString();
        eventDateStart = in.readString();
        eventDateEnd = in.readString();
        eventImageURL = in.readString();
        // The flag is stored as one byte, and any nonzero value reads back as true.
        eventActive = in.readByte() != 0;
        eventEmail = in.readString();
    }

    /**
     * Android uses this public static CREATOR to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<EventItem> CREATOR = new Creator<EventItem>() {
        @Override
        public EventItem createFromParcel(Parcel in) {
            return new EventItem(in);
        }

        @Override
        public EventItem[] newArray(int size) {
            return new EventItem[size];
        }
    };

    public long getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventDateEnd() {
        return eventDateEnd;
    }

    public String getEventDateStart() {
        return eventDateStart;
    }

    public String getEventImageURL() {
        return eventImageURL;
    }

    public boolean isEventActive() {
        return eventActive;
    }

    public String getEventEmail() {
        return eventEmail;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here (id, name, location, start, end, image, flag, email) is the
        // contract the Parcel constructor reads back.
        parcel.writeLong(eventId);
        parcel.writeString(eventName);
        parcel.writeString(eventLocation);
        parcel.writeString(eventDateStart);
        parcel.writeString(eventDateEnd);
        parcel.writeString(eventImageURL);
        // The flag is written as 1 for true and 0 for false, because it is written as a byte.
        parcel.writeByte((byte) (eventActive ? 1 : 0));
        parcel.writeString(eventEmail);
    }
}
