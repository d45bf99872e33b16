package messenger.free.video.call.chat.utils;

import android.content.ContentResolver;
import android.content.Context;

public class ImageUtils {
    /** android.resource:// address of a bundled drawable, as a String that can be stored and loaded later. */
    public static String getUriFromDrawable(Context context, int drawableId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getResources().getResourcePackageName(drawableId)
                + "/" + context.getResources().getResourceTypeName(drawableId)
                + "/" + context.getResources().getResourceEntryName(drawableId);
    }
}
