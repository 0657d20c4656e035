/*
 * Runs the single main screen of a sound player. It builds a track list from four parallel
 * string-array resources, plays a chosen raw resource through one MediaPlayer, and can copy a
 * track to storage and register it in MediaStore as the default ringtone, alarm or notification
 * sound. Playback always goes releasePlayer, then startPlayback, then updateProgress, which keeps
 * reposting itself on a Handler while the player runs. The static fields audios, apps,
 * currentAudio and playlistEnabled hold the shared state, and in playlist mode the completion
 * listener steps through audios using the index stored in Preferences. When ads are enabled, it
 * also loads a banner and an interstitial and fetches a filtered list of other apps with Volley.
 */
package com.bravilia.ranat_ifonat;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import com.bravilia.ranat_ifonat.adapter.AppAdapter;
import com.bravilia.ranat_ifonat.adapter.AudioAdapter;
import com.bravilia.ranat_ifonat.application.StarterApplication;
import com.bravilia.ranat_ifonat.config.AdConfig;
import com.bravilia.ranat_ifonat.preferences.Preferences;
import com.bravilia.ranat_ifonat.helper.ItemTouchCallback;
import com.bravilia.ranat_ifonat.model.AppInfo;
import com.bravilia.ranat_ifonat.model.AudioTrack;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for the track rows, the app rows, the toolbar buttons and the seek
 * bar, so each callback below dispatches on the view or id it receives.
 */
