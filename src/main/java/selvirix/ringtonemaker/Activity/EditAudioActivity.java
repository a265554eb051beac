/*
 * The source is either the Uri that SelectAudioFileActivity stored from another app's picker or
 * the path at AppData.selectedAudioIndex, so those static fields must be set before this activity
 * starts. The whole file is parsed into an Mp3Cutter in onCreate; a failure or a file with no
 * frames ends the activity with a toast. Both bars share one listener that redraws both labels,
 * and a successful save opens the creations screen in place of this one.
 */
package selvirix.ringtonemaker.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import selvirix.ringtonemaker.AppData;
import selvirix.ringtonemaker.Mp3Cutter;
import selvirix.ringtonemaker.R;
import selvirix.ringtonemaker.TimeFormatter;

/**
 * Cuts a ringtone: the start and end SeekBars choose a range of the file, in milliseconds, and Save
 * writes that range into the creations folder.
 */
public class EditAudioActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private final TimeFormatter formatter = new TimeFormatter();
    /**
     * Null or frameless means onCreate refused the file and the activity is finishing.
     */
    private Mp3Cutter cutter;
    private String sourceName;
    private SeekBar startBar, endBar;
    private TextView startTimeView, endTimeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_audio);

        // A file picked in another app comes as a Uri; one from the list as its path.
        Uri source = getIntent().getBooleanExtra("was_get_content_intent", false)
                ? SelectAudioFileActivity.selectedFileUri
                : Uri.fromFile(new File(AppData.audioFilePaths.get(AppData.selectedAudioIndex)));
        sourceName = source.getLastPathSegment();
        try {
            InputStream in = getContentResolver().openInputStream(source);
            try {
                // The constructor reads the whole stream, so the stream can be closed right after;
                // an IOException or any runtime failure while reading leads to the same refusal
                // below.
                cutter = new Mp3Cutter(in);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            cutter = null;
        }
        // Data such as plain text parses without error but finds no frame header, so it is caught
        // by the zero count.
        if (cutter == null || cutter.getFrameCount() == 0) {
            Toast.makeText(this, "This file can't be read as MP3", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ((TextView) findViewById(R.id.tvFileName)).setText(sourceName);
        findViewById(R.id.llBack).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        startTimeView = (TextView) findViewById(R.id.tvStartTime);
        endTimeView = (TextView) findViewById(R.id.tvEndTime);
        startBar = (SeekBar) findViewById(R.id.sbStart);
        endBar = (SeekBar) findViewById(R.id.sbEnd);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        // Both bars run in milliseconds over the whole file, so their progress goes straight to
        // Mp3Cutter.write; 300 frames at 44100 Hz give a max of 7836.
        startBar.setMax(cutter.getDurationMs());
        endBar.setMax(cutter.getDurationMs());
        endBar.setProgress(cutter.getDurationMs());
        // Fills both labels once, whether or not the setProgress calls above reported a change.
        onProgressChanged(startBar, 0, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.btnSave:
                save();
                break;
        }
    }

    private void save() {
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        // Mp3Cutter.write throws IllegalArgumentException for such a range, which is not caught
        // below, so it is refused here before any folder is made.
        if (end <= start) {
            Toast.makeText(this, "The end must be after the start", Toast.LENGTH_SHORT).show();
            return;
        }
        // Drops a final .mp3 in any letter case and names the cut by its range: song.mp3 cut from
        // 1000 to 2000 becomes song_1000-2000.mp3, replacing an earlier cut of that range.
        String base = sourceName.replaceFirst("(?i)\\.mp3$", "");
        File folder = AppData.getCreationsFolder();
        // The result is ignored; if the folder still cannot be made, the write fails and its
        // IOException message is shown.
        folder.mkdirs();
        try {
            cutter.write(new File(folder, base + "_" + start + "-" + end + ".mp3"), start, end);
        } catch (IOException e) {
            Toast.makeText(this, "Could not save: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(this, MyCreationActivity.class));
        finish();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        startTimeView.setText(formatter.formatTime(startBar.getProgress()));
        endTimeView.setText(formatter.formatTime(endBar.getProgress()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
