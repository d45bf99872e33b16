/*
 * Static pass-throughs to the database: one returns every stored social app, the other inserts a
 * given list of sites.
 */
package messenger.free.video.call.chat.old.database;

import java.util.List;

import messenger.free.video.call.chat.old.models.SocialApp;

public class SocialAppInitialiser {
    public static List<SocialApp> getAllApps(AppDatabase db) {
        return db.getAllSocialApps();
    }

    public static void populateSync(AppDatabase db, List<SocialApp> sites) {
        db.insertSocialApps(sites);
    }
}
