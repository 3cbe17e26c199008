/*
 * Maps every row of a prepared schedules query to a Schedule, in cursor order, as the callable
 * behind ScheduleDaoImpl.findByDay. It can run many times with the same bound query, once per
 * table change. The query goes back to Room's pool only in finalize().
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.brasania.kissfm.models.Schedule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ScheduleQuery implements Callable<List<Schedule>> {
    public final RoomSQLiteQuery query;
    public final ScheduleDaoImpl dao;

    public ScheduleQuery(ScheduleDaoImpl scheduleDaoImpl, RoomSQLiteQuery query) {
        this.dao = scheduleDaoImpl;
        this.query = query;
    }

    @Override
    public List<Schedule> call() throws Exception {
        Cursor cursor = DBUtil.query(this.dao.database, this.query, false, null);
        try {
            // All nine columns must be in the result set, or the lookup throws before any row is
            // read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int hostIndex = CursorUtil.getColumnIndexOrThrow(cursor, "host");
            int linkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "link");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int imageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "image");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int dayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "day");
            // No matching rows give an empty list rather than null.
            ArrayList<Schedule> schedules = new ArrayList<>(cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row exactly once.
            while (cursor.moveToNext()) {
                Schedule schedule = new Schedule();
                schedule.setId(cursor.getInt(idIndex));
                schedule.setHost(cursor.getString(hostIndex));
                schedule.setLink(cursor.getString(linkIndex));
                schedule.setDescription(cursor.getString(descriptionIndex));
                schedule.setTitle(cursor.getString(titleIndex));
                schedule.setDate(cursor.getString(dateIndex));
                schedule.setImage(cursor.getString(imageIndex));
                schedule.setTime(cursor.getString(timeIndex));
                schedule.setDay(cursor.getString(dayIndex));
                schedules.add(schedule);
            }
            return schedules;
        } finally {
            // Closed on every path. The query itself stays unreleased so the next call can reuse
            // it.
            cursor.close();
        }
    }

    @Override
    public void finalize() {
        this.query.release();
    }
}
