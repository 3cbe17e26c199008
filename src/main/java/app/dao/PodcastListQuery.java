/*
 * Turns the rows of a podcast query into a list of Podcast objects. call() opens a cursor on the
 * DAO's database with the stored query, resolves every needed column index once, then walks the
 * rows in order and fills one new Podcast per row. The liked, played and downloaded columns are
 * kept as raw ints, is_new and is_liked become booleans, and the state text is converted through
 * Converters.stateFromString. The cursor is closed on every exit, and the query is released only
 * at finalization.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.brasania.kissfm.models.Podcast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PodcastListQuery implements Callable<List<Podcast>> {

    public final PodcastDaoImpl dao;

    public final RoomSQLiteQuery query;

    public PodcastListQuery(PodcastDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<Podcast> call() throws Exception {
        final Cursor cursor = DBUtil.query(dao.database, query, false, null);
        try {
            // Indexes are looked up once before the loop and reused for every row; a missing
            // column throws here, before any Podcast is built.
            final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(cursor, "link");
            final int _cursorIndexOfLiked = CursorUtil.getColumnIndexOrThrow(cursor, "liked");
            final int _cursorIndexOfPlayed = CursorUtil.getColumnIndexOrThrow(cursor, "played");
            final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
            final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(cursor, "updated");
            final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(cursor, "is_new");
            final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(cursor, "is_liked");
            final int _cursorIndexOfDateTs = CursorUtil.getColumnIndexOrThrow(cursor, "date_ts");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(cursor, "image");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(cursor, "artist");
            final int _cursorIndexOfImageColor = CursorUtil.getColumnIndexOrThrow(cursor, "image_color");
            final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(cursor, "external_id");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(cursor, "state");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(cursor, "size");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(cursor, "path");
            final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(cursor, "downloadId");
            // getCount() only sizes the list up front; the list still grows by one entry per
            // moveToNext() step.
            final List<Podcast> _result = new ArrayList<Podcast>(cursor.getCount());
            // The cursor starts before the first row, so moveToNext() visits every row from the
            // first; an empty result leaves the list empty, never null.
            while(cursor.moveToNext()) {
                final Podcast _item;
                _item = new Podcast();
                final String _tmpLink;
                _tmpLink = cursor.getString(_cursorIndexOfLink);
                _item.setLink(_tmpLink);
                final int _tmpLiked;
                _tmpLiked = cursor.getInt(_cursorIndexOfLiked);
                _item.setLiked(_tmpLiked);
                final int _tmpPlayed;
                _tmpPlayed = cursor.getInt(_cursorIndexOfPlayed);
                _item.setPlayed(_tmpPlayed);
                final int _tmpDownloaded;
                _tmpDownloaded = cursor.getInt(_cursorIndexOfDownloaded);
                _item.setDownloaded(_tmpDownloaded);
                final long _tmpUpdated;
                // updated, date_ts, duration, size and downloadId are read as long, so values
                // beyond the int range survive.
                _tmpUpdated = cursor.getLong(_cursorIndexOfUpdated);
                _item.setUpdated(_tmpUpdated);
                final boolean _tmpNew;
                final int _tmp;
                _tmp = cursor.getInt(_cursorIndexOfIsNew);
                // Any nonzero stored value maps to true, e.g. 1 gives true and 0 gives false.
                _tmpNew = _tmp != 0;
                _item.setNew(_tmpNew);
                final boolean _tmpIsPodcastLiked;
                final int _tmp_1;
                _tmp_1 = cursor.getInt(_cursorIndexOfIsLiked);
                _tmpIsPodcastLiked = _tmp_1 != 0;
                // This passes a boolean, so it reaches the boolean overload of setLiked, a
                // different method from the int overload that received the liked column above.
                _item.setLiked(_tmpIsPodcastLiked);
                final long _tmpDateTs;
                _tmpDateTs = cursor.getLong(_cursorIndexOfDateTs);
                _item.setDateTs(_tmpDateTs);
                final String _tmpImage;
                _tmpImage = cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmpImage);
                final String _tmpName;
                _tmpName = cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpArtist;
                _tmpArtist = cursor.getString(_cursorIndexOfArtist);
                _item.setArtist(_tmpArtist);
                final String _tmpImageColor;
                _tmpImageColor = cursor.getString(_cursorIndexOfImageColor);
                _item.setImageColor(_tmpImageColor);
                final int _tmpExternalId;
                _tmpExternalId = cursor.getInt(_cursorIndexOfExternalId);
                _item.setExternalId(_tmpExternalId);
                final long _tmpDuration;
                _tmpDuration = cursor.getLong(_cursorIndexOfDuration);
                _item.setDuration(_tmpDuration);
                final Podcast.State _tmpState;
                final String _tmp_2;
                _tmp_2 = cursor.getString(_cursorIndexOfState);
                // The state column is stored as text, and Converters.stateFromString maps it to a
                // Podcast.State.
                _tmpState = Converters.stateFromString(_tmp_2);
                _item.setState(_tmpState);
                final long _tmpSize;
                _tmpSize = cursor.getLong(_cursorIndexOfSize);
                _item.setSize(_tmpSize);
                final String _tmpPath;
                _tmpPath = cursor.getString(_cursorIndexOfPath);
                _item.setPath(_tmpPath);
                final long _tmpDownloadId;
                _tmpDownloadId = cursor.getLong(_cursorIndexOfDownloadId);
                _item.setDownloadId(_tmpDownloadId);
                // Items are appended in cursor order, so the list keeps whatever ordering the
                // query imposes.
                _result.add(_item);
            }
            return _result;
        } finally {
            // This runs even when a column lookup or a converter throws, so the cursor never
            // outlives call().
            cursor.close();
        }
    }

    @Override
    public void finalize() {
        // release() is deferred to finalization, so call() may run several times on the same query
        // before the collector reclaims this object.
        query.release();
    }
}
