/*
 * Implements a Room database of ten tables (podcasts, podcast categories, statistics, charts,
 * schedules, news, photo albums, posters, videos and streams) and hands out one lazily built DAO
 * per table group. createOpenHelper wires a RoomOpenHelper delegate into the configured SQLite
 * helper factory. When that helper opens the file, the delegate creates or drops tables, has its
 * identity hash checked against the stored one, validates each table against the expected column
 * and index layout, and finally records the open database and starts the invalidation tracker.
 * createInvalidationTracker, clearAllTables and dropAllTables use the same ten table names in the
 * same order, and createAllTables, onValidateSchema and the schema version passed to the delegate
 * must stay in step. The DAO accessors all lock on this instance and pass it to each DAO
 * constructor.
 */
package com.brasania.kissfm.db;

import app.dao.ChartDaoImpl;
import app.dao.NewsDaoImpl;
import app.dao.PhotoAlbumDaoImpl;
import app.dao.PodcastDaoImpl;
import app.dao.PosterDaoImpl;
import app.dao.ScheduleDaoImpl;
import app.dao.StatisticsDaoImpl;
import app.dao.StreamDaoImpl;
import app.dao.VideoDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field stays null until its accessor first runs, and from then on it holds that one
   * instance for the life of this database object. volatile makes a value written inside the
   * accessor's synchronized block visible to the unsynchronized null check that other threads make
   * first.
   */
  public volatile PhotoAlbumDaoImpl photoAlbumDao;

  public volatile PodcastDaoImpl podcastDao;

  public volatile StreamDaoImpl streamDao;

  public volatile ChartDaoImpl chartDao;

  public volatile PosterDaoImpl posterDao;

  public volatile NewsDaoImpl newsDao;

  public volatile StatisticsDaoImpl statisticsDao;

  public volatile ScheduleDaoImpl scheduleDao;

  public volatile VideoDaoImpl videoDao;

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // The shadow-table and view maps stay empty because the schema below declares neither FTS
    // tables nor views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers can be told only about the ten tables named here. A table added to createAllTables
    // but left out of this list would never trigger a refresh of the queries that read it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "podcasts","categories","statistics","charts","schedules","news","photo_albums","posters","videos","streams");
  }

  @Override
  public void clearAllTables() {
    // Every table is emptied in one transaction; the tables themselves and the identity hash stay.
    super.assertNotMainThread();
    // Getting the writable database before the transaction opens the file if needed, which runs
    // the helper callbacks (create, migrate, validate) before any row is deleted.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Using the database object's transaction methods instead of _db's own lets the invalidation
      // tracker learn of the deletes once the transaction ends.
      super.beginTransaction();
      for (String _table : new String[] {"podcasts","categories","statistics","charts","schedules","news","photo_albums","posters","videos","streams"}) {
        // Each DELETE has no WHERE clause, so it removes every row, and an already empty table
        // simply loses nothing. If any statement throws, the loop stops before
        // setTransactionSuccessful is reached.
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even after an exception. Without the success mark it rolls back, so a
      // failure on the fifth table also restores the four tables emptied before it.
      super.endTransaction();
    }
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // The 5 is the schema version the helper compares with the file's stored version to choose
    // between createAllTables, migrations or a destructive drop-and-create, so a change to the SQL
    // below needs a higher number. Of the two strings passed after this delegate, the first must
    // equal the hash inserted into room_master_table. The second is an alternate hash the helper
    // also accepts.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // Every column is NOT NULL, so each podcast row must supply all eighteen values. link is
        // the primary key, so two podcasts with the same link collide on insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `podcasts` (`link` TEXT NOT NULL, `liked` INTEGER NOT NULL, `played` INTEGER NOT NULL, `downloaded` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `is_liked` INTEGER NOT NULL, `date_ts` INTEGER NOT NULL, `image` TEXT NOT NULL, `name` TEXT NOT NULL, `artist` TEXT NOT NULL, `image_color` TEXT NOT NULL, `external_id` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `state` TEXT NOT NULL, `size` INTEGER NOT NULL, `path` TEXT NOT NULL, `downloadId` INTEGER NOT NULL, PRIMARY KEY(`link`))");
        // These three non-unique single-column indexes must match the three Index entries built in
        // onValidateSchema, or validation after a create or migration fails.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_podcasts_date_ts` ON `podcasts` (`date_ts`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_podcasts_external_id` ON `podcasts` (`external_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_podcasts_state` ON `podcasts` (`state`)");
        // categories is keyed by name, so a second category with an existing name conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`name` TEXT NOT NULL, `image` TEXT NOT NULL, `image_color` TEXT NOT NULL, `has_new_items` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after the row
        // holding the highest id is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `statistics` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `source` TEXT NOT NULL, `count` INTEGER NOT NULL, `external_id` INTEGER NOT NULL)");
        // The unique index makes the triple a natural key. Inserting (12, source, type) a second
        // time with the same source and type violates the constraint, so each combination lives in
        // a single row whose count column carries the total.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_statistics_external_id_source_type` ON `statistics` (`external_id`, `source`, `type`)");
        // charts is keyed on id without AUTOINCREMENT, so the id comes from the row being
        // inserted, and two chart entries that share an id cannot coexist.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `charts` (`is_liked` INTEGER NOT NULL, `liked` INTEGER NOT NULL, `played` INTEGER NOT NULL, `position` INTEGER NOT NULL, `type` TEXT NOT NULL, `link` TEXT NOT NULL, `positionChange` INTEGER NOT NULL, `id` INTEGER NOT NULL, `image` TEXT NOT NULL, `image_color` TEXT NOT NULL, `name` TEXT NOT NULL, `artist` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `schedules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `host` TEXT NOT NULL, `link` TEXT NOT NULL, `description` TEXT NOT NULL, `title` TEXT NOT NULL, `date` TEXT NOT NULL, `image` TEXT NOT NULL, `time` TEXT NOT NULL, `day` TEXT NOT NULL)");
        // The day index serves lookups that filter schedules by day and must match the Index
        // declared in onValidateSchema.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_schedules_day` ON `schedules` (`day`)");
        // news, photo_albums, posters and videos are all keyed by external_id rather than by an
        // assigned counter, so writing the same external_id again targets the existing row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `news` (`content` TEXT NOT NULL, `link` TEXT NOT NULL, `thumb` TEXT NOT NULL, `thumb_color` TEXT NOT NULL, `title` TEXT NOT NULL, `date` TEXT NOT NULL, `image` TEXT NOT NULL, `type` TEXT NOT NULL, `formatted_date` TEXT NOT NULL, `external_id` INTEGER NOT NULL, `views` INTEGER NOT NULL, `likes` INTEGER NOT NULL, `is_liked` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, PRIMARY KEY(`external_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `photo_albums` (`external_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `link` TEXT NOT NULL, `views` INTEGER NOT NULL, `likes` INTEGER NOT NULL, `date` TEXT NOT NULL, `formatted_date` TEXT NOT NULL, `photo_count` INTEGER NOT NULL, `is_liked` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `thumb` TEXT NOT NULL, `thumb_color` TEXT NOT NULL, `photos` TEXT NOT NULL, PRIMARY KEY(`external_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `posters` (`external_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `thumb` TEXT NOT NULL, `image` TEXT NOT NULL, `description` TEXT NOT NULL, `views` INTEGER NOT NULL, `likes` INTEGER NOT NULL, `date` TEXT NOT NULL, `formatted_date` TEXT NOT NULL, `is_liked` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, PRIMARY KEY(`external_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `videos` (`external_id` INTEGER NOT NULL, `link` TEXT NOT NULL, `title` TEXT NOT NULL, `thumb` TEXT NOT NULL, `thumb_color` TEXT NOT NULL, `views` INTEGER NOT NULL, `likes` INTEGER NOT NULL, `date` TEXT NOT NULL, `video_id` TEXT NOT NULL, `video_url` TEXT NOT NULL, `formatted_date` TEXT NOT NULL, `is_liked` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, PRIMARY KEY(`external_id`))");
        // Unlike the other AUTOINCREMENT ids, streams.id lacks NOT NULL. onValidateSchema mirrors
        // this with notNull false, and the two must change together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `streams` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` TEXT NOT NULL, `bitrate` INTEGER NOT NULL, `target` TEXT NOT NULL, `hd` INTEGER NOT NULL)");
        // room_master_table holds the single row whose identity_hash RoomOpenHelper compares with
        // the hash given to it when opening. A mismatch stops the database from opening.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with a fixed id keeps exactly one row, overwriting the row instead of
        // adding a second one if the master table already exists.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9ec388dbe82c0c8431c2e8e26f8e8b21')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        // DROP TABLE also removes each table's indexes, so the CREATE INDEX statements need no
        // matching drops. room_master_table is not dropped, and createAllTables overwrites its row
        // afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `podcasts`");
        _db.execSQL("DROP TABLE IF EXISTS `categories`");
        _db.execSQL("DROP TABLE IF EXISTS `statistics`");
        _db.execSQL("DROP TABLE IF EXISTS `charts`");
        _db.execSQL("DROP TABLE IF EXISTS `schedules`");
        _db.execSQL("DROP TABLE IF EXISTS `news`");
        _db.execSQL("DROP TABLE IF EXISTS `photo_albums`");
        _db.execSQL("DROP TABLE IF EXISTS `posters`");
        _db.execSQL("DROP TABLE IF EXISTS `videos`");
        _db.execSQL("DROP TABLE IF EXISTS `streams`");
        // mCallbacks is null when no callbacks were registered. Each registered callback is told
        // of the destructive migration only after all ten tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
        // Runs for a newly created file after the tables exist, so registered callbacks can seed
        // rows into them.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // mDatabase is set first so that the tracker setup and the callbacks below already find
        // the opened connection on this database object.
        mDatabase = _db;
        // Sets up the invalidation tracker on this connection before any callback gets the chance
        // to read or write.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
        // Removes FTS content-sync triggers before migrations run, so migration SQL is not tripped
        // by them. This schema itself declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Checks the ten tables one by one against the layout createAllTables builds, reading the
      // live schema with TableInfo.read. It returns at the first mismatch, so later tables go
      // unchecked. The message names the table and its model class, then prints the expected
      // layout followed by the one found. A false result makes the helper refuse the create or
      // migration.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsPodcasts = new HashMap<String, TableInfo.Column>(18);
        // The Column arguments are the name, the declared type, notNull, the position in the
        // primary key (1 for the first key column, 0 for none), the default value (null, so none
        // is expected) and an origin flag. link gets 1 because it is the only key column.
        _columnsPodcasts.put("link", new TableInfo.Column("link", "TEXT", true, 1, null, 1));
        _columnsPodcasts.put("liked", new TableInfo.Column("liked", "INTEGER", true, 0, null, 1));
        _columnsPodcasts.put("played", new TableInfo.Column("played", "INTEGER", true, 0, null, 1));
        _columnsPodcasts.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
        _columnsPodcasts.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
        _columnsPodcasts.put("is_new", new TableInfo.Column("is_new", "INTEGER", true, 0, null, 1));
        _columnsPodcasts.put("is_liked", new TableInfo.Column("is_liked", "INTEGER", true, 0, null, 1));
        _columnsPodcasts.put("date_ts", new TableInfo.Column("date_ts", "INTEGER", true, 0, null, 1));
        _columnsPodcasts.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
        _columnsPodcasts.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsPodcasts.put("artist", new TableInfo.Column("artist", "TEXT", true, 0, null, 1));
        _columnsPodcasts.put("image_color", new TableInfo.Column("image_color", "TEXT", true, 0, null, 1));
        _columnsPodcasts.put("external_id", new TableInfo.Column("external_id", "INTEGER", true, 0, null, 1));
        _columnsPodcasts.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsPodcasts.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, 1));
        _columnsPodcasts.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
        _columnsPodcasts.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
        _columnsPodcasts.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", true, 0, null, 1));
        // No table in this schema has foreign keys, so each foreign-key set is empty. A key added
        // in the SQL would have to appear in the matching set too.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPodcasts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPodcasts = new HashSet<TableInfo.Index>(3);
        // The second argument is the unique flag. false matches the plain CREATE INDEX statements
        // above.
        _indicesPodcasts.add(new TableInfo.Index("index_podcasts_date_ts", false, Arrays.asList("date_ts")));
        _indicesPodcasts.add(new TableInfo.Index("index_podcasts_external_id", false, Arrays.asList("external_id")));
        _indicesPodcasts.add(new TableInfo.Index("index_podcasts_state", false, Arrays.asList("state")));
        final TableInfo _infoPodcasts = new TableInfo("podcasts", _columnsPodcasts, _foreignKeysPodcasts, _indicesPodcasts);
        // equals compares name, columns, foreign keys and indices. If a migration left out
        // downloadId, for example, the column maps differ and validation fails for podcasts.
        final TableInfo _existingPodcasts = TableInfo.read(_db, "podcasts");
        if (!_infoPodcasts.equals(_existingPodcasts)) {
          return new RoomOpenHelper.ValidationResult(false, "podcasts(com.brasania.kissfm.models.Podcast).\n"
                  + " Expected:\n" + _infoPodcasts + "\n"
                  + " Found:\n" + _existingPodcasts);
        }
        // categories expects name as its key column and no indexes, matching its CREATE TABLE
        // exactly.
        final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(5);
        _columnsCategories.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, 1));
        _columnsCategories.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
        _columnsCategories.put("image_color", new TableInfo.Column("image_color", "TEXT", true, 0, null, 1));
        _columnsCategories.put("has_new_items", new TableInfo.Column("has_new_items", "INTEGER", true, 0, null, 1));
        _columnsCategories.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final TableInfo _existingCategories = TableInfo.read(_db, "categories");
        if (!_infoCategories.equals(_existingCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "categories(com.brasania.kissfm.models.PodcastCategory).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        // For statistics, id is key position 1, matching its AUTOINCREMENT primary key.
        final HashMap<String, TableInfo.Column> _columnsStatistics = new HashMap<String, TableInfo.Column>(5);
        _columnsStatistics.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsStatistics.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsStatistics.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, 1));
        _columnsStatistics.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
        _columnsStatistics.put("external_id", new TableInfo.Column("external_id", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStatistics = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStatistics = new HashSet<TableInfo.Index>(1);
        // true marks the index unique, and the column list keeps the order external_id, source,
        // type. A plain index, or the same columns in another order, would not compare equal.
        _indicesStatistics.add(new TableInfo.Index("index_statistics_external_id_source_type", true, Arrays.asList("external_id", "source", "type")));
        final TableInfo _infoStatistics = new TableInfo("statistics", _columnsStatistics, _foreignKeysStatistics, _indicesStatistics);
        final TableInfo _existingStatistics = TableInfo.read(_db, "statistics");
        if (!_infoStatistics.equals(_existingStatistics)) {
          return new RoomOpenHelper.ValidationResult(false, "statistics(com.brasania.kissfm.models.Statistics).\n"
                  + " Expected:\n" + _infoStatistics + "\n"
                  + " Found:\n" + _existingStatistics);
        }
        final HashMap<String, TableInfo.Column> _columnsCharts = new HashMap<String, TableInfo.Column>(12);
        _columnsCharts.put("is_liked", new TableInfo.Column("is_liked", "INTEGER", true, 0, null, 1));
        _columnsCharts.put("liked", new TableInfo.Column("liked", "INTEGER", true, 0, null, 1));
        _columnsCharts.put("played", new TableInfo.Column("played", "INTEGER", true, 0, null, 1));
        _columnsCharts.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
        _columnsCharts.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsCharts.put("link", new TableInfo.Column("link", "TEXT", true, 0, null, 1));
        _columnsCharts.put("positionChange", new TableInfo.Column("positionChange", "INTEGER", true, 0, null, 1));
        // id is listed eighth, but the key position of 1, not its place in the map, marks it as
        // the key. HashMap order plays no part in the comparison.
        _columnsCharts.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCharts.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
        _columnsCharts.put("image_color", new TableInfo.Column("image_color", "TEXT", true, 0, null, 1));
        _columnsCharts.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsCharts.put("artist", new TableInfo.Column("artist", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCharts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCharts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCharts = new TableInfo("charts", _columnsCharts, _foreignKeysCharts, _indicesCharts);
        final TableInfo _existingCharts = TableInfo.read(_db, "charts");
        if (!_infoCharts.equals(_existingCharts)) {
          return new RoomOpenHelper.ValidationResult(false, "charts(com.brasania.kissfm.models.Chart).\n"
                  + " Expected:\n" + _infoCharts + "\n"
                  + " Found:\n" + _existingCharts);
        }
        final HashMap<String, TableInfo.Column> _columnsSchedules = new HashMap<String, TableInfo.Column>(9);
        _columnsSchedules.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSchedules.put("host", new TableInfo.Column("host", "TEXT", true, 0, null, 1));
        _columnsSchedules.put("link", new TableInfo.Column("link", "TEXT", true, 0, null, 1));
        _columnsSchedules.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
        _columnsSchedules.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsSchedules.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, 1));
        _columnsSchedules.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
        _columnsSchedules.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, 1));
        _columnsSchedules.put("day", new TableInfo.Column("day", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSchedules = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSchedules = new HashSet<TableInfo.Index>(1);
        // This is the only index on schedules. It must keep the same name and the same single
        // column as the CREATE INDEX statement.
        _indicesSchedules.add(new TableInfo.Index("index_schedules_day", false, Arrays.asList("day")));
        final TableInfo _infoSchedules = new TableInfo("schedules", _columnsSchedules, _foreignKeysSchedules, _indicesSchedules);
        final TableInfo _existingSchedules = TableInfo.read(_db, "schedules");
        if (!_infoSchedules.equals(_existingSchedules)) {
          return new RoomOpenHelper.ValidationResult(false, "schedules(com.brasania.kissfm.models.Schedule).\n"
                  + " Expected:\n" + _infoSchedules + "\n"
                  + " Found:\n" + _existingSchedules);
        }
        final HashMap<String, TableInfo.Column> _columnsNews = new HashMap<String, TableInfo.Column>(14);
        _columnsNews.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
        _columnsNews.put("link", new TableInfo.Column("link", "TEXT", true, 0, null, 1));
        _columnsNews.put("thumb", new TableInfo.Column("thumb", "TEXT", true, 0, null, 1));
        _columnsNews.put("thumb_color", new TableInfo.Column("thumb_color", "TEXT", true, 0, null, 1));
        _columnsNews.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsNews.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, 1));
        _columnsNews.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
        _columnsNews.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsNews.put("formatted_date", new TableInfo.Column("formatted_date", "TEXT", true, 0, null, 1));
        // news is keyed by external_id at position 1, even though the column appears tenth in the
        // table.
        _columnsNews.put("external_id", new TableInfo.Column("external_id", "INTEGER", true, 1, null, 1));
        _columnsNews.put("views", new TableInfo.Column("views", "INTEGER", true, 0, null, 1));
        _columnsNews.put("likes", new TableInfo.Column("likes", "INTEGER", true, 0, null, 1));
        _columnsNews.put("is_liked", new TableInfo.Column("is_liked", "INTEGER", true, 0, null, 1));
        _columnsNews.put("is_new", new TableInfo.Column("is_new", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNews = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNews = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNews = new TableInfo("news", _columnsNews, _foreignKeysNews, _indicesNews);
        final TableInfo _existingNews = TableInfo.read(_db, "news");
        if (!_infoNews.equals(_existingNews)) {
          return new RoomOpenHelper.ValidationResult(false, "news(com.brasania.kissfm.models.News).\n"
                  + " Expected:\n" + _infoNews + "\n"
                  + " Found:\n" + _existingNews);
        }
        final HashMap<String, TableInfo.Column> _columnsPhotoAlbums = new HashMap<String, TableInfo.Column>(13);
        // photo_albums, posters and videos each expect external_id as their sole key column and no
        // indexes.
        _columnsPhotoAlbums.put("external_id", new TableInfo.Column("external_id", "INTEGER", true, 1, null, 1));
        _columnsPhotoAlbums.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsPhotoAlbums.put("link", new TableInfo.Column("link", "TEXT", true, 0, null, 1));
        _columnsPhotoAlbums.put("views", new TableInfo.Column("views", "INTEGER", true, 0, null, 1));
        _columnsPhotoAlbums.put("likes", new TableInfo.Column("likes", "INTEGER", true, 0, null, 1));
        _columnsPhotoAlbums.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, 1));
        _columnsPhotoAlbums.put("formatted_date", new TableInfo.Column("formatted_date", "TEXT", true, 0, null, 1));
        _columnsPhotoAlbums.put("photo_count", new TableInfo.Column("photo_count", "INTEGER", true, 0, null, 1));
        _columnsPhotoAlbums.put("is_liked", new TableInfo.Column("is_liked", "INTEGER", true, 0, null, 1));
        _columnsPhotoAlbums.put("is_new", new TableInfo.Column("is_new", "INTEGER", true, 0, null, 1));
        _columnsPhotoAlbums.put("thumb", new TableInfo.Column("thumb", "TEXT", true, 0, null, 1));
        _columnsPhotoAlbums.put("thumb_color", new TableInfo.Column("thumb_color", "TEXT", true, 0, null, 1));
        _columnsPhotoAlbums.put("photos", new TableInfo.Column("photos", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhotoAlbums = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhotoAlbums = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPhotoAlbums = new TableInfo("photo_albums", _columnsPhotoAlbums, _foreignKeysPhotoAlbums, _indicesPhotoAlbums);
        final TableInfo _existingPhotoAlbums = TableInfo.read(_db, "photo_albums");
        if (!_infoPhotoAlbums.equals(_existingPhotoAlbums)) {
          return new RoomOpenHelper.ValidationResult(false, "photo_albums(com.brasania.kissfm.models.PhotoAlbum).\n"
                  + " Expected:\n" + _infoPhotoAlbums + "\n"
                  + " Found:\n" + _existingPhotoAlbums);
        }
        final HashMap<String, TableInfo.Column> _columnsPosters = new HashMap<String, TableInfo.Column>(11);
        _columnsPosters.put("external_id", new TableInfo.Column("external_id", "INTEGER", true, 1, null, 1));
        _columnsPosters.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsPosters.put("thumb", new TableInfo.Column("thumb", "TEXT", true, 0, null, 1));
        _columnsPosters.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
        _columnsPosters.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
        _columnsPosters.put("views", new TableInfo.Column("views", "INTEGER", true, 0, null, 1));
        _columnsPosters.put("likes", new TableInfo.Column("likes", "INTEGER", true, 0, null, 1));
        _columnsPosters.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, 1));
        _columnsPosters.put("formatted_date", new TableInfo.Column("formatted_date", "TEXT", true, 0, null, 1));
        _columnsPosters.put("is_liked", new TableInfo.Column("is_liked", "INTEGER", true, 0, null, 1));
        _columnsPosters.put("is_new", new TableInfo.Column("is_new", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPosters = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPosters = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPosters = new TableInfo("posters", _columnsPosters, _foreignKeysPosters, _indicesPosters);
        final TableInfo _existingPosters = TableInfo.read(_db, "posters");
        if (!_infoPosters.equals(_existingPosters)) {
          return new RoomOpenHelper.ValidationResult(false, "posters(com.brasania.kissfm.models.Poster).\n"
                  + " Expected:\n" + _infoPosters + "\n"
                  + " Found:\n" + _existingPosters);
        }
        final HashMap<String, TableInfo.Column> _columnsVideos = new HashMap<String, TableInfo.Column>(13);
        _columnsVideos.put("external_id", new TableInfo.Column("external_id", "INTEGER", true, 1, null, 1));
        _columnsVideos.put("link", new TableInfo.Column("link", "TEXT", true, 0, null, 1));
        _columnsVideos.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsVideos.put("thumb", new TableInfo.Column("thumb", "TEXT", true, 0, null, 1));
        _columnsVideos.put("thumb_color", new TableInfo.Column("thumb_color", "TEXT", true, 0, null, 1));
        _columnsVideos.put("views", new TableInfo.Column("views", "INTEGER", true, 0, null, 1));
        _columnsVideos.put("likes", new TableInfo.Column("likes", "INTEGER", true, 0, null, 1));
        _columnsVideos.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, 1));
        _columnsVideos.put("video_id", new TableInfo.Column("video_id", "TEXT", true, 0, null, 1));
        _columnsVideos.put("video_url", new TableInfo.Column("video_url", "TEXT", true, 0, null, 1));
        _columnsVideos.put("formatted_date", new TableInfo.Column("formatted_date", "TEXT", true, 0, null, 1));
        _columnsVideos.put("is_liked", new TableInfo.Column("is_liked", "INTEGER", true, 0, null, 1));
        _columnsVideos.put("is_new", new TableInfo.Column("is_new", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideos = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideos = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideos = new TableInfo("videos", _columnsVideos, _foreignKeysVideos, _indicesVideos);
        final TableInfo _existingVideos = TableInfo.read(_db, "videos");
        if (!_infoVideos.equals(_existingVideos)) {
          return new RoomOpenHelper.ValidationResult(false, "videos(com.brasania.kissfm.models.Video).\n"
                  + " Expected:\n" + _infoVideos + "\n"
                  + " Found:\n" + _existingVideos);
        }
        final HashMap<String, TableInfo.Column> _columnsStreams = new HashMap<String, TableInfo.Column>(5);
        // notNull false matches the streams id declared without NOT NULL. Flipping it to true
        // would make every existing streams table fail validation.
        _columnsStreams.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsStreams.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        _columnsStreams.put("bitrate", new TableInfo.Column("bitrate", "INTEGER", true, 0, null, 1));
        _columnsStreams.put("target", new TableInfo.Column("target", "TEXT", true, 0, null, 1));
        _columnsStreams.put("hd", new TableInfo.Column("hd", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStreams = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStreams = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStreams = new TableInfo("streams", _columnsStreams, _foreignKeysStreams, _indicesStreams);
        final TableInfo _existingStreams = TableInfo.read(_db, "streams");
        if (!_infoStreams.equals(_existingStreams)) {
          return new RoomOpenHelper.ValidationResult(false, "streams(com.brasania.kissfm.models.Stream).\n"
                  + " Expected:\n" + _infoStreams + "\n"
                  + " Found:\n" + _existingStreams);
        }
        // Reached only when all ten tables matched their expected layout.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // No work runs after a migration finishes.
      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
      }
    }, "9ec388dbe82c0c8431c2e8e26f8e8b21", "e5dc4e5899903e70a99a1259af566919");
    // The file name comes from the configuration, and a null name gives an in-memory database.
    // Attaching _openCallback is what makes the delegate methods above run when the returned
    // helper first opens the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory held by the configuration picks the SQLite implementation. This method only
    // builds the helper and opens nothing itself.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Returns one PhotoAlbumDaoImpl per database. The first check skips locking once the field is
   * set. The second check, inside synchronized(this), keeps two threads that both saw null from
   * building two instances. All nine accessors lock on this same object, so first calls to
   * different DAOs briefly wait on one another.
   */
  @Override
  public PhotoAlbumDaoImpl photoAlbumDao() {
    if (photoAlbumDao != null) {
      return photoAlbumDao;
    } else {
      synchronized(this) {
        if(photoAlbumDao == null) {
          // The volatile write happens only after the constructor returns, so a thread that reads
          // a non-null field gets a fully built DAO.
          photoAlbumDao = new PhotoAlbumDaoImpl(this);
        }
        return photoAlbumDao;
      }
    }
  }

  /**
   * The same double-checked pattern as photoAlbumDao: one PodcastDaoImpl per database instance.
   */
  @Override
  public PodcastDaoImpl podcastDao() {
    if (podcastDao != null) {
      return podcastDao;
    } else {
      synchronized(this) {
        if(podcastDao == null) {
          // The DAO receives this database object itself, the same argument every accessor here
          // passes to its DAO constructor.
          podcastDao = new PodcastDaoImpl(this);
        }
        return podcastDao;
      }
    }
  }

  /**
   * The same pattern applies to StreamDaoImpl.
   */
  @Override
  public StreamDaoImpl streamDao() {
    if (streamDao != null) {
      return streamDao;
    } else {
      synchronized(this) {
        if(streamDao == null) {
          streamDao = new StreamDaoImpl(this);
        }
        return streamDao;
      }
    }
  }

  /**
   * The same pattern applies to ChartDaoImpl.
   */
  @Override
  public ChartDaoImpl chartDao() {
    if (chartDao != null) {
      return chartDao;
    } else {
      synchronized(this) {
        if(chartDao == null) {
          chartDao = new ChartDaoImpl(this);
        }
        return chartDao;
      }
    }
  }

  /**
   * The same pattern applies to PosterDaoImpl.
   */
  @Override
  public PosterDaoImpl posterDao() {
    if (posterDao != null) {
      return posterDao;
    } else {
      synchronized(this) {
        if(posterDao == null) {
          posterDao = new PosterDaoImpl(this);
        }
        return posterDao;
      }
    }
  }

  /**
   * The same pattern applies to NewsDaoImpl.
   */
  @Override
  public NewsDaoImpl newsDao() {
    if (newsDao != null) {
      return newsDao;
    } else {
      synchronized(this) {
        if(newsDao == null) {
          newsDao = new NewsDaoImpl(this);
        }
        return newsDao;
      }
    }
  }

  /**
   * The same pattern applies to StatisticsDaoImpl.
   */
  @Override
  public StatisticsDaoImpl statisticsDao() {
    if (statisticsDao != null) {
      return statisticsDao;
    } else {
      synchronized(this) {
        if(statisticsDao == null) {
          statisticsDao = new StatisticsDaoImpl(this);
        }
        return statisticsDao;
      }
    }
  }

  /**
   * The same pattern applies to ScheduleDaoImpl.
   */
  @Override
  public ScheduleDaoImpl scheduleDao() {
    if (scheduleDao != null) {
      return scheduleDao;
    } else {
      synchronized(this) {
        if(scheduleDao == null) {
          scheduleDao = new ScheduleDaoImpl(this);
        }
        return scheduleDao;
      }
    }
  }

  /**
   * The same pattern applies to VideoDaoImpl.
   */
  @Override
  public VideoDaoImpl videoDao() {
    if (videoDao != null) {
      return videoDao;
    } else {
      synchronized(this) {
        if(videoDao == null) {
          // As in each accessor, the value returned is read inside the lock, so a caller that
          // waited gets the instance built by whichever thread took the lock first.
          videoDao = new VideoDaoImpl(this);
        }
        return videoDao;
      }
    }
  }
}
