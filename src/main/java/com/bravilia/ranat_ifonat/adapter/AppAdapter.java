/*
 * Shows a list of AppInfo entries in a RecyclerView, one row per entry, with a title and an icon
 * that Glide loads from the entry's image URL. onCreateViewHolder inflates item_app rows and
 * onBindViewHolder fills a holder from the entry at its position. Taps on a row's container go to
 * the listener set through setOnAppClickListener, together with the row's current adapter
 * position. getItemCount reads the list given to the constructor, so later changes to that list
 * appear only after a notify call.
 */
package com.bravilia.ranat_ifonat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bravilia.ranat_ifonat.R;
import com.bravilia.ranat_ifonat.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {

    private Context context;
    private AppClickListener listener;
    private List<AppInfo> apps;

    /**
     * Only the reference is stored, so changes made to this list elsewhere change what the adapter
     * reports.
     */
    public AppAdapter(ArrayList<AppInfo> apps, Context context) {
        this.apps = apps;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Must be called before any row can be tapped, because AppViewHolder.onClick calls this
     * listener directly.
     */
    public void setOnAppClickListener(AppClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {

        final AppInfo w = apps.get(position);

        holder.title.setText(w.getTitle());
        holder.title.setVisibility(View.VISIBLE);

        // A null or empty URL takes the else branch. Clearing there cancels any pending Glide load
        // and removes the bitmap left by the entry this recycled holder showed before.
        if (w.getImageUrl() != null && !w.getImageUrl().equals("")) {
            Glide
                    .with(context)
                    .asBitmap()
                    .load(w.getImageUrl())
                    .placeholder(R.drawable.no_image_thumbnail)
                    .centerCrop()
                    .into(holder.icon);
        } else {
            Glide
                    .with(context)
                    .clear(holder.icon);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so the type is always 0 and any holder can be reused for
        // any row.
        return 0;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the layout for viewForm
        View viewForm = inflater.inflate(R.layout.item_app, viewGroup, false);

        // Return a new holder instance
        return new AppViewHolder(viewForm);
    }

    public interface AppClickListener {
        void onItemClick(int position, View view);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView title;
        private ImageView icon;

        AppViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.ivApp);
            RelativeLayout container = (RelativeLayout) itemView.findViewById(R.id.containerApp);
            title = (TextView) itemView.findViewById(R.id.tvTitle);

            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's position at tap time, which can differ from the
            // position it was bound at.
            listener.onItemClick(getAdapterPosition(), v);
        }
    }
}
