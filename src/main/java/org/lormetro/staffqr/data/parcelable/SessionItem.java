/*
 * Holds the fixed details of one session and passes them between Android components as a
 * Parcelable. Only the id and the name have getters; the date, times, room and active flag can
 * only be written to and read back from a Parcel, in one fixed order shared by writeToParcel and
 * the private constructor.
 */
package org.lormetro.staffqr.data.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class SessionItem implements Parcelable {
    private final long sessionId;
    private final String sessionName;
    private final String sessionDate;
    private final String sessionStart;
    private final String sessionEnd;
    private final String sessionRoom;
    private final boolean sessionActive;

    /**
     * The parameters follow the parcel order: name, date, start, end, room, then the active flag.
     */
    public SessionItem( long sessionId,
                        String sessionName,
                        String sessionDate,
                        String sessionStart,
                        String sessionEnd,
                        String sessionRoom,
                        boolean isActive) {
        this.sessionId = sessionId;
        this.sessionDate = sessionDate;
        this.sessionName = sessionName;
        this.sessionStart = sessionStart;
        this.sessionEnd = sessionEnd;
        this.sessionRoom = sessionRoom;
        this.sessionActive = isActive;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    /**
     * Must mirror writeToParcel field for field; a Parcel has no names, so a mismatch silently
     * misassigns every later value.
     */
    private SessionItem(Parcel in) {
        sessionId = in.readLong();
        sessionName = in.readString();
        sessionDate = in.readString();
        sessionStart = in.readString();
        sessionEnd = in.readString();
        sessionRoom = in.readString();
        // Any nonzero byte reads back as true.
        sessionActive = in.readByte() != 0;
    }

    /**
     * Android uses this public static CREATOR to rebuild sessions and session arrays from a
     * Parcel.
     */
    public static final Creator<SessionItem> CREATOR = new Creator<SessionItem>() {
        @Override
        public SessionItem createFromParcel(Parcel in) {
            return new SessionItem(in);
        }

        @Override
        public SessionItem[] newArray(int size) {
            return new SessionItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(sessionId);
        parcel.writeString(sessionName);
        parcel.writeString(sessionDate);
        parcel.writeString(sessionStart);
        parcel.writeString(sessionEnd);
        parcel.writeString(sessionRoom);
        // Written last as 1 or 0, so it must also be read last.
        parcel.writeByte((byte) (sessionActive ? 1 : 0));
    }
}
