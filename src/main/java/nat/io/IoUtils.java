package nat.io;

import java.io.Closeable;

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
}
