/*
 * Static pass-throughs to the database: one returns every stored app, the other inserts a given
 * list of apps.
 */
package messenger.free.video.call.chat.old.database;

import java.util.List;

import messenger.free.video.call.chat.old.models.AppModel;

public class AppModelInitialiser {
    public static List<AppModel> getAllApps(AppDatabase db) {
        return db.getAllApps();
    }

    public static void populateSync(AppDatabase db, List<AppModel> apps) {
        db.insertApps(apps);
    }
}
