package app.dao;

import com.brasania.kissfm.models.Stream;

/**
 * Writes rows to the streams table and clears it.
 */
@SuppressWarnings("unchecked")
public final class StreamDaoImpl implements StreamDao {

    public final r.v.j database;

    public final r.v.c<Stream> insertionAdapter;

    public final r.v.s_2 deleteStatement;

    public StreamDaoImpl(r.v.j database) {
        this.database = database;
        this.insertionAdapter = new r.v.c<Stream>(database) {

            @Override
            public String b() {
                // OR IGNORE skips a row that breaks a uniqueness constraint without error, instead
                // of replacing the stored one.
                return "INSERT OR IGNORE INTO `streams` (`id`,`url`,`bitrate`,`target`,`hd`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void d(r.x.a.f.f statement, Stream value) {
                // A null id is bound as NULL. Bind positions follow the column list in the SQL,
                // starting at 1.
                if (value.getId() == null) {
                    statement.f.bindNull(1);
                } else {
                    final long _tmp;
                    _tmp = value.getId();
                    statement.f.bindLong(1, _tmp);
                }
                if (value.getUrl() == null) {
                    statement.f.bindNull(2);
                } else {
                    final String _tmp_1;
                    _tmp_1 = value.getUrl();
                    statement.f.bindString(2, _tmp_1);
                }
                final long _tmp_2;
                _tmp_2 = value.getBitrate();
                statement.f.bindLong(3, _tmp_2);
                if (value.getTarget() == null) {
                    statement.f.bindNull(4);
                } else {
                    final String _tmp_3;
                    _tmp_3 = value.getTarget();
                    statement.f.bindString(4, _tmp_3);
                }
                final int _tmp_4;
                // hd is stored as 1 or 0.
                _tmp_4 = value.getHd() ? 1 : 0;
                statement.f.bindLong(5, _tmp_4);
            }
        };
        this.deleteStatement = new r.v.s_2(database) {

            @Override
            public String b() {
                // Removes every row, since there is no WHERE clause.
                final String _query = "DELETE FROM streams";
                return _query;
            }
        };
    }

}
