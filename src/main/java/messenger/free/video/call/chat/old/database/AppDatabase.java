package messenger.free.video.call.chat.old.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import messenger.free.video.call.chat.old.models.AppModel;
import messenger.free.video.call.chat.old.models.SocialApp;

/** The catalogue of apps and web sites shown in the Others tab. Queries run on the calling thread. */
public class AppDatabase extends SQLiteOpenHelper {
    private static AppDatabase instance;
    private final Context context;

    private AppDatabase(Context context) {
        super(context, "app-database", null, 1);
        this.context = context;
    }

    /** One per application instance. */
    public static synchronized AppDatabase getAppDatabase(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE apps (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, package_name TEXT UNIQUE, "
                + "count INTEGER, icon TEXT)");
        db.execSQL("CREATE TABLE social_apps (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT UNIQUE, logo TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS apps");
        db.execSQL("DROP TABLE IF EXISTS social_apps");
        onCreate(db);
    }

    List<AppModel> getAllApps() {
        List<AppModel> apps = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("apps", null, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                apps.add(new AppModel(c.getString(c.getColumnIndexOrThrow("name")),
                        c.getString(c.getColumnIndexOrThrow("package_name")),
                        c.getInt(c.getColumnIndexOrThrow("count")), c.getString(c.getColumnIndexOrThrow("icon"))));
            }
        }
        return apps;
    }

    /** Inserts the apps; one already stored (same package) keeps its row and count. */
    void insertApps(List<AppModel> apps) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (AppModel app : apps) {
                ContentValues values = new ContentValues();
                values.put("name", app.getName());
                values.put("package_name", app.getPackageName());
                values.put("count", app.getCount());
                values.put("icon", app.getIcon());
                db.insertWithOnConflict("apps", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    List<SocialApp> getAllSocialApps() {
        List<SocialApp> sites = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("social_apps", null, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                sites.add(new SocialApp(c.getString(c.getColumnIndexOrThrow("name")),
                        c.getString(c.getColumnIndexOrThrow("url")), c.getString(c.getColumnIndexOrThrow("logo"))));
            }
        }
        return sites;
    }

    /** Inserts the sites; one already stored (same address) keeps its row. */
    void insertSocialApps(List<SocialApp> sites) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (SocialApp site : sites) {
                ContentValues values = new ContentValues();
                values.put("name", site.getName());
                values.put("url", site.getUrl());
                values.put("logo", site.getLogo());
                db.insertWithOnConflict("social_apps", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
