package nat.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

    /**
     * Closes the stream, ignoring null and any failure.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
        }
    }

    /**
     * Copies the whole stream in to out, then closes in (out stays open).
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[1024 * 10];
            int read;
            // Stops at end of stream, when read returns -1.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            // in is closed even when a write fails; closing out is up to the caller.
            in.close();
        }
    }
}
