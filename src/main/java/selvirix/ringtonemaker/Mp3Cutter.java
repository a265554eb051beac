/*
 * Loads the whole stream into memory, skips a leading ID3v2 tag, then walks the bytes and records
 * every valid frame with its offset, length and running start time. write later copies only the
 * frames whose start falls inside a millisecond range, unchanged, so a cut always begins and ends
 * on frame edges. Durations are summed frame by frame from each header, so frames of differing
 * bitrate are each timed by their own header.
 */
package selvirix.ringtonemaker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an MP3 (MPEG 1, 2 or 2.5 Layer III) frame by frame, so that a time range of it can be
 * written out as a new file made of whole frames.
 */
public class Mp3Cutter {

    /** Kilobits per second by bitrate index: MPEG 1 first, then MPEG 2 and 2.5. */
    private static final int[][] BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};

    /** MPEG 1 rates by index; MPEG 2 halves them and MPEG 2.5 quarters them. */
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    private final byte[] data;
    /** Per frame: its offset, its length in bytes and its start time in microseconds. */
    private final List<long[]> frames = new ArrayList<long[]>();
    private long durationUs;

    public Mp3Cutter(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        data = bytes.toByteArray();
        int pos = 0;
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // An ID3v2 tag: 10 header bytes, a syncsafe size, and 10 more when a footer is flagged.
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | data[9] & 0x7f)
                    + ((data[5] & 0x10) != 0 ? 10 : 0);
        }
        // Bytes that do not begin a complete frame are skipped one at a time, which finds the next
        // sync past junk; a header whose frame would run past the end is skipped the same way.
        while (pos + 4 <= data.length) {
            int length = frameLength(pos);
            if (length > 0 && pos + length <= data.length) {
                frames.add(new long[]{pos, length, durationUs});
                durationUs += frameDurationUs(pos);
                pos += length;
            } else {
                pos++;
            }
        }
    }

    private int version(int pos) {
        // 3 is MPEG 1, 2 is MPEG 2, 0 is MPEG 2.5 and 1 is reserved; the & 3 also drops the sign
        // bits that shifting a negative byte brings in.
        return (data[pos + 1] >> 3) & 3;
    }

    private int sampleRate(int pos) {
        int version = version(pos);
        return SAMPLE_RATES[(data[pos + 2] >> 2) & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
    }

    /**
     * The length of the Layer III frame whose header starts at pos, or 0 where there is none.
     */
    private int frameLength(int pos) {
        int version = version(pos);
        int bitrateIndex = (data[pos + 2] >> 4) & 15;
        // Refuses anything without an 11-bit sync, a defined version, Layer III, a listed bitrate
        // index and a defined sample rate index.
        if ((data[pos] & 0xff) != 0xff || (data[pos + 1] & 0xe0) != 0xe0 || version == 1
                || ((data[pos + 1] >> 1) & 3) != 1 || bitrateIndex == 0 || bitrateIndex == 15
                || ((data[pos + 2] >> 2) & 3) == 3) {
            return 0;
        }
        int bitsPerSecond = BITRATES[version == 3 ? 0 : 1][bitrateIndex] * 1000;
        int bytesPerSample = version == 3 ? 144 : 72;
        // For 128 kbit/s MPEG 1 at 44100 Hz this gives 144 * 128000 / 44100 = 417 bytes, plus one
        // when the padding bit is set.
        return bytesPerSample * bitsPerSecond / sampleRate(pos) + ((data[pos + 2] >> 1) & 1);
    }

    private long frameDurationUs(int pos) {
        // Truncated to whole microseconds, so a 44100 Hz MPEG 1 frame counts as 26122, and the sum
        // runs a little short of the true length.
        return (version(pos) == 3 ? 1152 : 576) * 1000000L / sampleRate(pos);
    }

    public int getFrameCount() {
        return frames.size();
    }

    public int getDurationMs() {
        return (int) (durationUs / 1000);
    }

    /**
     * Writes the frames that start from startMs up to before endMs. An end that is not after the
     * start is refused.
     */
    public void write(File file, int startMs, int endMs) throws IOException {
        if (endMs <= startMs) {
            throw new IllegalArgumentException("The end must be after the start");
        }
        OutputStream out = new FileOutputStream(file);
        try {
            for (long[] frame : frames) {
                // Compares in microseconds using long products; when no frame starts inside the
                // range, an empty file is still written.
                if (frame[2] >= startMs * 1000L && frame[2] < endMs * 1000L) {
                    out.write(data, (int) frame[0], (int) frame[1]);
                }
            }
        } finally {
            out.close();
        }
    }
}
