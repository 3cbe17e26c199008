package app.dao;

import android.database.Cursor;

import com.brasania.kissfm.models.Schedule;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Maps every row of the query to a Schedule; no rows gives an empty list, not null.
 */
public class ScheduleQuery implements Callable {
    public final r.v.m query;
    public final ScheduleDaoImpl dao;

    public ScheduleQuery(ScheduleDaoImpl scheduleDaoImpl, r.v.m query) {
        this.dao = scheduleDaoImpl;
        this.query = query;
    }

    @Override
    public Object call() throws Exception {
        Cursor cursor = r.v.w.b.b(this.dao.__db, this.query, false, null);
        try {
            int idIndex = r.t.n.r0(cursor, "id");
            int hostIndex = r.t.n.r0(cursor, "host");
            int linkIndex = r.t.n.r0(cursor, "link");
            int descriptionIndex = r.t.n.r0(cursor, "description");
            int titleIndex = r.t.n.r0(cursor, "title");
            int dateIndex = r.t.n.r0(cursor, "date");
            int imageIndex = r.t.n.r0(cursor, "image");
            int timeIndex = r.t.n.r0(cursor, "time");
            int dayIndex = r.t.n.r0(cursor, "day");
            // Presized to the row count.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                Schedule schedule = new Schedule();
                // A NULL id reads as 0, the same value the insert turns into NULL.
                schedule.setId(cursor.getInt(idIndex));
                schedule.setHost(cursor.getString(hostIndex));
                schedule.setLink(cursor.getString(linkIndex));
                schedule.setDescription(cursor.getString(descriptionIndex));
                schedule.setTitle(cursor.getString(titleIndex));
                schedule.setDate(cursor.getString(dateIndex));
                schedule.setImage(cursor.getString(imageIndex));
                // time and day are returned exactly as stored, with no parsing.
                schedule.setTime(cursor.getString(timeIndex));
                schedule.setDay(cursor.getString(dayIndex));
                arrayList.add(schedule);
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }

    /**
     * The query is released only on collection, so further call() invocations can run it again.
     */
    @Override
    public void finalize() {
        this.query.r();
    }
}
