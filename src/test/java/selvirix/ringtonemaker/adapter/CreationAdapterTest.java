/*
 * Starts MyCreationActivity under Robolectric with an mp3 and a text file in the creations folder,
 * then works its list's buttons and the alerts they open. The tone menu is reached through
 * chooseTone, which clicks the first row's icon and picks an item from the newest alert. Tests
 * that change system settings call writeSettings before each attempt, so one test covers both the
 * denied and the granted path. ShadowMediaScanner is installed so that a scan registers the file
 * with MediaStore and calls back.
 */
package selvirix.ringtonemaker.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvirix.ringtonemaker.SelectAudioFileActivityTest.clickAlertButton;
import static selvirix.ringtonemaker.SelectAudioFileActivityTest.latestAlert;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import selvirix.ringtonemaker.Activity.ChooseContactActivity;
import selvirix.ringtonemaker.Activity.MyCreationActivity;
import selvirix.ringtonemaker.AppData;
import selvirix.ringtonemaker.ContactsProviderStandIn;
import selvirix.ringtonemaker.R;
import selvirix.ringtonemaker.SelectAudioFileActivityTest;
import selvirix.ringtonemaker.ShadowMediaScanner;

/** The creations screen and each row action, as MyCreationActivity joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class CreationAdapterTest {

    /**
     * The mp3 made in setup, whose path the ringtone, contact and notification settings must end
     * up holding.
     */
    private File first;
    private MyCreationActivity activity;
    private ListView list;

    @Before
    public void openCreations() throws IOException {
        first = SelectAudioFileActivityTest.file(AppData.getCreationsFolder(), "first.mp3");
        // Only the mp3 is expected as a row (count 1 below), so the listing must leave this file
        // out.
        SelectAudioFileActivityTest.file(AppData.getCreationsFolder(), "notes.txt");
        activity = Robolectric.setupActivity(MyCreationActivity.class);
        // Rows exist as children only after layout, and every test reads them with getChildAt.
        list = SelectAudioFileActivityTest.laidOut(activity.findViewById(R.id.lvCreations));
    }

    /**
     * The option is the item index in the tone menu: 0 plays, 1 sets the default ringtone, 2
     * assigns to a contact and 3 sets the message tone, as the tests use them.
     */
    private void chooseTone(int option) {
        list.getChildAt(0).findViewById(R.id.ivSetAsRingtone).performClick();
        // A null view is passed, so the menu's handler must act on the position alone.
        latestAlert().getListView().performItemClick(null, option, option);
    }

    @Test
    public void listsTheCreationsOverTheSharedList() {
        CreationAdapter adapter = (CreationAdapter) list.getAdapter();
        // assertSame, not equals: the adapter must hold AppData.audioFilePaths itself.
        assertSame(AppData.audioFilePaths, adapter.paths);
        assertEquals(1, adapter.getCount());
        assertEquals(first.getPath(), AppData.audioFilePaths.get(0));
        assertEquals("first.mp3", ((TextView) list.getChildAt(0).findViewById(R.id.tvFileName)).getText().toString());
    }

    /**
     * Sets the WRITE_SETTINGS app-op for this app's uid and package, with MODE_ERRORED for a
     * denied grant and MODE_ALLOWED for a granted one.
     */
    private void writeSettings(int mode) {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), activity.getPackageName(), mode);
    }

    /**
     * Expects the settings screen for the write-settings grant to be started for a result with
     * request code 200.
     */
    private void askedForTheGrant() {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
    }

    @Test
    public void playShowsTheFileAndItsTimesSeeksAndReleasesOnClose() {
        // Taken before play, so the test can check that this player is released when play creates
        // a new one.
        MediaPlayer initial = ((CreationAdapter) list.getAdapter()).player;
        // Registers a 65,000 ms duration for the file's Uri, which the total label must show as
        // 1:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(first.getPath())), new ShadowMediaPlayer.MediaInfo(65_000, 0));
        chooseTone(0);
        Dialog player = ShadowDialog.getLatestDialog();
        assertEquals("first.mp3", ((TextView) player.findViewById(R.id.tvFileName)).getText().toString());
        assertEquals("1:05", ((TextView) player.findViewById(R.id.tvsongTotalDurationLabel)).getText().toString());
        assertEquals("0:00", ((TextView) player.findViewById(R.id.tvsongCurrentDurationLabel)).getText().toString());

        SeekBar seekBar = player.findViewById(R.id.songProgressBar);
        // 50 percent of 65,000 ms is 32,500 ms, which is expected within 200 ms once the seek is
        // handled.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // Runs what the seek handling posted to the main looper before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Read again, since play replaces the adapter's player.
        CreationAdapter adapter = (CreationAdapter) list.getAdapter();
        assertEquals(32_500, adapter.player.getCurrentPosition(), 200);

        // END means the player present before play was released, while the new one is playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(initial).getState());
        assertTrue(adapter.player.isPlaying());
        // Close must both release the new player and dismiss the dialog.
        player.findViewById(R.id.tvClose).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(adapter.player).getState());
        assertFalse(player.isShowing());
    }

    @Test
    public void playOfAnUnreadableFileSaysSoInsteadOfStarting() {
        // setDataSource for this Uri will throw IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse(first.getPath())), new IOException());
        // As on a device, a call in the wrong state throws.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // Passes only if the failure ends in the toast without a further player call in an invalid
        // state.
        chooseTone(0);
        assertEquals("Can't play this file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void makeDefaultRingtoneAsksForTheGrantFirst() {
        // While the grant is denied, the settings screen must be requested and the ringtone must
        // stay unset.
        writeSettings(AppOpsManager.MODE_ERRORED);
        chooseTone(1);
        askedForTheGrant();
        assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));

        // Once the grant is given, the same choice writes the file path as the system ringtone.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        chooseTone(1);
        assertEquals(first.getPath(), Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
        assertEquals(activity.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void assignToContactSetsThePickedContactsRingtone() {
        chooseTone(2);
        Intent choose = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseContactActivity.class.getName(), choose.getComponent().getClassName());
        // The file reaches the chooser as the intent's data Uri.
        assertEquals(Uri.parse(first.getPath()), choose.getData());

        ContactsProviderStandIn contacts = Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        contacts.names.add("Ann");
        contacts.names.add("Bob");
        ChooseContactActivity chooser = Robolectric.buildActivity(ChooseContactActivity.class, choose).setup().get();
        ListView names = SelectAudioFileActivityTest.laidOut(chooser.findViewById(R.id.lvContacts));
        assertEquals("Bob", ((TextView) names.getChildAt(1)).getText().toString());
        names.performItemClick(names.getChildAt(1), 1, 2);

        assertEquals("Ringtone assigned to Bob", ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isFinishing());
        android.database.Cursor bob = contacts.query(null, new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, null, null, null);
        bob.moveToPosition(1);
        assertEquals(first.getPath(), bob.getString(0));
    }

    @Test
    public void setAsMessageToneAsksForTheGrantThenRegistersTheFileAsNotificationSound() {
        writeSettings(AppOpsManager.MODE_ERRORED);
        chooseTone(3);
        askedForTheGrant();

        writeSettings(AppOpsManager.MODE_ALLOWED);
        chooseTone(3);
        // The first recorded insert must be the file's own MediaStore row, flagged as a
        // notification sound.
        ContentValues inserted = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(first.getAbsolutePath(), inserted.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(inserted.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
        String sound = Settings.System.getString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
        // The stored sound must be a MediaStore content Uri, not a file path, and the assert
        // message shows the actual value on failure.
        assertTrue(sound, sound.startsWith("content://media/"));
        assertEquals("Ringtone set as message tone successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAsksThenOpensAChooserWithTheFileAndCredit() {
        list.getChildAt(0).findViewById(R.id.ivShare).performClick();
        // Cancelling the confirm dialog must start nothing.
        clickAlertButton(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());

        list.getChildAt(0).findViewById(R.id.ivShare).performClick();
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Ringtone Maker Created By : Selvirix", share.getStringExtra(Intent.EXTRA_TEXT));
        // The shared stream must be a content Uri, not a file Uri.
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void deleteAsksThenRemovesFileAndRowAndSaysWhenEmpty() {
        list.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        // The negative button keeps both the file and its row.
        clickAlertButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.exists());
        assertEquals(1, list.getAdapter().getCount());

        list.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertEquals(0, list.getAdapter().getCount());
        // Removing the last row also shows the empty-list message.
        assertEquals("No Image Found..", ShadowToast.getTextOfLatestToast());
    }
}
