/*
 * Streams one content URI into a file under the cache folder uri_temp. It reports exactly once
 * through ResultReporter: either the file's absolute path or an IO_EXCEPTION error.
 */
package audio.bridge;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies a content URI into the cache folder of copies and replies with the copy's path. */
public final class UriCopyTask implements Runnable {
    private final Context context;
    private final ResultReporter reporter;
    private final Uri uri;
    private final String fileName;

    public UriCopyTask(Context context, ResultReporter reporter, Uri uri, String fileName) {
        this.context = context;
        this.reporter = reporter;
        this.uri = uri;
        this.fileName = fileName;
    }

    /** The folder that fromUri copies into and clearTemporaryFiles empties. */
    static File folder(Context context) {
        return new File(context.getCacheDir(), "uri_temp");
    }

    @Override
    public void run() {
        File dir = folder(context);
        dir.mkdirs();
        // Without a name, the file is called file_ plus the current milliseconds; an existing file
        // of the same name is overwritten.
        File file = new File(dir, fileName != null ? fileName : "file_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream may return null, and throwing here sends that case through the same
            // cleanup and error as a read failure.
            if (in == null) {
                throw new java.io.IOException("Cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // The partial copy is removed, so a failed run leaves no file behind.
            file.delete();
            reporter.error("IO_EXCEPTION", e.getMessage(), null);
            return;
        }
        // Reached only after try-with-resources has closed both streams, so the reported path
        // points at a complete file.
        reporter.success(file.getAbsolutePath());
    }
}
