/*
 * Reads and slices PCM wav files that carry a fixed 44-byte header. Both public methods read the
 * byte rate at offset 28 through readInt, which decodes little-endian. cut also reads the block
 * align and copies the header, patching its two size fields with writeInt. It then writes the
 * header and the sliced data to a new file. I/O errors are printed and swallowed: getDuration
 * returns 0 and cut returns without signalling.
 */
package com.ts.zlzs.utils.speech;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * wav 音频工具：取时长、按时间截取一段（讯飞保存的录音为 wav，44 字节的文件头）
 */
public class AudioUtils {
    private static final int HEADER_SIZE = 44;

    /**
     * @return 时长（毫秒），读不出时为 0
     */
    public static long getDuration(String path) {
        try {
            RandomAccessFile wav = new RandomAccessFile(path, "r");
            try {
                int byteRate = readInt(wav, 28);
                // Data bytes are divided by bytes per second and scaled to ms. For example, a 16
                // kHz mono 16-bit file has byteRate 32000, so 320044 bytes give 320000*1000/32000
                // = 10000 ms. A zero or negative byte rate yields 0 instead of dividing by zero.
                return byteRate <= 0 ? 0 : (wav.length() - HEADER_SIZE) * 1000 / byteRate;
            } finally {
                wav.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 把 src 的 [startMs, endMs) 一段存为新的 wav 文件 dst
     */
    public static void cut(String src, String dst, int startMs, int endMs) {
        try {
            RandomAccessFile wav = new RandomAccessFile(src, "r");
            try {
                int byteRate = readInt(wav, 28);
                // The block align (bytes per sample frame) is the low 16 bits at offset 32. It is
                // floored at 1 so the frame rounding below never divides by zero.
                int blockAlign = Math.max(1, (readInt(wav, 32) & 0xFFFF));
                // The offset is rounded down to a whole frame so a slice never starts mid-sample.
                // With byteRate 32000, blockAlign 2 and startMs 1500 it is 44 + 48000 = 48044. The
                // long cast keeps ms*byteRate from overflowing int.
                long start = HEADER_SIZE + (long) startMs * byteRate / 1000 / blockAlign * blockAlign;
                // The end is clamped to the file length, so an endMs past the end cuts to the end
                // of the file.
                long end = Math.min(wav.length(), HEADER_SIZE + (long) endMs * byteRate / 1000 / blockAlign * blockAlign);
                byte[] header = new byte[HEADER_SIZE];
                wav.seek(0);
                wav.readFully(header);
                // If end falls before start the slice is empty, and the header gets zero data
                // size.
                byte[] data = new byte[(int) Math.max(0, end - start)];
                wav.seek(start);
                wav.readFully(data);
                // The RIFF size at offset 4 is 36 plus the data size, and the data chunk size sits
                // at offset 40. Both must match the new data length.
                writeInt(header, 4, 36 + data.length);
                writeInt(header, 40, data.length);
                // Creates missing destination folders before the output is opened.
                new File(dst).getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(dst);
                try {
                    out.write(header);
                    out.write(data);
                } finally {
                    out.close();
                }
            } finally {
                wav.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static int readInt(RandomAccessFile file, int offset) throws IOException {
        file.seek(offset);
        // Assembles four bytes low byte first, the order wav uses for integers.
        return file.read() | file.read() << 8 | file.read() << 16 | file.read() << 24;
    }

    private static void writeInt(byte[] bytes, int offset, int value) {
        // The inverse of readInt: it writes the low byte of value first.
        for (int i = 0; i < 4; i++) bytes[offset + i] = (byte) (value >> (8 * i));
    }
}
