/*
 * Removes the folder that UriCopyTask.folder names, with everything under it, and reports one
 * boolean through ResultReporter.
 */
package audio.bridge;

import android.content.Context;

import java.io.File;

/** Deletes the copies fromUri made; replies whether every one is gone. */
public final class ClearTempTask implements Runnable {
    private final Context context;
    private final ResultReporter reporter;

    public ClearTempTask(Context context, ResultReporter reporter) {
        this.context = context;
        this.reporter = reporter;
    }

    @Override
    public void run() {
        reporter.success(delete(UriCopyTask.folder(context)));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        boolean deleted = true;
        if (children != null) {
            for (File child : children) {
                deleted &= delete(child);
            }
        }
        // A file counts as gone if delete succeeds or it no longer exists. For example, a missing
        // folder gives null children and reports true.
        return (file.delete() || !file.exists()) && deleted;
    }
}
