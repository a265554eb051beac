/*
 * Binds three parallel lists to rows that each show an app logo and a name. items sets the row
 * count, names supplies the text, and urls supplies the image that Glide loads, with the launcher
 * icon as placeholder. Recycled rows reuse their ViewHolder through the view tag.
 */
package selvirix.ringtonemaker.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import selvirix.ringtonemaker.R;

public class AppListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    int screenWidth;
    /**
     * Only its size is used, so names and urls must be at least as long as items, or getView goes
     * out of range.
     */
    ArrayList<String> items = new ArrayList();
    ArrayList<String> names = new ArrayList();
    ArrayList<String> urls = new ArrayList();
    private Activity activity;
    SparseBooleanArray checkedStates;

    public AppListAdapter(Activity activity, ArrayList<String> items, ArrayList<String> urls, ArrayList<String> names) {
        this.activity = activity;
        this.items = items;
        this.names = names;
        this.urls = urls;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.checkedStates = new SparseBooleanArray(items.size());
    }

    public int getCount() {
        return this.items.size();
    }

    /**
     * Returns the position itself rather than a list element.
     */
    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Recomputed on every row bind from the current display metrics.
        this.screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.list_appstore, viewGroup, false);
            holder = new ViewHolder();
            holder.logo = (ImageView) view.findViewById(R.id.imglogo);
            holder.name = (TextView) view.findViewById(R.id.txtname);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.name.setText(this.names.get(position));
        // A TextView's marquee scrolling runs only while the view is selected.
        holder.name.setSelected(true);
        Glide.with(this.activity).load(this.urls.get(position)).centerCrop().placeholder(R.mipmap.ic_launcher).crossFade().into(holder.logo);
        System.gc();
        return view;
    }

    /**
     * Holds the row's looked-up child views so a recycled row skips findViewById.
     */
    static class ViewHolder {
        ImageView logo;
        TextView name;
    }
}
