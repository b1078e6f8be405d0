/*
 * Holds the plugin's context for content queries and a single worker thread that its file tasks
 * are submitted to.
 */
package audio.bridge;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The files side of the plugin: its context, the thread its file work runs on, content names. */
public final class ShareFileManager {
    /**
     * Because it is static, every instance shares one thread, and copy and clear tasks run one at
     * a time in the order submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Context context;

    public ShareFileManager(Context context) {
        this.context = context;
    }

    /** The content's display name, else the URI's last path segment. */
    public String resolveFileName(Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // A null cursor, an empty cursor or a null name falls through to the path segment;
            // try-with-resources skips closing a null cursor.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        }
        return uri.getLastPathSegment();
    }
}
