/*
 * Compresses and decompresses whole byte arrays with gzip in memory, and inspects gzip data: the
 * size recorded at the end of a file and the magic and method bytes at the start. The methods are
 * static and share no state.
 */
package com.mivelix.decoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    private static final int bufferSize = 8192;
    private static final int gzipBufferSize = 8192;
    private static final byte[] GZIP_MAGIC = {
            0x1f, (byte) 0x8b
    };

    // Reads the uncompressed size stored in the last 4 bytes of a gzip file.
    public static long getDecompressedSize(File file) {
        long dataLength = -1;

        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // Gzip stores the uncompressed length modulo 2^32 in its final four bytes,
            // little-endian; a file shorter than four bytes makes the seek fail and yields -1.
            raf.seek(raf.length() - 4L);
            byte[] bytes = new byte[4];
            raf.read(bytes);
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            dataLength = buffer.getInt();
            // getInt is signed, so sizes of 2^31 or more read negative; adding 2^32 restores them,
            // for example bytes FF FF FF FF read as -1 and become 4294967295.
            if (dataLength < 0) {
                dataLength += 1L << 32;
            }
        } catch (FileNotFoundException e) {
            SdkLog.log(Level.SEVERE, "getDecompressedSize FileNotFoundException");
            dataLength = -1;
        } catch (IOException e) {
            SdkLog.log(Level.SEVERE, "getDecompressedSize IOException");
            dataLength = -1;
        }

        return dataLength;
    }

    public static byte[] compress(byte[] data) throws IOException {

        // Avoid reallocation by setting size.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);

        try {

            GZIPOutputStream gos = new GZIPOutputStream(bos, gzipBufferSize);

            try {

                gos.write(data);

            } finally {
                // Closing the gzip stream writes its trailer, so it must finish before toByteArray
                // is read.
                gos.close();
            }

        } finally {
            bos.close();
        }

        return bos.toByteArray();
    }

    public static byte[] decompress(byte[] compressed) throws IOException {

        byte[] buffer = new byte[bufferSize];
        int s;

        ByteArrayInputStream bis = new ByteArrayInputStream(compressed);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try (GZIPInputStream gis = new GZIPInputStream(bis, gzipBufferSize)) {

            // Copies in 8192-byte chunks until end of stream; input that is not gzip makes the
            // stream constructor throw an IOException.
            while((s = gis.read(buffer, 0, bufferSize)) != -1) {
                bos.write(buffer, 0, s);
            }

        } finally {
            bis.close();
            bos.close();
        }

        return bos.toByteArray();
    }

    public static boolean hasGzipMagic(byte[] compressed) {
        // Requires at least two bytes; checks for the gzip signature 0x1f 0x8b.
        return compressed[0] == GZIP_MAGIC[0] && compressed[1] == GZIP_MAGIC[1];
    }

    public static String describeHeader(byte[] compressed) {
        String magic = "invalid magic header";
        String com = " unknown";

        if(hasGzipMagic(compressed)) {
            magic = "valid magic header";
        }

        // The third byte is the compression method; this requires at least three bytes, and values
        // outside 0..8 keep " unknown".
        switch (compressed[2]) {
            case 0:
                com = " store";
                break;
            case 1:
                com = " compress";
                break;
            case 2:
                com = " pack";
                break;
            case 3:
                com = "";
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                com = " reserved";
                break;
            case 8:
                com = " deflate";
                break;
        }

        return magic + com;
    }

}
