/*
 * Keeps four SQLite tables: friends, friend requests, match history and gem history, each keyed by
 * a text id. The insert methods write with CONFLICT_REPLACE, so writing an id that already exists
 * deletes the old row and inserts the new one. The getters return every row of a table ordered by
 * rowid. The caller owns each returned Cursor and must close it.
 */
package messenger.free.video.call.chat.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Local copies of the server lists, shown before the network reply arrives. A row is replaced when its id comes again. */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "pally.db";
    private static final int DB_VERSION = 1;
    private static final String FRIENDS = "friends";
    private static final String FRIEND_REQUESTS = "friend_requests";
    private static final String HISTORY = "history";
    private static final String GEMS_HISTORY = "gems_history";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT except gems and debit in gems_history, which are INTEGER; the first
        // column of each table is its primary key and drives the replace on conflict.
        db.execSQL("CREATE TABLE " + FRIENDS + " (fid TEXT PRIMARY KEY, id TEXT, name TEXT, username TEXT, "
                + "profileimage TEXT, country TEXT, lastseen TEXT, love TEXT)");
        db.execSQL("CREATE TABLE " + FRIEND_REQUESTS + " (request_id TEXT PRIMARY KEY, fid TEXT, name TEXT, "
                + "username TEXT, profileimage TEXT, country TEXT, love TEXT)");
        db.execSQL("CREATE TABLE " + HISTORY + " (history_id TEXT PRIMARY KEY, id TEXT, name TEXT, matchAt TEXT, "
                + "love TEXT, username TEXT, profileimage TEXT, country TEXT)");
        db.execSQL("CREATE TABLE " + GEMS_HISTORY + " (id TEXT PRIMARY KEY, category TEXT, description TEXT, "
                + "createAt TEXT, image TEXT, gems INTEGER, debit INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all four tables and recreates them empty, so cached rows are
        // lost and the schema always matches onCreate.
        for (String table : new String[]{FRIENDS, FRIEND_REQUESTS, HISTORY, GEMS_HISTORY}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /** Forgets the signed-in user's lists (sign-out). */
    public void clear() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : new String[]{FRIENDS, FRIEND_REQUESTS, HISTORY, GEMS_HISTORY}) {
            // A null where clause deletes every row but keeps the tables.
            db.delete(table, null, null);
        }
    }

    /**
     * fid, the sixth argument, is the primary key. Saving a friend whose fid is already stored
     * replaces the whole row. Because REPLACE deletes and then inserts, the row gets a new rowid
     * and moves to the end of getFriendData's order.
     */
    public void frienddetailsdata(String name, String username, String id, String profileimage, String country,
                                  String fid, String lastseen, String love) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("username", username);
        values.put("id", id);
        values.put("profileimage", profileimage);
        values.put("country", country);
        values.put("fid", fid);
        values.put("lastseen", lastseen);
        values.put("love", love);
        getWritableDatabase().insertWithOnConflict(FRIENDS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Cursor getFriendData() {
        // Null columns returns all columns; ordering by rowid gives insertion order, where a
        // replaced row counts as newly inserted.
        return getReadableDatabase().query(FRIENDS, null, null, null, null, null, "rowid");
    }

    /**
     * request_id is the key here; fid is stored as a plain column, so one fid may appear in
     * several requests.
     */
    public void friendRequestdata(String name, String username, String fid, String profileimage, String country,
                                  String request_id, String love) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("username", username);
        values.put("fid", fid);
        values.put("profileimage", profileimage);
        values.put("country", country);
        values.put("request_id", request_id);
        values.put("love", love);
        getWritableDatabase().insertWithOnConflict(FRIEND_REQUESTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Cursor getFriendRequestData() {
        return getReadableDatabase().query(FRIEND_REQUESTS, null, null, null, null, null, "rowid");
    }

    /**
     * history_id is the key, so the same id may appear in many history rows, one per history_id.
     */
    public void historyData(String name, String history_id, String matchAt, String love, String username,
                            String profileimage, String country, String id) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("history_id", history_id);
        values.put("matchAt", matchAt);
        values.put("love", love);
        values.put("username", username);
        values.put("profileimage", profileimage);
        values.put("country", country);
        values.put("id", id);
        getWritableDatabase().insertWithOnConflict(HISTORY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Cursor getHistoryData() {
        return getReadableDatabase().query(HISTORY, null, null, null, null, null, "rowid");
    }

    public Cursor getGemsHistoryData() {
        return getReadableDatabase().query(GEMS_HISTORY, null, null, null, null, null, "rowid");
    }
}
