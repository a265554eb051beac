/*
 * Lists created audio files with share, delete and tone buttons on each row. The tone button opens
 * options to play the file in a dialog, make it the default ringtone, assign it to a contact, or
 * set it as the message tone. From API 23, the ringtone and message-tone options open the
 * write-settings screen with request code 200 when the permission is missing, and the user must
 * choose again. Playback shares the player field and the view fields with progressUpdater, which
 * reposts itself every 100 ms on handler. The tone options read AppData.audioFilePaths by
 * position, while rows, playback, delete and share read paths.
 */
package selvirix.ringtonemaker.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import selvirix.ringtonemaker.AppData;
import selvirix.ringtonemaker.R;
import selvirix.ringtonemaker.TimeFormatter;

public class CreationAdapter extends BaseAdapter {

    /**
     * getView and showPlayerDialog both assign these fields, so progressUpdater writes to
     * whichever views were set last.
     */
    ImageView iconView;
    ImageView shareButton, deleteButton, ringtoneButton;
    TextView fileNameView;
    TextView totalDurationView, currentDurationView, closeButton;
    SeekBar progressBar;

    /**
     * Handler() binds to the Looper of the thread that builds the adapter, and progressUpdater
     * runs there.
     */
    private Handler handler = new Handler();

    private TimeFormatter formatter = new TimeFormatter();

    /**
     * The first player has no data source; showPlayerDialog releases each player before replacing
     * it.
     */
    MediaPlayer player = new MediaPlayer();
    private String[] options = {"Play", "Make Default Ringtone", "Assign To Contact", "Set As Message Tone"};

    Context context;

    ArrayList<String> paths;

