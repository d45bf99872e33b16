// Stand-in for the Facebook SDK's current profile, set from the delivered login result.
package com.facebook;

import android.net.Uri;

public final class Profile {
    private static Profile current;
    private final String id, name;
    private final Uri linkUri, pictureUri;

    public Profile(String id, String name, Uri linkUri, Uri pictureUri) {
        this.id = id;
        this.name = name;
        this.linkUri = linkUri;
        this.pictureUri = pictureUri;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    /** The picture the login result named (any size). */
    public Uri getProfilePictureUri(int width, int height) {
        return pictureUri;
    }
}
