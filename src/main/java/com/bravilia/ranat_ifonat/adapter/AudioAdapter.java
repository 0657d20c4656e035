/*
 * Displays the static MainActivity.audios list as cards and lets the user reorder it by dragging.
 * The adapter keeps no list of its own: the item count, binding and moves all read or change that
 * shared list, so it must be filled before the RecyclerView lays out. A bind sets the title,
 * prefixed with the track number when MainActivity.playlistEnabled is true, and a cover from the
 * app's assets or a default drawable. It also sets the play or stop icon and card color from the
 * playing flag, plus the author line and the settings panel. Drags arrive from ItemTouchCallback
 * through onItemMove, and taps on five controls per card go to one AudioClickListener.
 */
package com.bravilia.ranat_ifonat.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bravilia.ranat_ifonat.MainActivity;
import com.bravilia.ranat_ifonat.R;
import com.bravilia.ranat_ifonat.helper.ItemTouchCallback;
import com.bravilia.ranat_ifonat.model.AudioTrack;

import java.util.Collections;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> implements ItemTouchCallback.ItemTouchListener {

    private Context context;
    private AudioClickListener listener;
    private Typeface typeface;

    public AudioAdapter(Context context) {
        this.context = context;
        // The font is loaded from assets once, when the adapter is built, and reused for every
        // bound title.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Mali-Medium.ttf");
    }

    @Override
    public int getItemCount() {
        return MainActivity.audios.size();
    }

    public void setOnAudioClickListener(AudioClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {

        // For RecyclerView.NO_POSITION (-1) nothing is bound, and the holder's views keep whatever
        // they showed before.
        if (position != RecyclerView.NO_POSITION) {

            final AudioTrack w = MainActivity.audios.get(position);
            holder.title.setTypeface(typeface);

            if (MainActivity.playlistEnabled) {
                // With playlists on, a track numbered 3 and titled "Rain" shows as "3. Rain".
                holder.title.setText(String.format("%s. %s", w.getNumber(), w.getTitle()));
            } else {
                holder.title.setText(w.getTitle());
            }

            // imagePath is relative to the assets images folder. A null or empty path falls back
            // to the cover_audio drawable, and the icon is made visible in both cases.
            if (w.getImagePath() != null && !w.getImagePath().equals("")) {
                holder.icon.setVisibility(View.VISIBLE);
                Glide
                        .with(context)
                        .load("file:///android_asset/images/" + w.getImagePath())
                        .into(holder.icon);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                Glide
                        .with(context)
                        .load(R.drawable.cover_audio)
                        .into(holder.icon);
            }

            // A playing track gets the stop icon and the selected color. Other tracks alternate
            // colors by the track's stored position field, not by row index: position 4 gets the
            // even color and 5 the odd one. onItemMove never changes that field, so each track
            // keeps its color after reordering.
            if (w.isPlaying()) {
                holder.playButton.setImageResource(R.drawable.ic_stop_24dp);
                holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.audio_card_selected_bg));
            } else {
                holder.playButton.setImageResource(R.drawable.ic_play_arrow_24dp);
                if (w.getPosition() % 2 == 0) {
                    holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.audio_card_even_bg));
                } else {
                    holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.audio_card_odd_bg));
                }
            }

            // The author line is removed with GONE when the author is null or empty, so it takes
            // no space.
            if (w.getAuthor() != null && !w.getAuthor().equals("")) {
                holder.author.setText(w.getAuthor());
                holder.author.setVisibility(View.VISIBLE);
            } else {
                holder.author.setVisibility(View.GONE);
            }

            // Each branch sets both the icon and the panel visibility, so a recycled holder never
            // keeps the expanded state of the track it showed before.
            if (w.isExpanded()) {
                holder.settingsButton.setImageResource(R.drawable.ic_settings_24dp_selected);
                holder.settingsContainer.setVisibility(View.VISIBLE);
            } else {
                holder.settingsButton.setImageResource(R.drawable.ic_settings_16dp);
                holder.settingsContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the layout for viewForm
        View viewForm = inflater.inflate(R.layout.item_audio, viewGroup, false);

        // Return a new holder instance
        return new AudioViewHolder(viewForm);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // The item moves by adjacent swaps, so the rows in between shift by one. From 1 to 4, the
        // swaps are (1,2), (2,3) and (3,4): the item ends at index 4 and the old items 2 to 4 move
        // up to 1 to 3.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(MainActivity.audios, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(MainActivity.audios, i, i - 1);
            }
        }

        // The whole list is renumbered from 1 after each move, so every track's number stays equal
        // to its index plus one, which the playlist titles show.
        int i = 0;
        for (AudioTrack w : MainActivity.audios) {
            w.setNumber(++i);
        }

        notifyItemMoved(fromPosition, toPosition);
        // Rebinds the rows in between, which show new numbers; the payload keeps the dragged holder.
        notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(fromPosition - toPosition) + 1, "number");
    }

    @Override
    public void onItemDismiss(int direction, int position) {

    }

    public interface AudioClickListener {
        void onAudioClick(int position, View v);
    }

    /**
     * A single click handler serves the play button, the settings button and three option
     * containers. The listener tells them apart by the view it receives.
     */
    public class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView author;
        private TextView title;
        private ImageView icon;
        private CardView card;
        private ImageButton settingsButton;
        private ImageButton playButton;
        private LinearLayout settingsContainer;

        AudioViewHolder(View itemView) {
            super(itemView);

            card = (CardView) itemView.findViewById(R.id.containerAudio);
            icon = (ImageView) itemView.findViewById(R.id.ivRingtone);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            author = (TextView) itemView.findViewById(R.id.tvAuthor);
            settingsButton = (ImageButton) itemView.findViewById(R.id.ibSettings);
            playButton = (ImageButton) itemView.findViewById(R.id.ibPlay);
            settingsContainer = (LinearLayout) itemView.findViewById(R.id.containerSettings);
            LinearLayout ringtoneContainer = (LinearLayout) itemView.findViewById(R.id.containerRingtone);
            LinearLayout alarmContainer = (LinearLayout) itemView.findViewById(R.id.containerAlarm);
            LinearLayout notificationContainer = (LinearLayout) itemView.findViewById(R.id.containerNotification);

            playButton.setOnClickListener(this);
            settingsButton.setOnClickListener(this);
            ringtoneContainer.setOnClickListener(this);
            alarmContainer.setOnClickListener(this);
            notificationContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // As with the adapter's other listener, setOnAudioClickListener must be called before
            // any control is tapped.
            listener.onAudioClick(getAdapterPosition(), v);
        }
    }
}
