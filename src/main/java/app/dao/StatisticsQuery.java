/*
 * Reads statistics rows into a list of Statistics. call() runs the stored query on the DAO's
 * database, resolves the five column indexes, and builds one Statistics per row, turning the type
 * and source text into enum constants by name. The cursor is closed on exit, and the query is
 * released at finalization.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.brasania.kissfm.models.Statistics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StatisticsQuery implements Callable<List<Statistics>> {

    public final StatisticsDaoImpl dao;

    public final RoomSQLiteQuery query;

    public StatisticsQuery(StatisticsDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<Statistics> call() throws Exception {
        final Cursor cursor = DBUtil.query(dao.database, query, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(cursor, "source");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(cursor, "count");
            final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(cursor, "external_id");
            final List<Statistics> _result = new ArrayList<Statistics>(cursor.getCount());
            // An empty result never enters the loop, so call() returns an empty list.
            while(cursor.moveToNext()) {
                final Statistics _item;
                _item = new Statistics();
                final int _tmpId;
                _tmpId = cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmp;
                _tmp = cursor.getString(_cursorIndexOfType);
                // A null column stays null. A non-null string must exactly match a Statistics.Type
                // constant name; otherwise valueOf throws IllegalArgumentException and call()
                // fails.
                _item.setType(_tmp != null ? Statistics.Type.valueOf(_tmp) : null);
                final String _tmp_1;
                _tmp_1 = cursor.getString(_cursorIndexOfSource);
                // The same rule holds for source: the text must equal a Statistics.Source constant
                // name.
                _item.setSource(_tmp_1 != null ? Statistics.Source.valueOf(_tmp_1) : null);
                final int _tmpCount;
                _tmpCount = cursor.getInt(_cursorIndexOfCount);
                _item.setCount(_tmpCount);
                final int _tmpExternalId;
                _tmpExternalId = cursor.getInt(_cursorIndexOfExternalId);
                _item.setExternalId(_tmpExternalId);
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void finalize() {
        // This runs only at finalization, so the query is not released after each call().
        query.release();
    }
}
