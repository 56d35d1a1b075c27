package api;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * Copies the input to the output until the input ends; the streams stay open.
     */
    public static void copy(InputStream is, OutputStream os) {
        final int bufferSize = 1024;
        try {
            byte[] bytes = new byte[bufferSize];
            int count;
            while ((count = is.read(bytes, 0, bufferSize)) != -1)
                os.write(bytes, 0, count);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
