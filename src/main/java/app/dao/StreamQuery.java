/*
 * Maps the rows of a streams query into Stream objects, one per row in cursor order, with a
 * nullable id and with hd stored as an integer flag. The cursor is closed before call() returns or
 * throws, and the query is released when this object is finalized.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.brasania.kissfm.models.Stream;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StreamQuery implements Callable<List<Stream>> {

    public final StreamDaoImpl dao;

    public final RoomSQLiteQuery query;

    public StreamQuery(StreamDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<Stream> call() throws Exception {
        final Cursor cursor = DBUtil.query(dao.database, query, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(cursor, "bitrate");
            final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(cursor, "target");
            final int _cursorIndexOfHd = CursorUtil.getColumnIndexOrThrow(cursor, "hd");
            final List<Stream> _result = new ArrayList<Stream>(cursor.getCount());
            // An empty result skips the loop and returns an empty list.
            while(cursor.moveToNext()) {
                final Stream _item;
                _item = new Stream();
                final Integer _tmpId;
                // isNull is checked first because getInt on a NULL column returns 0, which could
                // not be told apart from a real id of 0.
                if (cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = cursor.getInt(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                final String _tmpUrl;
                _tmpUrl = cursor.getString(_cursorIndexOfUrl);
                _item.setUrl(_tmpUrl);
                final int _tmpBitrate;
                _tmpBitrate = cursor.getInt(_cursorIndexOfBitrate);
                _item.setBitrate(_tmpBitrate);
                final String _tmpTarget;
                _tmpTarget = cursor.getString(_cursorIndexOfTarget);
                _item.setTarget(_tmpTarget);
                final boolean _tmpHd;
                final int _tmp;
                _tmp = cursor.getInt(_cursorIndexOfHd);
                // Nonzero means HD: 1 gives true and 0 gives false.
                _tmpHd = _tmp != 0;
                _item.setHd(_tmpHd);
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void finalize() {
        // The query is released only at finalization, not after call(), so each re-query by the
        // Flowable in StreamDaoImpl can reuse it.
        query.release();
    }
}