public class MainActivity extends AppCompatActivity
    implements View.OnClickListener, AudioAdapter.AudioClickListener, AppAdapter.AppClickListener, SeekBar.OnSeekBarChangeListener {
  /**
   * Persisted settings and counters (countdown, vibrate, screen-on, apps visibility, click count,
   * current index); created first in onCreate because almost every handler reads it.
   */
  private Preferences preferences;

  private RelativeLayout mainContainer;

  private Vibrator vibrator;

  /**
   * Formats each time part with at least two digits and no grouping, so 5 becomes "05"; the
   * English locale keeps the digits in ASCII.
   */
  private NumberFormat timeFormat;

  private SeekBar seekBar;

  private RelativeLayout seekContainer;
  private TextView titleView;
  private TextView progressView;

  private ImageButton playlistButton;
  private ImageButton appsButton;
  private ImageButton repeatButton;
  /**
   * Bound to the thread that creates the activity, so progress ticks run on the UI thread and may
   * touch views directly.
   */
  private Handler handler = new Handler();
  /**
   * Always holds the most recently posted progress tick, which is the one releasePlayer removes
   * from the handler.
   */
  private Runnable progressRunnable;
  private FloatingActionButton floatingButton;
  private AdView adView;
  private InterstitialAd interstitialAd;
  private RecyclerView audiosRecycler;
  private RecyclerView appsRecycler;
  private RelativeLayout appsContainer;
  private AudioAdapter audioAdapter;
  private AppAdapter appAdapter;
  private LinearLayoutManager audioLayoutManager;
  private ItemTouchHelper itemTouchHelper;
  /**
   * Static, so the list outlives this activity instance; onCreate replaces it with a fresh list
   * from the resources each time.
   */
  public static ArrayList<AudioTrack> audios = new ArrayList<>();
  /**
   * Static and appended to by fetchAppList; setupAds fetches only while it is empty, so a
   * recreated activity reuses the earlier result.
   */
  public static ArrayList<AppInfo> apps = new ArrayList<>();
  /**
   * The track whose player is open, or null when nothing is loaded; onAudioClick sets it before
   * startPlayback, which reads its file name.
   */
  private static AudioTrack currentAudio = null;
  /**
   * Set to null by releasePlayer; startPlayback builds a new player only when it finds null here.
   */
  public MediaPlayer mediaPlayer = new MediaPlayer();
  /**
   * Playlist mode: when a track completes, the next index in audios starts automatically, and
   * reordering by touch is off.
   */
  public static boolean playlistEnabled = false;

  static {
    // Lets AppCompat inflate vector drawables from resources on older platform versions, and must
    // run before any view is inflated.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  /**
   * Shows a snackbar asking for the storage write permission.
   *
   * @see #lacksStoragePermission()
   */
  private void showStoragePermissionSnackbar() {
    // The snackbar stays until acted on; its OK action asks for the storage permission with
    // request code 1001, and the result is not handled, so the user taps the action again
    // afterwards.
    Snackbar snackbar = Snackbar.make(mainContainer,
        R.string.permission_storage_ask, Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
      @Override public void onClick(View view) {
        ActivityCompat.requestPermissions(MainActivity.this,
            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1001);
      }
    }).setActionTextColor(ContextCompat.getColor(this, R.color.snackbar_action_color));
    View snackbarView = snackbar.getView();
    snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_bg));
    TextView textView =
        snackbarView.findViewById(R.id.snackbar_text);
    textView.setTextColor(ContextCompat.getColor(this, R.color.snackbar_text_color));
    // Lets a long permission message wrap to five lines instead of the snackbar's default
    // truncation.
    textView.setMaxLines(5);
    snackbar.show();
  }

  /**
   * Updates progress bar.
   *
   * @see #onStopTrackingTouch(SeekBar)
   */
  private void updateProgress() {
    // Reschedules only while the player runs: once playback pauses, stops or completes, isPlaying
    // is false, no runnable is posted and the loop ends.
    if (mediaPlayer.isPlaying()) {
      progressRunnable = new Runnable() {
        @Override public void run() {
          // Calling back first posts the next tick and moves the seek bar, so the early returns
          // below skip only the text update, not the loop.
          updateProgress();

          if (mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration()) {
            return;
          }

          // Within the last second (999 ms or less left) the text is no longer changed, so the
          // label keeps its last value.
          if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() <= 999) {
            return;
          }

          // Countdown mode shows the time left, otherwise the time played. Example: 754,300 ms
          // left gives minutes 754 / 60 = 12 and seconds 754 − 720 = 34, shown as "12:34".
          if (preferences.isCountdownOn()) {
            // Tracks under one hour (3,600,000 ms) use mm:ss; longer ones add an hours field as
            // hh:mm:ss.
            if (mediaPlayer.getDuration() < 3600000) {
              progressView.setText(
                  String.format("%s:%s", timeFormat.format(getMinutes(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())),
                      timeFormat.format(getSeconds(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()))));
            } else {
              progressView.setText(
                  String.format("%s:%s:%s", timeFormat.format(getHours(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())),
                      timeFormat.format(getMinutes(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())),
                      timeFormat.format(getSeconds(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()))));
            }
          } else {
            if (mediaPlayer.getDuration() < 3600000) {
              progressView.setText(String.format("%s:%s", timeFormat.format(getMinutes(mediaPlayer.getCurrentPosition())),
                  timeFormat.format(getSeconds(mediaPlayer.getCurrentPosition()))));
            } else {
              progressView.setText(
                  String.format("%s:%s:%s", timeFormat.format(getHours(mediaPlayer.getCurrentPosition())),
                      timeFormat.format(getMinutes(mediaPlayer.getCurrentPosition())),
                      timeFormat.format(getSeconds(mediaPlayer.getCurrentPosition()))));
            }
          }
        }
      };

      // The seek bar's maximum is the duration in milliseconds, set in startPlayback, so the
      // position in milliseconds is used as progress unchanged.
      seekBar.setProgress(mediaPlayer.getCurrentPosition());
      // The tick is stored in progressRunnable before posting so releasePlayer can remove it;
      // ticks come about every 100 ms.
      handler.postDelayed(progressRunnable, 100);
    }
  }

  /**
   * Initializes the banner ad and the app list.
   */
  private void setupAds() {
    // An empty unit id turns the banner off entirely; the container then keeps whatever visibility
    // the layout gives it.
    if (!AdConfig.bannerAdUnitId.equals("")) {
      final RelativeLayout adContainer = findViewById(R.id.containerAds);
      adView = new AdView(this);
      adView.setAdUnitId(AdConfig.bannerAdUnitId);
      adView.setAdSize(AdSize.SMART_BANNER);
      adContainer.addView(adView);
      AdRequest adRequest;
      // Adds the "npa" extra, which asks for non-personalized ads, only when the user is in the
      // EEA or the location is unknown and the stored consent is NON_PERSONALIZED; otherwise a
      // plain request is sent.
      if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown() && ConsentInformation.getInstance(this).getConsentStatus()
          == ConsentStatus.NON_PERSONALIZED) {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras)
            .build();
      } else {
        adRequest = new AdRequest.Builder().build();
      }
      adView.loadAd(adRequest);
      // The container is hidden when loading fails and shown when an ad loads or opens, so no
      // empty strip stays on screen.
      adView.setAdListener(new AdListener() {
        @Override public void onAdClosed() {
          super.onAdClosed();
        }

        @Override public void onAdFailedToLoad(int errorCode) {
          super.onAdFailedToLoad(errorCode);
          adContainer.setVisibility(View.GONE);
        }

        @Override public void onAdLeftApplication() {
          super.onAdLeftApplication();
        }

        @Override public void onAdOpened() {
          super.onAdOpened();
          adContainer.setVisibility(View.VISIBLE);
        }

        @Override public void onAdLoaded() {
          super.onAdLoaded();
          adContainer.setVisibility(View.VISIBLE);
        }
      });
    }

    // An empty privacyPolicyUrl hides the app list and its button; when it is set, it is also the
    // address fetchAppList requests.
    if (!AdConfig.privacyPolicyUrl.equals("")) {
      appsRecycler.setHasFixedSize(true);
      appAdapter = new AppAdapter(apps, this);
      appsRecycler.setAdapter(appAdapter);
      appAdapter.setOnAppClickListener(this);
      RecyclerView.LayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
      appsRecycler.setLayoutManager(manager);

      // A list kept from an earlier instance is shown again without a network call; the visibility
      // stored in preferences decides whether the panel opens.
      if (apps.size() <= 0) {
        fetchAppList();
      } else {
        if (apps.size() > 0) {
          appsButton.setVisibility(View.VISIBLE);

          if (preferences.isAppsVisible()) {
            appsButton.setImageResource(R.drawable.ic_apps_24dp_selected);
            appsContainer.setVisibility(View.VISIBLE);
            appAdapter.notifyDataSetChanged();
          } else {
            appsButton.setImageResource(R.drawable.ic_apps_24dp);
            appsContainer.setVisibility(View.GONE);
          }
        } else {
          appsContainer.setVisibility(View.GONE);
        }
      }
    } else {
      appsButton.setVisibility(View.GONE);
      appsContainer.setVisibility(View.GONE);
    }
  }

  private void maybeShowInterstitial() {
    // The counter is persisted, so it keeps counting across launches.
    preferences.setClickCount(preferences.getClickCount() + 1);

    // Shows an interstitial on every fifth counted click (counts 5, 10, 15 …), but only when one
    // has finished loading; otherwise that turn is skipped.
    if (preferences.getClickCount() % 5 == 0) {
      if (interstitialAd != null && interstitialAd.isLoaded()) {
        interstitialAd.show();
      }
    }
  }

  /**
   * Stops and nulls player.
   */
  private void releasePlayer() {
    // The player is released even while no track is current, for example after a finished track.
    if (currentAudio != null) {
      currentAudio.setRepeat(false);
    }
    // Stopping and releasing frees the player's resources; nulling the field is what tells
    // startPlayback to build a new one.
    if (mediaPlayer != null) {
      seekBar.setProgress(0);
      seekContainer.setVisibility(View.GONE);
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
    }

    // Cancels the pending progress tick, which would otherwise read the released player.
    handler.removeCallbacks(progressRunnable);
  }

  /**
   * Resets the audio list.
   *
   * @see #onBackPressed()
   * @see #onClick(View)
   */
  private void resetPlayback() {
    // Stops playback first, then clears the playing and repeat flags on every track so the list
    // shows nothing as active.
    releasePlayer();

    if (currentAudio != null) {
      currentAudio.setPlaying(false);
    }

    titleView.setText(getString(R.string.label_main));

    for (int i = 0; i < audios.size(); i++) {
      audios.get(i).setRepeat(false);
      audios.get(i).setPlaying(false);
    }

    // Redraws every row, since any track's flags may have changed.
    audioAdapter.notifyDataSetChanged();
  }

  /**
   * Fetches app list online with Volley API.
   */
  private void fetchAppList() {
    // The network country code decides, below, which apps are left out for this user.
    final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    final String countryISO = telephonyManager.getNetworkCountryIso();

    // Volley delivers both callbacks on the main thread, so they change views directly.
    JsonArrayRequest request = new JsonArrayRequest(AdConfig.privacyPolicyUrl,
        new Response.Listener<JSONArray>() {
          @Override public void onResponse(JSONArray response) {
            try {
              for (int i = 0; i < response.length(); i++) {
                JSONObject object = (JSONObject) response.get(i);
                AppInfo appInfo = new AppInfo();
                appInfo.setTitle(object.getString("title"));
                appInfo.setDescription(object.getString("description"));
                appInfo.setImageUrl(object.getString("image"));
                appInfo.setPackageName(object.getString("package"));
                // The deny_country value is kept through setUrl and read back as the list of
                // excluded countries.
                appInfo.setUrl(object.getString("deny_country"));

                // Entries with an empty title, description, package or image are dropped; a
                // missing key throws JSONException and ends the loop, but entries added before it
                // stay in apps.
                if (!appInfo.getTitle().equals("")
                    && !appInfo.getDescription().equals("")
                    && !appInfo.getPackageName().equals("")
                    && !appInfo.getImageUrl().equals("")) {
                  // This app's own package is never listed.
                  if (!getApplicationContext().getPackageName().equalsIgnoreCase(appInfo.getPackageName())) {
                    // An app is kept when either the country or the deny list is unknown or empty,
                    // or the country code is not part of the deny list. Example: code "de" with
                    // deny list "de,fr" is excluded; with "fr,it" it is kept. The check is a
                    // substring match.
                    if (countryISO == null
                        || countryISO.equalsIgnoreCase("")
                        || appInfo.getUrl() == null
                        || appInfo.getUrl().equalsIgnoreCase("")
                        || !appInfo.getUrl().contains(countryISO)) {
                      apps.add(appInfo);
                    }
                  }
                }
              }

              // The button appears only when at least one app survived the filter, and the panel
              // follows the stored visibility choice.
              if (apps.size() > 0) {
                appsButton.setVisibility(View.VISIBLE);

                if (preferences.isAppsVisible()) {
                  appsButton.setImageResource(R.drawable.ic_apps_24dp_selected);
                  appsContainer.setVisibility(View.VISIBLE);
                  appAdapter.notifyDataSetChanged();
                } else {
                  appsButton.setImageResource(R.drawable.ic_apps_24dp);
                  appsContainer.setVisibility(View.GONE);
                }
              } else {
                appsContainer.setVisibility(View.GONE);
                appsButton.setVisibility(View.GONE);
              }
            } catch (JSONException e) {
              // On a parse error the panel is hidden, but the apps button keeps its current
              // visibility.
              e.printStackTrace();
              appsContainer.setVisibility(View.GONE);
            }
          }
        },
        new Response.ErrorListener() {
          @Override public void onErrorResponse(VolleyError error) {
            // On a network or server error only the panel is hidden.
            appsContainer.setVisibility(View.GONE);
          }
        });
    StarterApplication.getInstance().addToRequestQueue(request);
  }

  /**
   * A shorthand for vibrate if preferences set on.
   */
  private void vibrateIfEnabled() {
    if (preferences.isVibrateOn()) {
      if (vibrator != null) {
        // A 5 ms pulse, given only when the setting is on and the system provided a vibrator.
        vibrator.vibrate(5);
      }
    }
  }

  /**
   * Returns hours from milliseconds.
   *
   * @param millis The milliseconds.
   * @return the hours from given milliseconds
   */
  private int getHours(long millis) {
    // Integer division drops the remainder: 3,725,000 ms gives 1 hour.
    return (int) (millis / 1000 / 60 / 60);
  }

  /**
   * Returns minutes from milliseconds.
   *
   * @param millis The milliseconds.
   * @return the minutes from given milliseconds, without the full hours
   */
  private int getMinutes(long millis) {
    // Removes the full hours: 3,725,000 ms is 62 minutes in total, minus 60, giving 2.
    int hours = (int) (millis / 1000 / 60 / 60);
    return (int) ((millis / 1000 / 60) - (hours * 60));
  }

  /**
   * Returns seconds from milliseconds.
   *
   * @param millis The milliseconds.
   * @return the seconds from given milliseconds, without the full hours and minutes
   */
  private int getSeconds(long millis) {
    // Removes full hours and minutes: 3,725,000 ms is 3,725 s, minus 3,600 and 120, giving 5, so
    // the three helpers together show "01:02:05".
    int hours = (int) (millis / 1000 / 60 / 60);
    int minutes = (int) ((millis / 1000 / 60) - (hours * 60));
    int seconds = (int) ((millis / 1000) - (hours * 60 * 60) - (minutes * 60));
    return seconds;
  }

  /**
   * Returns a list with audios.
   *
   * @return the audios built from the resource arrays
   */
  private ArrayList<AudioTrack> loadAudios(Context context) {
    // Builds a new list and returns it; the caller replaces the static audios with it.
    ArrayList<AudioTrack> audios = new ArrayList<>();
    String[] audioFiles = getResources().getStringArray(R.array.audios_files);
    String[] audioTitles = getResources().getStringArray(R.array.audios_titles);
    String[] audioImages = getResources().getStringArray(R.array.audios_images);
    String[] audioAuthors = getResources().getStringArray(R.array.audios_authors);

    for (int i = 0; i < audioFiles.length; i++) {
      AudioTrack audioTrack = new AudioTrack();
      // Position and number are 1-based.
      audioTrack.setPosition(i + 1);
      audioTrack.setNumber(i + 1);
      audioTrack.setFileName(audioFiles[i]);

      String title;
      // Titles are used only when the titles array is exactly as long as the files array;
      // otherwise every track falls back to the fallback string plus its number. Example: 3 files
      // and 2 titles give fallback titles "… 1", "… 2" and "… 3".
      if (audioFiles.length == audioTitles.length) {
        if (audioTitles[i] != null && !audioTitles[i].equals("")) {
          title = audioTitles[i];
        } else {
          title = String.format("%s %s",
              context.getString(R.string.title_audio_if_null), (i + 1));
        }
      } else {
        title = String.format("%s %s",
            context.getString(R.string.title_audio_if_null), (i + 1));
      }

      audioTrack.setTitle(title);

      // The same length rule applies to images and authors, but there is no fallback: a mismatched
      // array or empty entry just leaves the field unset.
      if (audioFiles.length == audioImages.length) {
        if (audioImages[i] != null) {
          if (!audioImages[i].equals("")) {
            audioTrack.setImagePath(audioImages[i]);
          }
        }
      }

      if (audioFiles.length == audioAuthors.length) {
        if (audioAuthors[i] != null) {
          if (!audioAuthors[i].equals("")) {
            audioTrack.setAuthor(audioAuthors[i]);
          }
        }
      }

      audios.add(audioTrack);
    }

    return audios;
  }

  /**
   * Copies the audio track to a local file on the target device
   * and then uses it as system sound of the given type.
   *
   * @param type     201803021 ringtone, 201803022 alarm, 201803023 notification
   * @param audio    the track to be used as system sound
   * @see AudioTrack
   */
  private void installAsRingtone(int type, final AudioTrack audio) {
    // A null track does nothing and shows no toast.
    String message = "";
    if (audio != null) {
      File dir = null;
      // Writes to a folder named after the package on mounted external storage, falling back to
      // the app's cache directory.
      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        dir = new File(Environment.getExternalStorageDirectory(), getPackageName());
      } else {
        dir = getCacheDir();
      }

      boolean success = true;

      // mkdirs reports failure as false, which leads to the error toast below.
      if (!dir.exists()) {
        success = dir.mkdirs();
      }

      if (success) {
        File file = new File(dir, audio.getFileName()); // get a local file
        // An existing copy is reused as is; a file left from an earlier install is never
        // rewritten, and a failed copy leaves none.
        if (!file.exists()) {
          try {
            success = file.createNewFile();
            try (InputStream in =
                getResources().openRawResource(getResources()
                    .getIdentifier("raw" + File.separator + audio.getFileName(), null, getPackageName()));

                OutputStream out = new FileOutputStream(file)) {
              // A 1 KB buffer; the loop writes exactly the bytes read each time and ends when read
              // returns -1.
              byte[] buff = new byte[1 << 10];
              int read;

              while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
              }

              out.flush();
            }
          } catch (IOException e) {
            e.printStackTrace();
            // A partial copy is removed, so the next attempt copies the file again.
            file.delete();
            success = false;
          }
        }
        if (success) {
          // Asks the media scanner to index the new file.
          sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

          // Picks the MediaStore audio table that matches the file's storage volume.
          final Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
          ContentValues values = new ContentValues();
          values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
          values.put(MediaStore.MediaColumns.TITLE, audio.getFileName());
          values.put(MediaStore.MediaColumns.SIZE, file.length());
          values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
          // Only the flag for the requested use is set; an unknown type code sets none and, in the
          // switch below, changes no default.
          switch (type) {
            case 201803021:
              values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
              break;
            case 201803022:
              values.put(MediaStore.Audio.Media.IS_ALARM, true);
              break;
            case 201803023:
              values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
              break;
          }

          // avoid possible redundancy:
          getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + " = ?", new String[] { file.getAbsolutePath() });
          Uri newUri = getContentResolver().insert(uri, values);
          // Must stay in step with the flag set above: the same code picks which system default
          // the new row replaces. A refused insert (null) changes no default and reports an error.
          switch (newUri == null ? 0 : type) {
            case 201803021:
              RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
              break;
            case 201803022:
              RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, newUri);
              break;
            case 201803023:
              RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
              break;
          }

          // The toast reports success only when the insert returned a row URI.
          message = getString(newUri == null ? R.string.error : R.string.operation_completed_successfully);
        } else {
          message = getString(R.string.error);
        }
      } else {
        message = getString(R.string.error);
      }

      // Every outcome for a non-null track ends in exactly one toast.
      showToast(message);
    }
  }

  /**
   * Custom implementation for Toast.
   *
   * @param message the message
   */
  private void showToast(String message) {
    // The custom layout is inflated into the customToast view if one is present in the current
    // layout, and shown centered for the long duration.
    View layout = getLayoutInflater().inflate(R.layout.custom_toast,
        findViewById(R.id.customToast));
    TextView toastTextView = layout.findViewById(R.id.tvToast);
    toastTextView.setText(message);

    Toast toast = new Toast(MainActivity.this);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.setView(layout);
    toast.show();
  }
  
  /**
   * Verifies if an application with "packagename" is installed.
   *
   * @param packageName the app package name
   * @return {@code true} if an app with the given package info is found,
   * {@code false} otherwise
   */
  private boolean isAppInstalled(String packageName) {
    // A null package name is reported as not installed without asking the package manager.
    if (packageName != null) {
      PackageManager pm = getPackageManager();
      try {
        // getPackageInfo throws NameNotFoundException for an unknown package, which is caught and
        // turned into false.
        pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        return true;
      } catch (PackageManager.NameNotFoundException e) { }
    }

    return false;
  }

  /**
   * Returns {@code false} and asks for the permission to change system settings
   * if it is missing, {@code true} otherwise.
   *
   * @return see description
   */
  private boolean checkWriteSettingsPermission() {
    boolean granted = true;
    // Before API 23 (M) changing system settings needs no runtime grant, so this returns true.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // When the grant is missing, the method returns false at once and the caller stops; the user
      // grants it on the system screen and taps again.
      if (!Settings.System.canWrite(getApplicationContext())) {
        Snackbar snackbar = Snackbar.make(mainContainer, R.string.last_step_permission, Snackbar.LENGTH_INDEFINITE)
            .setAction("OK", new View.OnClickListener() {
              @Override public void onClick(View view) {
                // The action opens the system screen for changing system settings, both the
                // general screen and the one set to this package.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                startActivity(intent);

                Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                i.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(i);
              }
            });
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.snackbar_action_color));
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_bg));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(this, R.color.snackbar_text_color));
        textView.setMaxLines(5);

        granted = false;
        snackbar.show();
      }
    }

    return granted;
  }

  /**
   * Illustrates necessity of {@code WRITE_EXTERNAL_STORAGE}.
   *
   * @return true if we shall request {@code WRITE_EXTERNAL_STORAGE}
   */
  private boolean lacksStoragePermission() {
    // True when storage writing is not granted, so callers show the snackbar and stop.
    return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED;
  }

  // HANDLERS AND AUXILIARIES
  private void startPlayback() {
    // Does nothing while a player exists; callers run releasePlayer first, so each start builds a
    // fresh player for currentAudio.
    if (mediaPlayer == null) {
      mediaPlayer = new MediaPlayer();
      try {
        // A raw resource lives inside the package file, so the player gets its descriptor with a
        // start offset and length instead of a path.
        AssetFileDescriptor afd = getResources().openRawResourceFd(getResources()
            .getIdentifier("raw/" + currentAudio.getFileName(), null, getPackageName()));
        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        // prepare blocks until the data is ready, so the duration is known for the seek bar right
        // after.
        mediaPlayer.prepare();
        afd.close();
        seekContainer.setVisibility(View.VISIBLE);
        // The seek bar runs from 0 to the duration in milliseconds, so progress values are
        // playback positions.
        seekBar.setMax(mediaPlayer.getDuration());
        mediaPlayer.start();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      } catch (Exception e) {
        // Other failures, such as a missing resource, show the exception message; the listeners
        // below are still attached.
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
      }

      mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
        @Override public void onBufferingUpdate(MediaPlayer mp, int percent) {
          // The percentage is scaled to the seek bar's millisecond range.
          seekBar.setSecondaryProgress(percent * seekBar.getMax() / 100);
        }
      });

      // At the end of a track, the UI is reset and currentAudio becomes null before playlist mode
      // possibly picks the next track.
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
          seekBar.setProgress(0);
          seekContainer.setVisibility(View.GONE);
          currentAudio.setPlaying(false);
          audioAdapter.notifyDataSetChanged();
          titleView.setText(getString(R.string.label_main));
          repeatButton.setVisibility(View.GONE);
          currentAudio = null;

          if (playlistEnabled) {
            // Advances only when a next index exists. Example: with 5 tracks, index 2 moves to 3,
            // while index 4 fails 4 + 1 < 5 and playback ends.
            if (preferences.getCurrentIndex() + 1 < audios.size()) {
              currentAudio = audios.get(preferences.getCurrentIndex() + 1);

              if (currentAudio != null) {
                preferences.setCurrentIndex(preferences.getCurrentIndex() + 1);
                // Releasing nulls the player, so the startPlayback call below builds a new one for
                // the next track.
                releasePlayer();
                repeatButton.setVisibility(View.VISIBLE);

                // preparing...
                currentAudio.setPlaying(true);
                titleView.setText(currentAudio.getTitle());
                startPlayback();

                if (currentAudio.isRepeat()) {
                  repeatButton.setImageResource(R.drawable.ic_repeat_24dp_selected);
                } else {
                  repeatButton.setImageResource(R.drawable.ic_repeat_24dp);
                }

                if (playlistEnabled) {
                  repeatButton.setVisibility(View.GONE);
                  playlistButton.setImageResource(R.drawable.ic_subscriptions_24dp_selected);
                } else {
                  playlistButton.setImageResource(R.drawable.ic_subscriptions_24dp);
                }

                // Only the track at the stored index keeps its playing flag.
                for (int i = 0; i < audios.size(); i++) {
                  if (i != preferences.getCurrentIndex()) {
                    audios.get(i).setPlaying(false);
                  }
                }

                audioAdapter.notifyDataSetChanged();
                // Scrolls so the newly started track is visible.
                audioLayoutManager.scrollToPosition(preferences.getCurrentIndex());
              }
            }
          }
        }
      });

      // Starts the progress loop; it ticks only if the player actually started.
      updateProgress();
    }
  }

  // LISTENERS
  @Override public void onAudioClick(final int index, View view) {
    // Play, settings and the three sound-setting rows are told apart by the tapped view's id;
    // other ids return without any change.
    if (audios.get(index) != null) {
      if (view.getId() == R.id.ibPlay) {
        // Every play tap counts toward the interstitial, whether it starts or stops a track.
        maybeShowInterstitial();
        vibrateIfEnabled();
        // releasePlayer() stops the previous track's player; on the first play it releases the idle
        // player created with the field.
        currentAudio = audios.get(index);
        // The index is stored so the completion listener in playlist mode knows where to continue.
        preferences.setCurrentIndex(index);
        releasePlayer();

        // Tapping the track that is playing works as stop: it was released above and only its flag
        // and the title are reset.
        if (currentAudio.isPlaying()) {
          currentAudio.setPlaying(false);
          titleView.setText(getString(R.string.label_main));
          repeatButton.setVisibility(View.GONE);
        } else {
          // preparing...
          repeatButton.setVisibility(View.VISIBLE);

          currentAudio.setPlaying(true);
          titleView.setText(currentAudio.getTitle());
          startPlayback();

          if (currentAudio.isRepeat()) {
            repeatButton.setImageResource(R.drawable.ic_repeat_24dp_selected);
          } else {
            repeatButton.setImageResource(R.drawable.ic_repeat_24dp);
          }

          if (playlistEnabled) {
            repeatButton.setVisibility(View.GONE);
            playlistButton.setImageResource(R.drawable.ic_subscriptions_24dp_selected);
          } else {
            playlistButton.setImageResource(R.drawable.ic_subscriptions_24dp);
          }
        }

        // Repeat is cleared on every track, including the one just started, since its new player
        // does not loop; other tracks lose their playing flag.
        for (int i = 0; i < audios.size(); i++) {
          audios.get(i).setRepeat(false);

          if (i != index) {
            audios.get(i).setPlaying(false);
          }
        }
      } else if (view.getId() == R.id.ibSettings) {
        // Toggles the row's expanded state; the adapter refresh at the end of the method redraws
        // it.
        vibrateIfEnabled();
        if (audios.get(index).isExpanded()) {
          audios.get(index).setExpanded(false);
        } else {
          audios.get(index).setExpanded(true);
        }
      } else if (view.getId() == R.id.containerRingtone) {
        vibrateIfEnabled();

        // The storage permission is checked before the settings permission; each missing one stops
        // the tap, and the user taps again after granting.
        if (lacksStoragePermission()) {
          showStoragePermissionSnackbar();
          return;
        }

        if (!checkWriteSettingsPermission()) {
          return;
        }

        // The dialog can be closed only with its buttons; back and outside taps are ignored.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_confirm);
        TextView message = dialog.findViewById(R.id.tvConfirm);
        Button btnExit = dialog.findViewById(R.id.btnExit);
        Button btnConfirm = dialog.findViewById(R.id.btnConfirm);

        SpannableStringBuilder selectableText = new SpannableStringBuilder();
        // The confirm text is formatted with the track title, and the title's characters are
        // colored separately below.
        String text = String.format(getString(R.string.confirm_change_ringtone), audios.get(index).getTitle());
        int start = text.indexOf(audios.get(index).getTitle());
        // end is inclusive. Example: a 4-letter title at index 4 gives start 4 and end 7, so
        // characters 4 to 7 get the accent color.
        int end = start + audios.get(index).getTitle().length() - 1;
        char[] characters = text.toCharArray();

        // One span per character: each appended character gets the accent color inside [start,
        // end] and the normal dialog color elsewhere.
        for (int i = 0; i < characters.length; i++) {
          selectableText.append(characters[i]);

          if (i >= start && i <= end) {
            selectableText.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_accent_color)),
                selectableText.length() - 1, selectableText.length(), 0);
          } else {
            selectableText.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_color)),
                selectableText.length() - 1, selectableText.length(), 0);
          }
        }

        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setText(selectableText, TextView.BufferType.SPANNABLE);

        btnExit.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            vibrateIfEnabled();
            dialog.dismiss();
          }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            vibrateIfEnabled();
            // 201803021 is the ringtone code that installAsRingtone understands.
            installAsRingtone(201803021, audios.get(index));
            dialog.dismiss();
          }
        });

        // Showing a dialog for a finishing activity is skipped.
        if (!isFinishing()) {
          dialog.show();
        }
        // Returns early because the dialog's confirm button does the work later; no row needs
        // redrawing now.
        return;
      } else if (view.getId() == R.id.containerAlarm) {
        // Same flow as the ringtone row, with the alarm text and the alarm code 201803022.
        vibrateIfEnabled();

        if (lacksStoragePermission()) {
          showStoragePermissionSnackbar();
          return;
        }

        if (!checkWriteSettingsPermission()) {
          return;
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_confirm);
        TextView message = dialog.findViewById(R.id.tvConfirm);
        Button btnExit = dialog.findViewById(R.id.btnExit);
        Button btnConfirm = dialog.findViewById(R.id.btnConfirm);

        SpannableStringBuilder selectableText = new SpannableStringBuilder();
        String text = String.format(getString(R.string.confirm_change_alarm), audios.get(index).getTitle());
        int start = text.indexOf(audios.get(index).getTitle());
        int end = start + audios.get(index).getTitle().length() - 1;
        char[] characters = text.toCharArray();

        for (int i = 0; i < characters.length; i++) {
          selectableText.append(characters[i]);

          if (i >= start && i <= end) {
            selectableText.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_accent_color)),
                selectableText.length() - 1, selectableText.length(), 0);
          } else {
            selectableText.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_color)),
                selectableText.length() - 1, selectableText.length(), 0);
          }
        }

        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setText(selectableText, TextView.BufferType.SPANNABLE);

        btnExit.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            vibrateIfEnabled();
            dialog.dismiss();
          }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            vibrateIfEnabled();
            installAsRingtone(201803022, audios.get(index));
            dialog.dismiss();
          }
        });

        if (!isFinishing()) {
          dialog.show();
        }
        return;
      } else if (view.getId() == R.id.containerNotification) {
        // Same flow again, with the notification text and the notification code 201803023.
        vibrateIfEnabled();

        if (lacksStoragePermission()) {
          showStoragePermissionSnackbar();
          return;
        }

        if (!checkWriteSettingsPermission()) {
          return;
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_confirm);
        TextView message = dialog.findViewById(R.id.tvConfirm);
        Button btnExit = dialog.findViewById(R.id.btnExit);
        Button btnConfirm = dialog.findViewById(R.id.btnConfirm);

        SpannableStringBuilder selectableText = new SpannableStringBuilder();
        String text = String.format(getString(R.string.confirm_change_notification), audios.get(index).getTitle());
        int start = text.indexOf(audios.get(index).getTitle());
        int end = start + audios.get(index).getTitle().length() - 1;
        char[] characters = text.toCharArray();

        for (int i = 0; i < characters.length; i++) {
          selectableText.append(characters[i]);

          if (i >= start && i <= end) {
            selectableText.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_accent_color)),
                selectableText.length() - 1, selectableText.length(), 0);
          } else {
            selectableText.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_color)),
                selectableText.length() - 1, selectableText.length(), 0);
          }
        }

        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setText(selectableText, TextView.BufferType.SPANNABLE);

        btnExit.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            vibrateIfEnabled();
            dialog.dismiss();
          }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            vibrateIfEnabled();
            installAsRingtone(201803023, audios.get(index));
            dialog.dismiss();
          }
        });

        if (!isFinishing()) {
          dialog.show();
        }
        return;
      } else {
        return;
      }

      // Reached only by the play and settings branches.
      audioAdapter.notifyDataSetChanged();
    }
  }

  @Override public void onItemClick(final int index, View view) {
    // Opens a confirm dialog for the tapped app: run it if installed, otherwise offer to install
    // it.
    final AppInfo appInfo = apps.get(index);
    final Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCancelable(false);
    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.setContentView(R.layout.dialog_confirm);
    TextView message = dialog.findViewById(R.id.tvConfirm);
    Button btnExit = dialog.findViewById(R.id.btnExit);
    Button btnConfirm = dialog.findViewById(R.id.btnConfirm);

    // An installed app gets the plain run message without colored spans.
    if (isAppInstalled(appInfo.getPackageName())) {
      message.setText(getString(R.string.run_app_message));
    } else {
      SpannableStringBuilder selectableText = new SpannableStringBuilder();
      // An empty description shows only the install message in the normal color; the check also
      // keeps the substring below from running on an empty string.
      if (appInfo.getDescription() == null || appInfo.getDescription().equals("")) {
        selectableText.append(getString(R.string.install_app_message));

        selectableText.setSpan(
            new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_color)),
            selectableText.length() - getString(R.string.install_app_message).length(),
            selectableText.length(),
            0);
      } else {
        String appMessage = appInfo.getDescription();
        // A period is added unless the description already ends with one. Example: "Nice sounds"
        // becomes "Nice sounds."
        String endChar = appMessage.substring(appMessage.length() - 1);

        if (!endChar.equalsIgnoreCase(".")) {
          appMessage += ".";
        }

        selectableText.append(appMessage);

        selectableText.setSpan(
            new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_accent_color)),
            selectableText.length() - appMessage.length(),
            selectableText.length(),
            0);

        // The install message goes on a new line; its span covers just its own characters at the
        // end.
        selectableText.append(String.format("\n%s", getString(R.string.install_app_message)));

        selectableText.setSpan(
            new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_color)),
            selectableText.length() - getString(R.string.install_app_message).length(),
            selectableText.length(),
            0);
      }

      message.setMovementMethod(LinkMovementMethod.getInstance());
      message.setText(selectableText, TextView.BufferType.SPANNABLE);
    }

    btnExit.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        dialog.dismiss();
      }
    });

    btnConfirm.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        dialog.dismiss();
        // Installed state is checked again at tap time, since it may have changed while the dialog
        // was open.
        if (isAppInstalled(appInfo.getPackageName())) {
          Intent intent = getPackageManager()
              .getLaunchIntentForPackage(appInfo.getPackageName());
          startActivity(intent);
        } else {
          // Tries the store app first; on API 21 (LOLLIPOP) and later it opens as its own document
          // and is kept out of the history.
          Uri uri = Uri.parse("market://details?id=" + appInfo.getPackageName());
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
          }

          try {
            startActivity(intent);
          } catch (ActivityNotFoundException e) {
            // With no app for the market scheme, the same page opens in a browser.
            startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + appInfo.getPackageName())));
          }
        }
      }
    });

    if (!isFinishing()) {
      dialog.show();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // Must come first, since the screen-on flag and most handlers read preferences.
    preferences = new Preferences(this);

    if (preferences.isScreenOn()) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Configured once here and used by every progress tick.
    timeFormat = NumberFormat.getInstance(Locale.ENGLISH);
    timeFormat.setMinimumIntegerDigits(2);
    timeFormat.setGroupingUsed(false);

    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    mainContainer = findViewById(R.id.containerMain);
    appsContainer = findViewById(R.id.containerApps);
    appsRecycler = findViewById(R.id.rvApps);
    repeatButton = findViewById(R.id.ibRepeat);
    seekContainer = findViewById(R.id.containerSB);
    seekBar = findViewById(R.id.sbTime);
    Toolbar toolbar = findViewById(R.id.toolbar);
    titleView = findViewById(R.id.tvTitle);
    progressView = findViewById(R.id.tvProgress);
    audiosRecycler = findViewById(R.id.rvAudios);
    playlistButton = findViewById(R.id.ibPlaylist);
    appsButton = findViewById(R.id.ibApps);
    floatingButton = findViewById(R.id.fab);
    playlistButton.setOnClickListener(this);
    appsButton.setOnClickListener(this);
    floatingButton.setOnClickListener(this);
    repeatButton.setOnClickListener(this);
    titleView.setText(getString(R.string.label_main));
    setSupportActionBar(toolbar);

    // Reloads the track list from resources, replacing any list kept from an earlier instance.
    audios = loadAudios(this);
    audiosRecycler.setHasFixedSize(true);
    audioAdapter = new AudioAdapter(this);
    audiosRecycler.setAdapter(audioAdapter);
    audioAdapter.setOnAudioClickListener(this);
    audioLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
    audiosRecycler.setLayoutManager(audioLayoutManager);
    // Attaches touch handling for the track list; playlist mode later detaches it.
    ItemTouchCallback callback = new ItemTouchCallback(audioAdapter);
    itemTouchHelper = new ItemTouchHelper(callback);
    itemTouchHelper.attachToRecyclerView(audiosRecycler);
    seekBar.setOnSeekBarChangeListener(this);

    // With ads disabled, neither the interstitial, the banner nor the app list is set up.
    if (AdConfig.adsEnabled) {
      if (!AdConfig.interstitialAdUnitId.equals("")) {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AdConfig.interstitialAdUnitId);

        AdRequest adRequest;
        // Uses the same consent rule as the banner in setupAds for the first interstitial request.
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown() && ConsentInformation.getInstance(this).getConsentStatus()
            == ConsentStatus.NON_PERSONALIZED) {
          Bundle extras = new Bundle();
          extras.putString("npa", "1");
          adRequest = new AdRequest.Builder()
              .addNetworkExtrasBundle(AdMobAdapter.class, extras)
              .build();
        } else {
          adRequest = new AdRequest.Builder().build();
        }

        // After an interstitial is closed, the next one is requested at once with the same consent
        // rule, so maybeShowInterstitial has one ready.
        interstitialAd.setAdListener(new AdListener() {
          @Override public void onAdClosed() {
            if (ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown()
                && ConsentInformation.getInstance(MainActivity.this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
              Bundle extras = new Bundle();
              extras.putString("npa", "1");
              interstitialAd.loadAd(new AdRequest.Builder()
                  .addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
            } else {
              interstitialAd.loadAd(new AdRequest.Builder().build());
            }
          }
        });

        interstitialAd.loadAd(adRequest);
      }

      // Runs after the views are found, since it changes the apps button and panel.
      setupAds();
    }
  }

  /**
   * The banner is paused and resumed with the activity; it exists only when a banner unit id was
   * set.
   */
  @Override public void onResume() {
    super.onResume();
    if (adView != null) {
      adView.resume();
    }
  }

  @Override protected void onPause() {
    if (adView != null) {
      adView.pause();
    }

    super.onPause();
  }

  /**
   * Releases the player and stops the progress loop before the activity goes away.
   */
  @Override public void onDestroy() {
    releasePlayer();

    if (adView != null) {
      adView.destroy();
    }

    super.onDestroy();
  }

  /**
   * Grant results are not used; the storage check simply runs again on the next tap.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }

  @Override public void onBackPressed() {
    // In playlist mode back leaves the mode and stops playback instead of leaving the screen.
    if (playlistEnabled) {
      itemTouchHelper.attachToRecyclerView(audiosRecycler);
      playlistEnabled = false;
      // Playback stops below, so no track is left for the repeat button.
      repeatButton.setVisibility(View.GONE);
      playlistButton.setImageResource(R.drawable.ic_subscriptions_24dp);
      showToast(getResources().getString(R.string.playlist_off));
      resetPlayback();
    } else {
      // Otherwise playback stops and the splash screen opens as this activity finishes.
      releasePlayer();
      startActivity(new Intent(this, SplashActivity.class));
      finish();
    }
  }

  /**
   * Dispatches on the clicked view; the playlist, repeat and rating buttons also vibrate when
   * enabled.
   */
  @Override public void onClick(View view) {
    if (view == playlistButton) {
      vibrateIfEnabled();

      if (playlistEnabled) {
        itemTouchHelper.attachToRecyclerView(audiosRecycler);
        playlistEnabled = false;
        repeatButton.setVisibility(View.GONE);
        playlistButton.setImageResource(R.drawable.ic_subscriptions_24dp);
        showToast(getResources().getString(R.string.playlist_off));
      } else {
        // Entering playlist mode turns off reordering by touch and hides the repeat button.
        itemTouchHelper.attachToRecyclerView(null);
        playlistEnabled = true;
        repeatButton.setImageResource(R.drawable.ic_repeat_24dp);
        repeatButton.setVisibility(View.GONE);

        // Looping is turned off on the current player so the track can run to its end and the
        // completion listener can step on.
        if (mediaPlayer != null && currentAudio != null) {
          currentAudio.setRepeat(false);
          mediaPlayer.setLooping(false);
        }

        playlistButton.setImageResource(R.drawable.ic_subscriptions_24dp_selected);
        showToast(getResources().getString(R.string.playlist_on));
      }

      // Toggling the mode either way stops the current track and clears all flags.
      resetPlayback();
    } else if (view == appsButton) {
      // The choice is saved, so setupAds and fetchAppList restore it on the next start.
      if (preferences.isAppsVisible()) {
        appsContainer.setVisibility(View.GONE);
        preferences.setAppsVisible(false);
        appsButton.setImageResource(R.drawable.ic_apps_24dp);
      } else {
        appsContainer.setVisibility(View.VISIBLE);
        preferences.setAppsVisible(true);
        appsButton.setImageResource(R.drawable.ic_apps_24dp_selected);
      }
    } else if (view == seekBar) {
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.seekTo(seekBar.getProgress());
      }
    } else if (view == repeatButton) {
      vibrateIfEnabled();

      // Toggles looping on the playing track and keeps its repeat flag in step; the button is
      // visible only while a track is loaded.
      if (currentAudio.isRepeat()) {
        currentAudio.setRepeat(false);
        repeatButton.setImageResource(R.drawable.ic_repeat_24dp);
        mediaPlayer.setLooping(false);
        showToast(getResources().getString(R.string.repeat_off));
      } else {
        currentAudio.setRepeat(true);
        showToast(getResources().getString(R.string.repeat_on));
        currentAudio.setRepeat(true);
        repeatButton.setImageResource(R.drawable.ic_repeat_24dp_selected);
        mediaPlayer.setLooping(true);
      }

      audioAdapter.notifyDataSetChanged();
    } else if (view == floatingButton) {
      vibrateIfEnabled();
      final Dialog dialog = new Dialog(this);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setCancelable(false);
      Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.dialog_vote);
      TextView tvContent = dialog.findViewById(R.id.tvContent);
      Button btnExit = dialog.findViewById(R.id.btnExit);
      Button btnConfirm = dialog.findViewById(R.id.btnConfirm);

      SpannableStringBuilder selectableText = new SpannableStringBuilder();
      // The rating text is formatted with the app name, which is colored like the track titles in
      // the sound dialogs.
      String text = String.format(getString(R.string.vote_message), getString(R.string.app_name));
      int start = text.indexOf(getString(R.string.app_name));
      int end = start + getString(R.string.app_name).length() - 1;
      char[] characters = text.toCharArray();

      for (int i = 0; i < characters.length; i++) {
        selectableText.append(characters[i]);

        if (i >= start && i <= end) {
          selectableText.setSpan(
              new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_accent_color)),
              selectableText.length() - 1, selectableText.length(), 0);
        } else {
          selectableText.setSpan(
              new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_color)),
              selectableText.length() - 1, selectableText.length(), 0);
        }
      }

      tvContent.setMovementMethod(LinkMovementMethod.getInstance());
      tvContent.setText(selectableText, TextView.BufferType.SPANNABLE);

      btnExit.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          vibrateIfEnabled();
          dialog.dismiss();
        }
      });

      btnConfirm.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          vibrateIfEnabled();
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
          // Opens the store page only if some activity can handle the link; otherwise a short
          // error toast is shown.
          if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            startActivity(intent);
          } else {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.error),
                Toast.LENGTH_SHORT).show();
          }

          dialog.dismiss();
        }
      });

      if (!isFinishing()) {
        dialog.show();
      }
    }
  }

  @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

  @Override public void onStartTrackingTouch(SeekBar seekBar) { }

  /**
   * Seeks once, when the drag ends, not on every progress change; since progress is in
   * milliseconds, a drop at 30,000 seeks to 30 s.
   */
  @Override public void onStopTrackingTouch(SeekBar seekBar) {
    // Seeking is ignored while the player is paused or stopped.
    if (mediaPlayer.isPlaying()) {
      mediaPlayer.seekTo(seekBar.getProgress());
    }
  }
}
