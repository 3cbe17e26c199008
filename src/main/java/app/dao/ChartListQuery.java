/*
 * Runs a prepared Room query against the chart DAO's database and turns every result row into a
 * Chart object, returning them as a list in cursor order. Column positions are looked up once by
 * name, and then each row is read by index and copied field by field through the Chart setters.
 * The cursor is closed whether mapping succeeds or throws. The query object is handed back to Room
 * only when this task is finalized, so one instance can be called more than once while it lives.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.brasania.kissfm.models.Chart;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public class ChartListQuery implements Callable<List<Chart>> {
    // Held for the whole life of the task so that every call runs the same bound query; it is
    // released only in finalize.
    public final RoomSQLiteQuery query;
	public final ChartDaoImpl chartDao;

    public ChartListQuery(ChartDaoImpl chartDao, RoomSQLiteQuery query) {
        this.chartDao = chartDao;
		this.query = query;
    }

    @Override
    public List<Chart> call() throws Exception {
        // Passing false skips copying the result into memory and null gives no cancellation
        // signal, so the cursor reads directly from the database and must be closed in the finally
        // block below.
        Cursor _cursor = DBUtil.query(chartDao.database, query, false, null);
        try {
            // Each lookup throws if the result has no column by that name, so a changed SELECT or
            // schema fails here before any row is mapped.
            int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
            int _cursorIndexOfLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "liked");
            int _cursorIndexOfPlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "played");
            int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
            int _cursorIndexOfPositionChange = CursorUtil.getColumnIndexOrThrow(_cursor, "positionChange");
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            int _cursorIndexOfImageColor = CursorUtil.getColumnIndexOrThrow(_cursor, "image_color");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            // Sized from the row count so the list never grows while filling; an empty result
            // gives an empty list, not null.
            List<Chart> _result = new ArrayList<Chart>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Chart _item;
                _item = new Chart();
                final int _tmp_1;
                // SQLite keeps booleans as integers: 0 becomes false and any other value, such as
                // 1, becomes true.
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsLiked);
                _item.setLiked(_tmp_1 != 0);
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfLiked);
                // This passes the int from the separate liked column to a different setLiked
                // overload than the boolean one above, so the item gets both values.
                _item.setLiked(_tmp_2);
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfPlayed);
                _item.setPlayed(_tmp_3);
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfPosition);
                _item.setPosition(_tmp_4);
                final String _tmp_5;
                _tmp_5 = _cursor.getString(_cursorIndexOfType);
                // valueOf needs the stored text to match an enum constant name exactly, case
                // included, and throws for any other text; a NULL column leaves the type null.
                _item.setType(_tmp_5 != null ? Chart.Type.valueOf(_tmp_5) : null);
                final String _tmp_6;
                _tmp_6 = _cursor.getString(_cursorIndexOfLink);
                _item.setLink(_tmp_6);
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfPositionChange);
                _item.setPositionChange(_tmp_7);
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmp_8);
                final String _tmp_9;
                _tmp_9 = _cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmp_9);
                final String _tmp_10;
                _tmp_10 = _cursor.getString(_cursorIndexOfImageColor);
                _item.setImageColor(_tmp_10);
                final String _tmp_11;
                _tmp_11 = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmp_11);
                final String _tmp_12;
                _tmp_12 = _cursor.getString(_cursorIndexOfArtist);
                _item.setArtist(_tmp_12);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing in finally frees the cursor even when a column lookup or enum conversion
            // throws partway through.
            _cursor.close();
        }
    }

    @Override
    public void finalize() {
        // Returns the query to Room for reuse only once this task is garbage-collected, so calling
        // call again before then still works.
        query.release();
    }
}
