/*
 * Unpacks several images stored back to back in one resource. The layout is a 4-byte count, then,
 * for each image, a 4-byte length followed by that many encoded bytes, which Image.createImage
 * decodes. A bad header and short data are both reported as NullPointerException with a message.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImageSplitter {

    public final Image[] loadImages(Class baseClass, String filename) {

        Image[] images;

        // The name is resolved relative to baseClass, as Class.getResourceAsStream does.
        InputStream is = baseClass.getResourceAsStream(filename);

        int fileCount = readInt(is);

        if (fileCount == -1) {
            throw new NullPointerException(
                    "ImageSplitter fileCount error.");
        }

        images = new Image[fileCount];

        for (int i = 0; i < images.length; ++i) {

            int fileSize = readInt(is);
            if (fileSize == -1) {
                throw new NullPointerException(
                        "ImageSplitter fileSize error.");
            }

            byte[] codec = new byte[fileSize];

            // A short read here means the resource is truncated.
            if (readFully(is, codec, fileSize) != fileSize) {
                throw new NullPointerException(
                        "ImageSplitter io error.");
            }

            Image img = Image.createImage(codec, 0, codec.length);
            images[i] = img;
        }

        try {
            is.close();
        } catch (IOException e) {
        }
        return images;
    }


    /**
     * Loops because one read may return fewer bytes than asked. It stops at len or when read
     * reports end of stream, and returns 0 if the stream throws.
     */
    private int readFully(InputStream is, byte[] b, int len) {
        int n = 0;
        int count = 0;
        try {
            do {
                count = is.read(b, n, len - n);
                n += count;
            } while ((n < len) && (count != -1));
        } catch (IOException e) {
            return 0;
        }
        return n;
    }

    /**
     * Reads a little-endian value: bytes 0x10, 0x02, 0, 0 give 0x0210 = 528. A short read returns
     * -1, so a stored value of -1 cannot be told apart from a short read.
     */
    private final int readInt(InputStream is) {
        int fileByteSize = -1;
        byte[] bytes = new byte[4];
        final int rtn = readFully(is, bytes, 4);

        if (rtn < 4) {
            return -1;
        }

        if (null != bytes && bytes.length == 4) {
            fileByteSize = ((bytes[3] & 0xff) << 24) + ((bytes[2] & 0xff) << 16)
                           +
                           ((bytes[1] & 0xff) << 8) + ((bytes[0] & 0xff) << 0);
        }
        return fileByteSize;
    }

}
