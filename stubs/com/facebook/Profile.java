// Stand-in for the Facebook SDK's current profile, set from the delivered login result.
package com.facebook;

import android.net.Uri;

public final class Profile {
    private static Profile current;
    private final Uri linkUri, pictureUri;

    public Profile(Uri linkUri, Uri pictureUri) {
        this.linkUri = linkUri;
        this.pictureUri = pictureUri;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    /** The picture the login result named (any size). */
    public Uri getProfilePictureUri(int width, int height) {
        return pictureUri;
    }
}
