/*
 * Shows file names for a list of audio paths, and each row's more-options area opens an Edit or
 * Delete choice. Edit stores the row position in AppData.selectedAudioIndex and opens
 * EditAudioActivity. Delete asks for confirmation, removes the file from disk, removes the entry
 * from AppData.audioFilePaths and refreshes the list. The list reflects that removal because
 * SelectAudioFileActivity passes AppData.audioFilePaths itself as paths.
 */
package selvirix.ringtonemaker.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import selvirix.ringtonemaker.Activity.EditAudioActivity;
import selvirix.ringtonemaker.AppData;
import selvirix.ringtonemaker.R;

public class AudioFileAdapter extends BaseAdapter {

    /**
     * These view fields are overwritten on every getView, so they refer only to the last row
     * bound.
     */
    ImageView iconView;
    ImageView moreOptionsIcon;
    TextView fileNameView;
    private LinearLayout moreOptionsLayout;
    Context context;
    ArrayList<String> paths;
    /**
     * The dialog switch matches these labels lowercased, so a renamed label needs a matching case.
     */
    private String[] options = {"Edit", "Delete"};


    public AudioFileAdapter(ArrayList<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    private void showOptionsDialog(final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("Select option");
        // -1 means no item is preselected; choosing an item fires the listener at once.
        dialog.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (options[which].toLowerCase()) {

                    case "edit":
                        AppData.selectedAudioIndex = position;
                        context.startActivity(new Intent(context, EditAudioActivity.class));
                        break;

                    case "delete":
                        AlertDialog.Builder confirmation = new AlertDialog.Builder(context);
                        confirmation.setTitle("Confirmation !");
                        confirmation.setMessage("Are you sure you want to delete this file ?");
                        confirmation.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // position was captured when the row was bound, and it indexes the
                                // shared list at the moment Yes is pressed.
                                File f = new File(AppData.audioFilePaths.get(position));
                                if (f.exists()) {
                                    f.delete();
                                }
                                // ArrayList.remove(int) removes by index, shifting later entries
                                // down by one.
                                AppData.audioFilePaths.remove(position);

                                notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        });
                        confirmation.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        confirmation.create();
                        confirmation.show();
                        break;
                }
                // The options dialog closes after either choice, and the confirmation dialog stays
                // open on its own.
                dialog.dismiss();
            }
        });

        dialog.create();
        dialog.show();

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
            // Only a new row is inflated; a recycled view is refilled below.
            view = LayoutInflater.from(context).inflate(R.layout.mp3_file_item, null);
        }

        iconView = (ImageView) view.findViewById(R.id.ivFileIcon);
        fileNameView = (TextView) view.findViewById(R.id.tvFileName);
        moreOptionsIcon = (ImageView) view.findViewById(R.id.ivMoreOptions);
        moreOptionsLayout = (LinearLayout) view.findViewById(R.id.llMoreOptions);

        Glide.with(context).load(R.drawable.more_options).into(moreOptionsIcon);
        fileNameView.setText(new File(paths.get(position)).getName());
        // A new listener is set on each bind, so a recycled row opens the dialog for its current
        // position.
        moreOptionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsDialog(position);
            }
        });

        return view;
    }


}
