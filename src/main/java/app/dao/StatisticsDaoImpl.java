package app.dao;

import app.analytics.Analytics;

import com.brasania.kissfm.models.Statistics;

import java.util.Objects;

/**
 * Access to the statistics table, where counts are kept per external_id, source and type.
 */
public final class StatisticsDaoImpl implements StatisticsDao {
    public final r.v.j __db;
    public final r.v.c<Statistics> __insertionAdapterOfStatistics;
    public final r.v.s_2 incrementStatement;

    public StatisticsDaoImpl(r.v.j database) {
        this.__db = database;
        this.__insertionAdapterOfStatistics = new r.v.c<Statistics>(database) {
            @Override
            public String b() {
                // nullif(?, 0) stores an id of 0 as NULL. OR IGNORE skips a row that breaks a
                // constraint, without an error.
                return "INSERT OR IGNORE INTO `statistics` (`id`,`type`,`source`,`count`,`external_id`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void d(r.x.a.f.f statement, Statistics value) {
                statement.f.bindLong(1, value.getId());
                Statistics.Type type = value.getType();
                Objects.requireNonNull(Converters.Companion);
                u.w.c.j.e(type, "type");
                // Enums are stored by name(). Renaming a constant changes the stored text, so the
                // increment, which matches on source and type, would miss rows written under the
                // old name.
                String typeName = type.name();
                if (typeName == null) {
                    statement.f.bindNull(2);
                } else {
                    statement.f.bindString(2, typeName);
                }
                Statistics.Source source = value.getSource();
                u.w.c.j.e(source, "source");
                String sourceName = source.name();
                if (sourceName == null) {
                    statement.f.bindNull(3);
                } else {
                    statement.f.bindString(3, sourceName);
                }
                statement.f.bindLong(4, value.getCount());
                statement.f.bindLong(5, value.getExternalId());
            }
        };
        this.incrementStatement = new r.v.s_2(database) {
            @Override
            public String b() {
                // A row must match all three values; if none matches, nothing is updated and no
                // row is created.
                return "UPDATE statistics SET count = count + 1 WHERE external_id = ? AND source = ? AND type = ?";
            }
        };
    }

    @Override
    public void insert(Statistics statistics) {
        this.__db.c();
        try {
            // Delegated to Analytics with this DAO; an exception from it skips l() but g() still
            // runs.
            Analytics.insertStatistics(this, statistics);
            this.__db.l();
        } finally {
            this.__db.g();
        }
    }
}
