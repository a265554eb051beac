/*
 * Drives EditAudioActivity under Robolectric with MP3 bytes built in memory, covering both ways
 * into the editor, its refusals, and Mp3Cutter's frame lengths and timing. Every expected cut is
 * derived from fixed frame sizes, so a change in frame parsing shows up as a byte mismatch.
 */
package selvirix.ringtonemaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import selvirix.ringtonemaker.Activity.EditAudioActivity;
import selvirix.ringtonemaker.Activity.MyCreationActivity;
import selvirix.ringtonemaker.Activity.SelectAudioFileActivity;

/** Cutting a ringtone, and the MP3 frame rules that it rests on. */
@RunWith(RobolectricTestRunner.class)
public class EditAudioActivityTest {

    /** 128 kbit/s MPEG 1 Layer III at 44100 Hz: 417 bytes and 1152 samples a frame. */
    private static final int MPEG1_LENGTH = 417;

    /** Frames with the header FF b1 b2 00, each filled with its own number. */
    static byte[] frames(int count, int b1, int b2, int length) {
        // Each frame's body holds its index mod 128, so frames differ and a cut of the wrong
        // frames fails the byte comparison.
        byte[] data = new byte[count * length];
        for (int i = 0; i < count; i++) {
            Arrays.fill(data, i * length, (i + 1) * length, (byte) (i % 128));
            // The first four bytes are then overwritten with the header that the cutter reads to
            // size and time the frame.
            data[i * length] = (byte) 0xff;
            data[i * length + 1] = (byte) b1;
            data[i * length + 2] = (byte) b2;
            data[i * length + 3] = 0;
        }
        return data;
    }

    private static File mp3(String name, byte[] data) throws IOException {
        // Robolectric's external storage directory is the root that both the list's scan and
        // AppData.getCreationsFolder use, so the app sees files written here.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    private static EditAudioActivity open(Intent intent) {
        // setup runs create, start and resume, so onCreate has already parsed the file.
        return Robolectric.buildActivity(EditAudioActivity.class, intent).setup().get();
    }

    private static void chooseAndSave(EditAudioActivity editor, int startMs, int endMs) {
        ((SeekBar) editor.findViewById(R.id.sbStart)).setProgress(startMs);
        ((SeekBar) editor.findViewById(R.id.sbEnd)).setProgress(endMs);
        editor.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void savesTheChosenFramesOfAListedFileAsACreation() throws IOException {
        byte[] source = frames(300, 0xfb, 0x90, MPEG1_LENGTH);
        mp3("song.mp3", source);
        // Runs the list's background scan on the calling thread, as SelectAudioFileActivityTest
        // does.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SelectAudioFileActivity list = Robolectric.buildActivity(SelectAudioFileActivity.class).setup().get();
        SelectAudioFileActivityTest.laidOut(list.findViewById(R.id.lvAudioFiles)).performItemClick(null, 0, 0);
        // The list's click only records the editor intent; it is started here by hand.
        EditAudioActivity editor = open(shadowOf(list).getNextStartedActivity());

        assertEquals("song.mp3", ((TextView) editor.findViewById(R.id.tvFileName)).getText().toString());
        // 300 frames of 26122 microseconds make 7836600, read as 7836 ms.
        assertEquals(7836, ((SeekBar) editor.findViewById(R.id.sbEnd)).getMax());
        chooseAndSave(editor, 1000, 2000);
        assertEquals("0:01", ((TextView) editor.findViewById(R.id.tvStartTime)).getText().toString());

        // Frame i starts at i * 1152 / 44100 s: frames 39 to 76 start inside [1 s, 2 s).
        byte[] cut = Files.readAllBytes(new File(AppData.getCreationsFolder(), "song_1000-2000.mp3").toPath());
        // Frame 38 starts at 992636 microseconds and frame 77 at 2011394, so the cut holds frames
        // 39 through 76, 38 frames in all.
        assertArrayEquals(Arrays.copyOfRange(source, 39 * MPEG1_LENGTH, 77 * MPEG1_LENGTH), cut);
        assertEquals(MyCreationActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cutsAFilePickedInAnotherAppPastItsId3Tag() throws IOException {
        byte[] source = frames(50, 0xfb, 0x90, MPEG1_LENGTH);
        // An ID3v2 tag of 10 header bytes and 300 bytes (syncsafe 2 * 128 + 44) holding a false frame sync.
        byte[] tagged = new byte[310 + source.length];
        // Bytes 6 to 9 give the syncsafe size 0, 0, 2, 44, and the flags byte has no footer bit,
        // so the frames begin at byte 310.
        System.arraycopy(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 2, 44}, 0, tagged, 0, 10);
        // If the tag were not skipped, this frame inside it would be kept and the output would no
        // longer equal source.
        System.arraycopy(frames(1, 0xfb, 0x90, 300), 0, tagged, 10, 300);
        System.arraycopy(source, 0, tagged, 310, source.length);
        SelectAudioFileActivity.selectedFileUri = Uri.fromFile(mp3("picked.mp3", tagged));

        EditAudioActivity editor = open(new Intent().putExtra("was_get_content_intent", true));
        // 50 frames make 1306100 microseconds; frame 49 starts at 1279978, below 1306 ms, so all
        // of them are kept.
        chooseAndSave(editor, 0, 1306);
        assertArrayEquals(source, Files.readAllBytes(new File(AppData.getCreationsFolder(), "picked_0-1306.mp3").toPath()));
    }

    @Test
    public void refusesAReversedRangeAndAFileWithoutFrames() throws IOException {
        AppData.audioFilePaths.clear();
        AppData.audioFilePaths.add(mp3("song.mp3", frames(100, 0xfb, 0x90, MPEG1_LENGTH)).getPath());
        AppData.selectedAudioIndex = 0;
        EditAudioActivity editor = open(new Intent());
        chooseAndSave(editor, 2000, 2000);
        assertEquals("The end must be after the start", ShadowToast.getTextOfLatestToast());
        // The folder is missing because save refuses the range before it calls mkdirs.
        assertFalse(AppData.getCreationsFolder().exists());

        AppData.audioFilePaths.set(0, mp3("text.mp3", "no frames here".getBytes()).getPath());
        // Text parses without error but yields no frames, so onCreate toasts and finishes.
        assertTrue(open(new Intent()).isFinishing());
        assertEquals("This file can't be read as MP3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mpeg2FramesAreHalfAsLongAndCountTheirPadding() throws IOException {
        // 64 kbit/s MPEG 2 Layer III at 22050 Hz with padding: 72 * 64000 / 22050 + 1 = 209 bytes, 576 samples.
        byte[] source = frames(100, 0xf3, 0x82, 209);
        // Each frame lasts 576 * 1000000 / 22050 = 26122 microseconds, so 100 frames make 2612 ms
        // and the range 0 to 2612 keeps them all.
        Mp3Cutter cutter = new Mp3Cutter(new ByteArrayInputStream(source));
        assertEquals(100, cutter.getFrameCount());
        assertEquals(2612, cutter.getDurationMs());
        File out = File.createTempFile("cut", ".mp3");
        cutter.write(out, 0, 2612);
        assertArrayEquals(source, Files.readAllBytes(out.toPath()));
    }
}
