/*
 * Host stand-in (tests only) for the native half of the GIF library, which has no build for the JVM:
 * the library is not loaded, and opening a descriptor answers as the native decoder does for data
 * that is not a GIF, so GifImageView falls back to ImageView as on a device. The app shows no GIF.
 */
package pl.droidsonroids.gif;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * It never returns a handle, since every path throws, and closeOriginal is not used.
     */
    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginal) throws GifIOException {
        // Only the first three bytes at the offset are compared; a shorter file leaves zero bytes
        // in the buffer, so it is reported as not a GIF.
        byte[] head = new byte[3];
        try {
            FileInputStream in = new FileInputStream(fd);
            in.getChannel().position(offset);
            in.read(head);
        } catch (IOException e) {
            // A failed seek or read is reported with the library's READ_FAILED code and the I/O
            // message.
            throw new GifIOException(GifError.READ_FAILED.errorCode, e.getMessage());
        }
        if (!new String(head).equals("GIF")) {
            throw new GifIOException(GifError.NOT_GIF_FILE.errorCode, null);
        }
        // Real GIF data ends in an UnsupportedOperationException rather than a GifIOException, so
        // it does not take the not-a-GIF path.
        throw new UnsupportedOperationException("no GIF decoder on the host");
    }
}
