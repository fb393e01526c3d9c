/*
 * Stand-in for the APK channel reader, under the name the code uses (the library is not served
 * here). b(File) reads the channel from the APK Signing Block (the block before the zip's central
 * directory), from the ID-value pair with this stand-in's own id CHANNEL_ID; a(File) reads it from
 * the zip comment. Each answers null when the APK carries none.
 */
package f.r.a.b;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

public class a {
    public static final int CHANNEL_ID = 0x43484e4c;

    public static String a(File apk) {
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            return comment == null || comment.isEmpty() ? null : comment;
        } catch (IOException e) {
            return null;
        }
    }

    public static String b(File apk) {
        try (RandomAccessFile f = new RandomAccessFile(apk, "r")) {
            long cd = centralDirectoryOffset(f);
            if (cd < 32) {
                return null;
            }
            ByteBuffer tail = read(f, cd - 24, 24);
            long size = tail.getLong();
            byte[] magic = new byte[16];
            tail.get(magic);
            if (!"APK Sig Block 42".equals(new String(magic, StandardCharsets.US_ASCII)) || size < 24 || size > cd - 8) {
                return null;
            }
            ByteBuffer pairs = read(f, cd - size, (int) (size - 24));
            while (pairs.remaining() >= 12) {
                long len = pairs.getLong();
                int id = pairs.getInt();
                if (len < 4 || len - 4 > pairs.remaining()) {
                    return null;
                }
                byte[] value = new byte[(int) len - 4];
                pairs.get(value);
                if (id == CHANNEL_ID) {
                    return new String(value, StandardCharsets.UTF_8);
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /** The central directory's offset from the end-of-central-directory record, or -1. */
    static long centralDirectoryOffset(RandomAccessFile f) throws IOException {
        long len = f.length();
        int n = (int) Math.min(len, 22 + 0xffff);
        ByteBuffer end = read(f, len - n, n);
        for (int p = n - 22; p >= 0; p--) {
            if (end.getInt(p) == 0x06054b50 && p + 22 + (end.getShort(p + 20) & 0xffff) == n) {
                return end.getInt(p + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    static ByteBuffer read(RandomAccessFile f, long pos, int n) throws IOException {
        byte[] bytes = new byte[n];
        f.seek(pos);
        f.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
