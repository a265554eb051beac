/*
 * Lists audio files found on device storage and lets the user pick one to edit, either from that
 * list or through the system content picker. onCreate creates and loads an interstitial ad, wires
 * the views, clears the shared AppData.audioFilePaths list and starts LoadAudioFilesTask. That
 * task scans primary storage and, when a secondary volume is listed, its root too. It then binds
 * an AudioFileAdapter over AppData.audioFilePaths. A tapped row stores its position in
 * AppData.selectedAudioIndex before EditAudioActivity opens, while a picked item is stored in
 * selectedFileUri with a flag extra.
 */
package selvirix.ringtonemaker.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Map;

import selvirix.ringtonemaker.AppData;
import selvirix.ringtonemaker.AudioFileIndex;
import selvirix.ringtonemaker.AudioScanner;
import selvirix.ringtonemaker.R;
import selvirix.ringtonemaker.adapter.AudioFileAdapter;

public class SelectAudioFileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so it is shared across instances; each onCreate replaces it with a freshly created
     * ad.
     */
    public static InterstitialAd interstitialAd;

    private ListView audioListView;

    private LinearLayout backLayout;
    private AudioFileAdapter audioAdapter;
    private AudioScanner audioScanner;

    /**
     * Static, so it outlives this instance; it is set only from a successful picker result in
     * onActivityResult.
     */
    public static Uri selectedFileUri;
    private boolean wasGetContentIntent = false;

    Map<String, File> audioFiles;

    /**
     * The listener reloads the ad once it is closed, so a new ad is requested after every showing.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.interstitial_full_screen));
        ad.setAdListener(new AdListener() {
            @Override
            public void a() {
            }

            @Override
            public void b() {
            }

            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });
        return ad;
    }

    /**
     * Requires interstitialAd to be assigned first; onCreate calls createInterstitialAd just
     * before this.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.llBackForTrimmerActivity);
        backLayout.setOnClickListener(this);
        findViewById(R.id.tvBrowse).setOnClickListener(this);

        audioListView = (ListView) findViewById(R.id.lvAudioFiles);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {

        switch (requestCode) {
            // 2000 is the request code that the tvBrowse click passes to startActivityForResult; a
            // cancelled or failed pick is ignored.
            case 2000: {
                if (resultCode == RESULT_OK) {
                    selectedFileUri = dataIntent.getData();
                    wasGetContentIntent = true;
                    // The extra is always true on this path, which tells EditAudioActivity that
                    // the file came from the picker rather than from a list position.
                    startActivity(new Intent(SelectAudioFileActivity.this, EditAudioActivity.class).putExtra("was_get_content_intent", wasGetContentIntent));

                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, dataIntent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, MainActivity is started explicitly and this activity
        // finished.
        startActivity(new Intent(SelectAudioFileActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.llBackForTrimmerActivity:
                onBackPressed();
                break;

            case R.id.tvBrowse:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), 2000);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_audio_file);

        interstitialAd = createInterstitialAd();
        loadInterstitialAd();

        initViews();

        audioScanner = new AudioScanner();
        audioFiles = AudioFileIndex.getFileMap();

        // Cleared before the scan starts, so the list the adapter receives in onPostExecute holds
        // only this scan's results.
        AppData.audioFilePaths.clear();

        new LoadAudioFilesTask(this).execute();

        audioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes AppData.audioFilePaths, the same list the adapter displays.
                AppData.selectedAudioIndex = position;

                startActivity(new Intent(SelectAudioFileActivity.this, EditAudioActivity.class));

            }
        });

    }

    /**
     * onPreExecute shows a non-cancelable progress dialog on the UI thread, doInBackground scans
     * off it, and onPostExecute binds the adapter and dismisses the dialog.
     */
    public class LoadAudioFilesTask extends AsyncTask {

        Context context;
        private ProgressDialog progressDialog;

        public LoadAudioFilesTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Primary storage is scanned on every run, before the mount state is checked.
            audioScanner.scanDirectory(Environment.getExternalStorageDirectory().getPath());

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                // The first entry is primary storage, and any further entry is a secondary volume.
                // So two or more entries mean a removable card is listed, and index 1 is used. A
                // listed card that is unavailable has a null entry and is skipped.
                File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(SelectAudioFileActivity.this, "");
                if (externalFilesDirs.length >= 2 && externalFilesDirs[1] != null) {
                    // For a path such as /storage/sdcard1/Android/data/pkg/files, the split gives
                    // "", storage, sdcard1, Android and so on.
                    String[] segments = externalFilesDirs[1].getPath().split("/");

                    String path = "";

                    // Reconstruct SD card mount path
                    for (int i = 0; i < segments.length; i++) {
                        // Index 0 is the empty segment before the leading slash. Indexes 1 and 2
                        // are appended and index 3 stops the loop, so the example gives
                        // /storage/sdcard1.
                        if (i != 0) {
                            if (i > 2) break;
                            path += "/" + segments[i];

                        }
                    }
                    // Scan music files on external sdcard
                    audioScanner.scanDirectory(path + "/");
                }
            }
            return null;

        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            audioAdapter = new AudioFileAdapter(AppData.audioFilePaths, SelectAudioFileActivity.this);
            audioListView.setAdapter(audioAdapter);
            // The dialog field was set in onPreExecute, which runs before this.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Please Wait");
            progressDialog.setMessage("Fetching Audio Files");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
