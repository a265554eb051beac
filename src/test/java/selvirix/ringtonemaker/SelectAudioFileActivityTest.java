/*
 * Exercises SelectAudioFileActivity under Robolectric: the recursive scan into
 * AppData.audioFilePaths, the progress dialog, the interstitial ad, an unavailable storage volume,
 * row taps and row options, the GET_CONTENT picker and the back button. The helpers make files
 * under Robolectric's external storage, deliver the scan's posted result and lay the list out so
 * that its rows exist. The activity's static fields keep their values from test to test, so the
 * browse test clears selectedFileUri before it checks that a cancel leaves it null.
 */
package selvirix.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import selvirix.ringtonemaker.Activity.EditAudioActivity;
import selvirix.ringtonemaker.Activity.MainActivity;
import selvirix.ringtonemaker.Activity.SelectAudioFileActivity;

/** The audio file list, its rows, the picker and the way back. */
@RunWith(RobolectricTestRunner.class)
public class SelectAudioFileActivityTest {

    private File root;

    @Before
    public void setUp() {
        // The scan runs on the calling thread; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The root that the activity's scan walks, as the first test shows.
        root = Environment.getExternalStorageDirectory();
    }

    public static File file(File folder, String name) throws IOException {
        File file = new File(folder, name);
        // Missing parent folders are made first, so nested paths such as Music/deep/B.MP3 work;
        // the file is left empty, which is enough for listing.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    private SelectAudioFileActivity openList() {
        ActivityController<SelectAudioFileActivity> controller = Robolectric.buildActivity(SelectAudioFileActivity.class).setup();
        // Idling delivers the posted scan result, so the list is filled when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private ListView list(Activity activity) {
        return laidOut(activity.findViewById(R.id.lvAudioFiles));
    }

    /** Lays a list out, so that its rows are there to look at. */
    public static ListView laidOut(ListView list) {
        // A ListView makes its child views only during layout; without this getChildCount stays 0.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    public static AlertDialog latestAlert() {
        // The cast means every dialog read this way must be a support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the latest alert; the dialog hands the click on through the main looper. */
    public static void clickAlertButton(int which) {
        latestAlert().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsEveryMp3FoundInNestedFoldersByName() throws IOException {
        // notes.txt must be left out and B.MP3 kept even though its extension is upper case.
        file(root, "a.mp3");
        file(root, "Music/deep/B.MP3");
        file(root, "Music/notes.txt");
        SelectAudioFileActivity activity = openList();
        // The progress dialog was shown during the scan, and is gone once the list is filled.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());

        // Compared as sets, because listFiles gives no fixed order.
        assertEquals(new HashSet<>(Arrays.asList(new File(root, "a.mp3").getPath(), new File(root, "Music/deep/B.MP3").getPath())),
                new HashSet<>(AppData.audioFilePaths));
        ListView list = list(activity);
        HashSet<String> shown = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tvFileName)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("a.mp3", "B.MP3")), shown);

        // The ad uses the resource unit id and is already loading once the list is open.
        assertEquals(activity.getString(R.string.interstitial_full_screen), SelectAudioFileActivity.interstitialAd.getAdUnitId());
        assertTrue(SelectAudioFileActivity.interstitialAd.isLoading());
        // Closing the ad loads the next one.
        com.google.android.gms.ads.AdListener listener = SelectAudioFileActivity.interstitialAd.getAdListener();
        // Swapping in a fresh ad before firing the old listener shows that it loads whatever ad
        // the static field holds when the ad closes.
        SelectAudioFileActivity.interstitialAd = new com.google.android.gms.ads.InterstitialAd(activity);
        listener.onAdClosed();
        assertTrue(SelectAudioFileActivity.interstitialAd.isLoading());
    }

    /** A secondary volume that is listed but unavailable has a null entry. */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowUnavailableCard extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // The first entry comes from the real implementation, so the primary storage still
            // works.
            return new File[]{getExternalFilesDir(type), null};
        }
    }

    @Test
    @Config(shadows = ShadowUnavailableCard.class)
    public void anUnavailableCardIsSkipped() throws IOException {
        file(root, "a.mp3");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A single row means the null volume was passed over without failing and a.mp3 was listed
        // once.
        assertEquals(1, list(openList()).getAdapter().getCount());
    }

    @Test
    public void tappingARowOpensTheEditorOnIt() throws IOException {
        file(root, "one.mp3");
        file(root, "two.mp3");
        SelectAudioFileActivity activity = openList();
        // Position 1 must become selectedAudioIndex, the index the editor reads from
        // AppData.audioFilePaths.
        list(activity).performItemClick(null, 1, 1);
        assertEquals(1, AppData.selectedAudioIndex);
        assertEquals(EditAudioActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowOptionsEditOpensEditorAndDeleteAsksFirst() throws IOException {
        File kept = file(root, "kept.mp3");
        SelectAudioFileActivity activity = openList();
        ListView list = list(activity);

        // Options item 0 is edit: it opens the editor on that row's index.
        list.getChildAt(0).findViewById(R.id.llMoreOptions).performClick();
        latestAlert().getListView().performItemClick(null, 0, 0);
        assertEquals(EditAudioActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, AppData.selectedAudioIndex);

        list.getChildAt(0).findViewById(R.id.llMoreOptions).performClick();
        // Item 1 is delete, which asks first; the negative button keeps both the file and the row.
        latestAlert().getListView().performItemClick(null, 1, 1);
        clickAlertButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(kept.exists());
        assertEquals(1, list.getAdapter().getCount());

        list.getChildAt(0).findViewById(R.id.llMoreOptions).performClick();
        latestAlert().getListView().performItemClick(null, 1, 1);
        // The positive button deletes the file and drops the row from the same adapter.
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(kept.exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void browsePicksAFileFromAnotherAppForTheEditor() {
        SelectAudioFileActivity activity = openList();
        ShadowActivity shadow = shadowOf(activity);
        // The static Uri may still hold a value from an earlier test, so it is cleared before the
        // cancel check.
        SelectAudioFileActivity.selectedFileUri = null;

        activity.findViewById(R.id.tvBrowse).performClick();
        // Robolectric records a start-for-result in both queues, so the same picker intent is read
        // again below to check its action and type.
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        assertEquals(2000, forResult.requestCode);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());

        // A cancel must start nothing and leave the Uri unset.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        assertNull(SelectAudioFileActivity.selectedFileUri);

        Uri picked = Uri.parse("content://media/external/audio/media/7");
        // An OK result stores the Uri in the static field and starts the editor with
        // was_get_content_intent set, the flag EditAudioActivity checks to read that field.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(EditAudioActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("was_get_content_intent", false));
        assertEquals(picked, SelectAudioFileActivity.selectedFileUri);
    }

    @Test
    public void backLeadsToTheHomeScreen() {
        SelectAudioFileActivity activity = openList();
        activity.findViewById(R.id.llBackForTrimmerActivity).performClick();
        // Back starts the home screen explicitly and also finishes this screen.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
