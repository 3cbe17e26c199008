package app.dao;

import com.brasania.kissfm.models.Chart;

import r.v.c;
import r.v.j;
import r.v.s_2;
import r.x.a.f.f;

public final class ChartDaoImpl implements ChartDao {
    public final j database;
    public final c<Chart> insertionAdapter;
    public final s_2 deleteByTypeStatement;
    public final s_2 updateLikedStatement;

    public ChartDaoImpl(j database) {
        this.database = database;
        this.insertionAdapter = new c<Chart>(database) {
            @Override
            public String b() {
                // With OR REPLACE, a row that conflicts with an existing key replaces that row.
                // Bind positions 1 to 12 follow this column list, so any column change needs the
                // same change in d.
                return "INSERT OR REPLACE INTO `charts` (`is_liked`,`liked`,`played`,`position`,`type`,`link`,`positionChange`,`id`,`image`,`image_color`,`name`,`artist`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void d(f stmt, Chart value) {
                // The flag is stored as 1 or 0.
                final int _tmp = value.isLiked() ? 1 : 0;
                stmt.f.bindLong(1, _tmp);
                stmt.f.bindLong(2, value.getLiked());
                stmt.f.bindLong(3, value.getPlayed());
                stmt.f.bindLong(4, value.getPosition());
                // The type is converted through Converters, and a null result is bound as NULL.
                final String _tmp_1 = Converters.chartTypeToString(value.getType());
                if (_tmp_1 == null) {
                    stmt.f.bindNull(5);
                } else {
                    stmt.f.bindString(5, _tmp_1);
                }
                // Nullable strings are bound with bindNull instead of being passed to bindString
                // as null.
                if (value.getLink() == null) {
                    stmt.f.bindNull(6);
                } else {
                    stmt.f.bindString(6, value.getLink());
                }
                stmt.f.bindLong(7, value.getPositionChange());
                stmt.f.bindLong(8, value.getId());
                if (value.getImage() == null) {
                    stmt.f.bindNull(9);
                } else {
                    stmt.f.bindString(9, value.getImage());
                }
                if (value.getImageColor() == null) {
                    stmt.f.bindNull(10);
                } else {
                    stmt.f.bindString(10, value.getImageColor());
                }
                if (value.getName() == null) {
                    stmt.f.bindNull(11);
                } else {
                    stmt.f.bindString(11, value.getName());
                }
                if (value.getArtist() == null) {
                    stmt.f.bindNull(12);
                } else {
                    stmt.f.bindString(12, value.getArtist());
                }
            }
        };
        this.deleteByTypeStatement = new s_2(database) {
            @Override
            public String b() {
                final String _query = "DELETE FROM charts WHERE type = ?";
                return _query;
            }
        };
        this.updateLikedStatement = new s_2(database) {
            @Override
            public String b() {
                final String _query = "UPDATE charts SET is_liked = 1 WHERE id = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(Chart... charts) {
        database.b();
        // The whole array is inserted inside one c()/l()/g() bracket. g() runs in finally even if
        // a row fails, and l() is reached only after every row is inserted.
        database.c();
        try {
            insertionAdapter.f(charts);
            database.l();
        } finally {
            database.g();
        }
    }
}
