package app.dao;

import com.brasania.kissfm.models.Schedule;

/**
 * Access to the schedules table.
 */
public final class ScheduleDaoImpl implements EpisodeDao {
    public final r.v.j __db;
    public final r.v.s_2 deleteAllStatement;
    public final r.v.c<Schedule> __insertionAdapterOfSchedule;

    public ScheduleDaoImpl(r.v.j database) {
        this.__db = database;
        this.__insertionAdapterOfSchedule = new r.v.c<Schedule>(database) {
            @Override
            public String b() {
                // nullif(?, 0) stores an id of 0 as NULL instead of 0. OR ABORT makes a constraint
                // clash fail the statement, where photo_albums would skip the row.
                return "INSERT OR ABORT INTO `schedules` (`id`,`host`,`link`,`description`,`title`,`date`,`image`,`time`,`day`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void d(r.x.a.f.f statement, Schedule value) {
                // The raw id is bound; the SQL above swaps 0 for NULL.
                statement.f.bindLong(1, value.getId());
                // Each text column binds NULL for a null field, because Android's bindString
                // rejects null.
                if (value.getHost() == null) {
                    statement.f.bindNull(2);
                } else {
                    statement.f.bindString(2, value.getHost());
                }
                if (value.getLink() == null) {
                    statement.f.bindNull(3);
                } else {
                    statement.f.bindString(3, value.getLink());
                }
                if (value.getDescription() == null) {
                    statement.f.bindNull(4);
                } else {
                    statement.f.bindString(4, value.getDescription());
                }
                if (value.getTitle() == null) {
                    statement.f.bindNull(5);
                } else {
                    statement.f.bindString(5, value.getTitle());
                }
                if (value.getDate() == null) {
                    statement.f.bindNull(6);
                } else {
                    statement.f.bindString(6, value.getDate());
                }
                if (value.getImage() == null) {
                    statement.f.bindNull(7);
                } else {
                    statement.f.bindString(7, value.getImage());
                }
                if (value.getTime() == null) {
                    statement.f.bindNull(8);
                } else {
                    statement.f.bindString(8, value.getTime());
                }
                if (value.getDay() == null) {
                    statement.f.bindNull(9);
                } else {
                    statement.f.bindString(9, value.getDay());
                }
            }
        };
        this.deleteAllStatement = new r.v.s_2(database) {
            @Override
            public String b() {
                // Removes every schedule row; there is no WHERE clause.
                return "DELETE FROM schedules";
            }
        };
    }
}