    public CreationAdapter(ArrayList<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    private void showOptionsDialog(final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("Select Option");
        dialog.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Labels are compared lowercased, so the cases must stay in step with options.
                switch (options[which].toLowerCase()) {
                    case "play":
                        showPlayerDialog(position);
                        dialog.dismiss();
                        break;
                    case "make default ringtone":
                        // Below API 23 no runtime check is needed, so the ringtone is set
                        // directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.System.canWrite(context)) {
                                ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName())), 200);
                            } else {
                                // The stored path string is parsed straight into the Uri that
                                // becomes the default ringtone.
                                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, Uri.parse(AppData.audioFilePaths.get(position)));
                                Toast.makeText(context, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        } else {
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, Uri.parse(AppData.audioFilePaths.get(position)));
                            Toast.makeText(context, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }

                        break;
                    case "assign to contact":
                        // The options dialog closes whether or not the contact screen could be
                        // opened.
                        chooseContact(Uri.parse(AppData.audioFilePaths.get(position)));
                        dialog.dismiss();
                        break;
                    case "set as message tone":
                        // Registers the file in MediaStore, flagged as notification only, with
                        // fixed title and artist strings for every file. The returned content Uri
                        // then becomes the default notification sound. As above, from API 23 the
                        // WRITE_SETTINGS grant is asked for first.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
                            ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName())), 200);
                            break;
                        }
                        File file = new File(AppData.audioFilePaths.get(position));

                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                        values.put(MediaStore.MediaColumns.TITLE, "My Song title");
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                        values.put(MediaStore.Audio.Media.ARTIST, "Some Artist");
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                        values.put(MediaStore.Audio.Media.IS_ALARM, false);
                        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                        //Insert it into the database
                        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                        // The content Uri comes from the MediaStore volume that matches the file's
                        // path.
                        Uri newUri = context.getContentResolver().insert(uri, values);

                        // The new MediaStore entry, not the raw path, becomes the notification
                        // sound.
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
                        Toast.makeText(context, "Ringtone set as message tone successfully", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        break;
                }
            }
        });

        dialog.create();
        dialog.show();

    }

    /**
     * Targets ChooseContactActivity by explicit class name with ACTION_EDIT and the file Uri as
     * data, under request code 1. Any failure is only logged.
     */
    private void chooseContact(Uri selectedFileURI) {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT, selectedFileURI);
            intent.setClassName(
                    "selvirix.ringtonemaker",
                    "selvirix.ringtonemaker.Activity.ChooseContactActivity");
            ((Activity) context).startActivityForResult(intent, 1);
        } catch (Exception e) {
            Log.e("Ringdroid", "Couldn't open Choose Contact window");
        }
    }

    /**
     * Opens a non-cancelable dialog that plays the file and tracks progress, so only the close
     * button ends playback and releases the player.
     */
    private void showPlayerDialog(int position) {

        final MediaPlayer mp = new MediaPlayer();
        // Releases the previous player, and points the shared field at this player so
        // progressUpdater reads its position.
        player.release();
        player = mp;

        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.play_audio_in_dialog);
        dialog.setCancelable(false);
        // The current window attributes are copied first, so only width, height and gravity
        // change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        progressBar = (SeekBar) dialog.findViewById(R.id.songProgressBar);
        fileNameView = (TextView) dialog.findViewById(R.id.tvFileName);
        closeButton = (TextView) dialog.findViewById(R.id.tvClose);
        totalDurationView = (TextView) dialog.findViewById(R.id.tvsongTotalDurationLabel);
        currentDurationView = (TextView) dialog.findViewById(R.id.tvsongCurrentDurationLabel);

        // Set fileName
        fileNameView.setText(new File(AppData.audioFilePaths.get(position)).getName());

        // The first tick comes 100 ms later, after prepare; if prepare fails, the callback is
        // removed below.
        scheduleProgressUpdate();

        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // The audio comes from paths, while the title above comes from AppData.audioFilePaths at
        // the same position.
        Uri uri = Uri.parse(paths.get(position));

        // On a failure the updates stop, the player is released and the dialog is not shown.
        try {
            mp.setDataSource(context, uri);
            mp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            handler.removeCallbacks(progressUpdater);
            mp.release();
            Toast.makeText(context, "Can't play this file", Toast.LENGTH_SHORT).show();
            return;
        }

        mp.start();

        // The labels are filled at once so the dialog does not show empty times before the first
        // tick.
        int totalDuration = mp.getDuration();
        long currentDuration = mp.getCurrentPosition();

        // Displaying Total Duration time
        totalDurationView.setText("" + formatter.formatTime(totalDuration));
        // Displaying time completed playing
        currentDurationView.setText("" + formatter.formatTime(currentDuration));


        // Attach OnSeekBarChangeListener to seekbar to enable seek operation on the player
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                // Do nothing
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // Remove message Handler from updating progress bar
                handler.removeCallbacks(progressUpdater);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // The loop is removed again before rescheduling, so only one loop ever runs.
                handler.removeCallbacks(progressUpdater);
                // update timer progress again
                int duration = mp.getDuration();
                // formatter turns the seek bar's progress and the track's duration into the player
                // position to seek to.
                int targetPosition = formatter.progressToTimer(seekBar.getProgress(), duration);
                mp.seekTo(targetPosition);
                scheduleProgressUpdate();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop refreshing the progress of the closed player
                handler.removeCallbacks(progressUpdater);
                // The player is stopped and reset only while playing, and released in any case.
                if (mp.isPlaying()) {
                    mp.stop();
                    mp.reset();
                }
                mp.release();
                dialog.dismiss();
            }
        });
        dialog.create();
        dialog.show();
    }

    /**
     * Asks first, then deletes the file and drops it from paths by index; the toast appears once
     * the list is empty.
     */
    private void confirmDelete(final int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Confirm Delete...");
        alert.setMessage("Are you sure you want delete this?");

        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Continue with delete operation

                File f = new File(paths.get(position));
                if (f.exists()) {
                    f.delete();
                }
                paths.remove(position);
                notifyDataSetChanged();

                if (paths.size() == 0) {
                    Toast.makeText(context, "No Image Found..", Toast.LENGTH_LONG).show();
                }
            }
        });

        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alert.show();
    }

    private void confirmShare(final int position) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Confirm Share...");
        alert.setMessage("Are you sure you want Share this?");

        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Continue with share operation
                shareFile(AppData.appName + " Created By : " + AppData.developerName, paths.get(position));
            }
        });

        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alert.show();
    }

    /**
     * Posts progressUpdater once, and it reposts itself, so each call starts a loop that runs
     * until removeCallbacks. Callers must remove it first, or two loops run at once.
     */
    public void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Reads the player field rather than a fixed player, so after showPlayerDialog swaps players
     * it follows the new one.
     */
    private Runnable progressUpdater = new Runnable() {

        public void run() {

            long totalDuration = player.getDuration();
            long currentDuration = player.getCurrentPosition();

            // Displaying Total Duration time
            totalDurationView.setText("" + formatter.formatTime(totalDuration));
            // Displaying time completed playing
            currentDurationView.setText("" + formatter.formatTime(currentDuration));

            // Updating progress bar
            int progress = formatter.getProgressPercentage(currentDuration, totalDuration);

            // Running this thread after 100 milliseconds
            progressBar.setProgress(progress);
            handler.postDelayed(this, 100);
        }
    };

    public void shareFile(final String shareText, final String path) {
        // Scanning the path first lets the scanner hand back a media Uri, which goes into
        // EXTRA_STREAM.
        MediaScannerConnection.scanFile(context, new String[]{path},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, final Uri uri) {

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("audio/*");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // With this flag, the shared-to activity is cleared from the task when the
                        // task is reset.
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        context.startActivity(Intent.createChooser(shareIntent, "Share Video"));
                    }
                });
    }


    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        if (view == null) {
            // Only a new row is inflated; a recycled row has its views looked up again below.
            view = LayoutInflater.from(context).inflate(R.layout.mycreation_list_item, null);
        }

        iconView = (ImageView) view.findViewById(R.id.ivFileIcon);
        shareButton = (ImageView) view.findViewById(R.id.ivShare);
        deleteButton = (ImageView) view.findViewById(R.id.ivDelete);
        fileNameView = (TextView) view.findViewById(R.id.tvFileName);
        ringtoneButton = (ImageView) view.findViewById(R.id.ivSetAsRingtone);

        fileNameView.setText(new File(paths.get(position)).getName());

        // Each listener captures this bind's position, so a recycled row acts on its current file.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmShare(position);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(position);
            }
        });

        ringtoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsDialog(position);
            }
        });

        return view;
    }


}
