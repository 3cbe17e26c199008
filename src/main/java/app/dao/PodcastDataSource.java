/*
 * Pages Podcast rows out of a Room database: the base LimitOffsetDataSource runs the copied query
 * in LIMIT/OFFSET windows and passes each window's cursor to convertRows, which builds one Podcast
 * per row. The factory that created the source is kept on a public field. Only the columns the
 * query actually returns are read. A narrower projection therefore still maps, and unread fields
 * stay as a new Podcast sets them.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.brasania.kissfm.models.Podcast;

import java.util.ArrayList;
import java.util.List;

public class PodcastDataSource extends LimitOffsetDataSource<Podcast>{

    /**
     * Owning factory, exposed so holders of this source can reach it.
     */
    public final PodcastDataSourceFactory factory;

    public PodcastDataSource(PodcastDataSourceFactory factory, RoomDatabase db, SupportSQLiteQuery query, boolean inTransaction,
                                String... tables) {
        // The listed tables are the ones Room watches, so a write to any of them invalidates this
        // source and paging reloads. The query is copied first because the base constructor takes
        // a RoomSQLiteQuery rather than the SupportSQLiteQuery passed in.
        super(db, createQueryConfig(query), inTransaction, tables);
        this.factory = factory;

    }


    // Copies the raw query and its bound arguments into a pooled RoomSQLiteQuery
    private static RoomSQLiteQuery createQueryConfig(SupportSQLiteQuery sqLiteQuery){

        return RoomSQLiteQuery.copyFrom(sqLiteQuery);
    }


    @Override
    public List<Podcast> convertRows(Cursor cursor) {

        // The cursor holds only the current page's rows, so its count is the exact list size.
        List<Podcast> items = new ArrayList<Podcast>(cursor.getCount());

        int indexLink = 0;
        int indexLiked = 0;
        int indexPlayed = 0;
        int indexDownloaded = 0;
        int indexUpdated = 0;
        int indexIsNew = 0;
        int indexIsLiked = 0;
        int indexDateTs = 0;
        int indexImage = 0;
        int indexName = 0;
        int indexArtist = 0;
        int indexImageColor = 0;
        int indexExternalId = 0;
        int indexDuration = 0;
        int indexState = 0;
        int indexSize = 0;
        int indexPath = 0;
        int indexDownloadId = 0;

        // Each cursor row yields one Podcast in cursor order. An empty page returns an empty list.
        while (cursor.moveToNext()) {

            // getColumnIndex returns -1 for a column missing from the projection. Each read below
            // checks for that before touching the cursor.
            indexLink = cursor.getColumnIndex("link");
            indexLiked = cursor.getColumnIndex("liked");
            indexPlayed = cursor.getColumnIndex("played");
            indexDownloaded = cursor.getColumnIndex("downloaded");
            indexUpdated = cursor.getColumnIndex("updated");
            indexIsNew = cursor.getColumnIndex("is_new");
            indexIsLiked = cursor.getColumnIndex("is_liked");
            indexDateTs = cursor.getColumnIndex("date_ts");
            indexImage = cursor.getColumnIndex("image");
            indexName = cursor.getColumnIndex("name");
            indexArtist = cursor.getColumnIndex("artist");
            indexImageColor = cursor.getColumnIndex("image_color");
            indexExternalId = cursor.getColumnIndex("external_id");
            indexDuration = cursor.getColumnIndex("duration");
            indexState = cursor.getColumnIndex("state");
            indexSize = cursor.getColumnIndex("size");
            indexPath = cursor.getColumnIndex("path");
            indexDownloadId = cursor.getColumnIndex("downloadId");

            Podcast playback = new Podcast();
            if(indexLink != -1){
                playback.setLink(cursor.getString(indexLink));
            }

            if(indexLiked != -1){
                playback.setLiked(cursor.getInt(indexLiked));
            }

            if(indexPlayed != -1){
                playback.setPlayed(cursor.getInt(indexPlayed));
            }

            if(indexDownloaded != -1){
                playback.setDownloaded(cursor.getInt(indexDownloaded));
            }

            if(indexUpdated != -1){
                playback.setUpdated(cursor.getLong(indexUpdated));
            }

            // SQLite stores these flags as integers. 0 becomes false and any other value, for
            // example 1 or 2, becomes true.
            if(indexIsNew != -1){
                playback.setNew(cursor.getInt(indexIsNew) == 0 ? false: true);
            }

            // is_liked is applied after liked, so when both columns are present, this boolean
            // setter is the last one to write the liked state.
            if(indexIsLiked != -1){
                playback.setLiked(cursor.getInt(indexIsLiked) == 0 ? false: true);
            }

            if(indexDateTs != -1){
                playback.setDateTs(cursor.getLong(indexDateTs));
            }

            if(indexImage != -1){
                playback.setImage(cursor.getString(indexImage));
            }

            if(indexName != -1){
                playback.setName(cursor.getString(indexName));
            }

            if(indexArtist != -1){
                playback.setArtist(cursor.getString(indexArtist));
            }

            if(indexImageColor != -1){
                playback.setImageColor(cursor.getString(indexImageColor));
            }

            if(indexExternalId != -1){
                playback.setExternalId(cursor.getInt(indexExternalId));
            }

            if(indexDuration != -1){
                playback.setDuration(cursor.getLong(indexDuration));
            }

            if(indexState != -1){
                // state is stored as text and mapped back to the model's state type through
                // Converters.stateFromString.
                playback.setState(Converters.stateFromString(cursor.getString(indexState)));
            }

            if(indexSize != -1){
                playback.setSize(cursor.getLong(indexSize));
            }

            if(indexPath != -1){
                playback.setPath(cursor.getString(indexPath));
            }

            if(indexDownloadId != -1){
                playback.setDownloadId(cursor.getLong(indexDownloadId));
            }

            items.add(playback);
        }

        return items;
    }
}
