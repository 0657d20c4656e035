/*
 * Exercises the main screen through its controls. Each test reaches it the way a user does,
 * through the splash's start button, and ShadowMediaPlayer gives every track a fixed length so
 * playback advances on the looper's fake clock. Small helpers tap row controls, read which
 * drawable resource an icon came from, and sample cover pixels. A local HttpServer answers the
 * other-apps request at the address placed in AdConfig.privacyPolicyUrl, and MediaStoreProvider
 * records the media rows written when a sound is set as ringtone, alarm or notification. The
 * server is stopped after each test.
 */
package com.bravilia.ranat_ifonat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bravilia.ranat_ifonat.adapter.AudioAdapter;
import com.bravilia.ranat_ifonat.config.AdConfig;
import com.bravilia.ranat_ifonat.helper.ItemTouchCallback;
import com.bravilia.ranat_ifonat.preferences.Preferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTest {

    /**
     * restart() replaces all three of these fields. The earlier activity is left as it was and is
     * not destroyed here.
     */
    ActivityController<MainActivity> controller;
    MainActivity main;
    RecyclerView list;
    HttpServer server;

    @Before
    public void start() {
        // Every track reports 10000 ms until a test calls duration() again before its next play.
        duration(10000);
        restart();
    }

    @After
    public void stopServer() {
        // The server is null in tests that never call serve(), and stop(0) returns without waiting
        // for open exchanges.
        if (server != null) server.stop(0);
    }

    static void duration(int millis) {
        // The provider answers for every data source. The second MediaInfo argument is the
        // preparation delay, so preparing completes with no wait.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** The main screen again, after a settings change or for another ad or list setting. */
    void restart() {
        controller = main();
        main = controller.get();
        list = main.findViewById(R.id.rvAudios);
    }

    View row(int index) {
        // Child order follows adapter positions only while the attached views are in their bound
        // order, which holds for the three laid-out rows here.
        return list.getChildAt(index);
    }

    void tap(int index, int id) {
        row(index).findViewById(id).performClick();
        // Idling 50 ms lets tasks posted by the click run before the test reads the screen.
        idle(50);
    }

    static int resId(ImageView view) {
        // Comparing resource ids instead of pixels tells which icon an ImageView was given.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static int centre(View row) {
        // The cast needs a BitmapDrawable, and the NATIVE graphics mode on the test gives it real
        // pixels to sample.
        Bitmap cover = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.ivRingtone)).getDrawable()).getBitmap();
        return cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listShowsTitlesAuthorsCoversAndStripes() throws Exception {
        // The list has three rows, and the third has no author, so its author field is hidden.
        assertEquals(3, list.getChildCount());
        assertEquals("Sound 2", text(row(1), R.id.tvTitle));
        assertEquals("Studio One", text(row(0), R.id.tvAuthor));
        assertEquals(View.GONE, row(2).findViewById(R.id.tvAuthor).getVisibility());
        // Covers load off the main thread. waitFor polls up to 500 times with 10 ms sleeps, about
        // 5 s, and returns quietly if they never appear.
        waitFor(() -> ((ImageView) row(0).findViewById(R.id.ivRingtone)).getDrawable() != null
                && ((ImageView) row(2).findViewById(R.id.ivRingtone)).getDrawable() != null);
        // Colours are compared as ARGB ints. Row 0 takes the odd stripe and row 1 the even one.
        assertEquals(0xFFFBC02D, centre(row(0)));
        assertEquals(0xFF5C6BC0, centre(row(2)));
        assertEquals(ContextCompat.getColor(main, R.color.audio_card_odd_bg), ((CardView) row(0)).getCardBackgroundColor().getDefaultColor());
        assertEquals(ContextCompat.getColor(main, R.color.audio_card_even_bg), ((CardView) row(1)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void playShowsTheTrackAndItsProgressAndStopsOnASecondTap() {
        tap(0, R.id.ibPlay);
        SeekBar seek = main.findViewById(R.id.sbTime);
        assertEquals("Low Bell", text(main, R.id.tvTitle));
        assertEquals(R.drawable.ic_stop_24dp, resId(row(0).findViewById(R.id.ibPlay)));
        assertEquals(ContextCompat.getColor(main, R.color.audio_card_selected_bg), ((CardView) row(0)).getCardBackgroundColor().getDefaultColor());
        // The seek bar's maximum is the track length reported by the player, 10000 ms.
        assertEquals(10000, seek.getMax());
        idle(2050);
        // After 2050 ms, two whole seconds have passed, shown in minutes and seconds because the
        // track is under an hour.
        assertEquals("00:02", text(main, R.id.tvProgress));

        // Tapping another row switches tracks and resets row 0's icon. Tapping the playing row
        // again stops it, restores the default title and hides the seek bar.
        tap(1, R.id.ibPlay);
        assertEquals("Sound 2", text(main, R.id.tvTitle));
        assertEquals(R.drawable.ic_play_arrow_24dp, resId(row(0).findViewById(R.id.ibPlay)));
        tap(1, R.id.ibPlay);
        assertEquals(main.getString(R.string.label_main), text(main, R.id.tvTitle));
        assertEquals(View.GONE, main.findViewById(R.id.containerSB).getVisibility());
    }

    @Test
    public void progressLabelFormatsHoursAndRemainingTime() {
        // 3725000 ms is 1 h 2 min 5 s, so the elapsed label uses three fields even for one second.
        duration(3725000);
        tap(0, R.id.ibPlay);
        idle(1050);
        assertEquals("00:00:01", text(main, R.id.tvProgress));

        // This writes the same file the activity reads. restart() then builds a fresh screen that
        // starts with countdown on.
        new Preferences(main).setCountdownOn(true);
        restart();
        tap(0, R.id.ibPlay);
        idle(1050);
        assertEquals("01:02:03", text(main, R.id.tvProgress));
        // The length is changed before track 1 is tapped so its player gets 10000 ms. With about a
        // second gone, the time left shows as 00:08 in minutes form.
        duration(10000);
        tap(1, R.id.ibPlay);
        idle(1050);
        assertEquals("00:08", text(main, R.id.tvProgress));
    }

    @Test
    public void releasingTheSeekBarSeeksThePlayingTrack() {
        tap(0, R.id.ibPlay);
        SeekBar seek = main.findViewById(R.id.sbTime);
        // setProgress alone does not seek. Calling onStopTrackingTouch stands for the finger
        // lifting off the thumb, and only then does the player move to 6000 ms.
        seek.setProgress(6000);
        main.onStopTrackingTouch(seek);
        idle(0);
        assertEquals(6000, main.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void repeatTogglesLooping() {
        tap(0, R.id.ibPlay);
        ImageButton repeat = main.findViewById(R.id.ibRepeat);
        // Each tap flips looping on the current player, swaps the icon and shows a toast that
        // matches the new state.
        repeat.performClick();
        assertTrue(main.mediaPlayer.isLooping());
        assertEquals(main.getString(R.string.repeat_on), toast());
        assertEquals(R.drawable.ic_repeat_24dp_selected, resId(repeat));
        repeat.performClick();
        assertFalse(main.mediaPlayer.isLooping());
        assertEquals(main.getString(R.string.repeat_off), toast());
        assertEquals(R.drawable.ic_repeat_24dp, resId(repeat));

        // Playlist mode on and off stops the track, so the repeat button hides.
        main.findViewById(R.id.ibPlaylist).performClick();
        main.findViewById(R.id.ibPlaylist).performClick();
        assertEquals(View.GONE, repeat.getVisibility());
    }

    @Test
    public void playlistPlaysTrackAfterTrackAndBackLeavesItFirst() {
        ImageButton playlist = main.findViewById(R.id.ibPlaylist);
        playlist.performClick();
        idle(50);
        assertEquals(main.getString(R.string.playlist_on), toast());
        assertEquals(R.drawable.ic_subscriptions_24dp_selected, resId(playlist));
        // With playlist mode on, each title is prefixed with its number.
        assertEquals("2. Sound 2", text(row(1), R.id.tvTitle));

        tap(1, R.id.ibPlay);
        // Each track is 10000 ms, so 10100 ms passes its end and the next row starts. After the
        // last track the title returns to the default, so the playlist does not wrap.
        idle(10100);
        assertEquals("High Chime", text(main, R.id.tvTitle));
        idle(10100);
        assertEquals(main.getString(R.string.label_main), text(main, R.id.tvTitle));

        // With playlist mode on, back turns it off instead of leaving the screen, and it also
        // clears the static flag.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.playlist_off), toast());
        assertFalse(MainActivity.playlistEnabled);
        assertEquals(View.GONE, main.findViewById(R.id.ibRepeat).getVisibility());
    }

    @Test
    public void dragMovesATrackAndRenumbersAll() {
        main.findViewById(R.id.ibPlaylist).performClick();
        idle(50);
        AudioAdapter adapter = (AudioAdapter) list.getAdapter();
        // Moving position 0 onto position 2 sends Low Bell to the end and makes Sound 2 first.
        // Every item is then renumbered from 1 to 3.
        new ItemTouchCallback(adapter).onMove(list, list.getChildViewHolder(row(0)), list.getChildViewHolder(row(2)));
        assertEquals("Sound 2", MainActivity.audios.get(0).getTitle());
        assertEquals("Low Bell", MainActivity.audios.get(2).getTitle());
        for (int i = 0; i < 3; i++) assertEquals(i + 1, MainActivity.audios.get(i).getNumber());
        idle(50);
        // Rows are looked up by adapter position, because attached child order can lag behind a
        // move.
        for (int i = 0; i < 3; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals((i + 1) + ". " + MainActivity.audios.get(i).getTitle(), text(row, R.id.tvTitle));
        }
    }

    @Test
    public void settingsIconOpensAndClosesTheRowOptions() {
        // The settings icon toggles the row's options panel and its own highlighted icon.
        tap(0, R.id.ibSettings);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.containerSettings).getVisibility());
        assertEquals(R.drawable.ic_settings_24dp_selected, resId(row(0).findViewById(R.id.ibSettings)));
        tap(0, R.id.ibSettings);
        assertEquals(View.GONE, row(0).findViewById(R.id.containerSettings).getVisibility());
    }

    /** The device's media store, for the sounds set as ringtone, alarm or notification. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows are kept in insertion order. insert() returns the list size as the id, so the first
         * row has id 1, which the test matches with i + 1.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // No row for a file in the app's private cache.
            if (values.getAsString(MediaStore.MediaColumns.DATA).startsWith(getContext().getCacheDir().getPath())) return null;
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override public String getType(Uri uri) { return "audio/ogg"; }

        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

        /**
         * query returns no cursor, and delete and update change nothing.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    void setAs(int containerId) {
        // Opens row 0's options and then taps the chosen target.
        tap(0, R.id.ibSettings);
        tap(0, containerId);
    }

    @Test
    public void setAsRingtoneAsksForPermissionsThenBecomesTheDefault() {
        // Without the storage permission, the tap shows a snackbar whose action requests the
        // permission with code 1001.
        setAs(R.id.containerRingtone);
        assertEquals(main.getString(R.string.permission_storage_ask), text(main, R.id.snackbar_text));
        main.findViewById(R.id.snackbar_action).performClick();
        assertEquals(1001, shadowOf(main).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppOpsManager appOps = main.getSystemService(AppOpsManager.class);
        // Once storage is granted but writing system settings is refused, a second snackbar's
        // action opens this app's settings page.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(0, R.id.containerAlarm);
        assertEquals(main.getString(R.string.last_step_permission), text(main, R.id.snackbar_text));
        main.findViewById(R.id.snackbar_action).performClick();
        assertEquals(Uri.parse("package:" + main.getPackageName()), shadowOf(main).getNextStartedActivity().getData());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The provider is registered under the media store's authority, so the app's inserts land
        // in rows.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION};
        int[] containers = {R.id.containerRingtone, R.id.containerAlarm, R.id.containerNotification};
        for (int i = 0; i < 3; i++) {
            // For each target, the confirm dialog names the track, a flagged row is inserted, a
            // file over 1000 bytes is written, and the system default points at that row.
            tap(0, containers[i]);
            assertTrue(text(dialog(), R.id.tvConfirm).contains("Low Bell"));
            click(dialog(), R.id.btnConfirm);
            assertEquals(main.getString(R.string.operation_completed_successfully), toast());
            assertTrue(media.rows.get(i).getAsBoolean(flags[i]));
            String path = media.rows.get(i).getAsString(MediaStore.MediaColumns.DATA);
            assertTrue(new java.io.File(path).length() > 1000);
            assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(path), i + 1),
                    RingtoneManager.getActualDefaultRingtoneUri(main, types[i]));
        }

        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE);
        // With storage removed, confirming shows the error toast and leaves the earlier ringtone
        // default in place.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tap(0, R.id.containerRingtone);
        click(dialog(), R.id.btnConfirm);
        assertEquals(main.getString(R.string.error), toast());
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
    }

    void serve(int status, String body) throws Exception {
        // Port 0 picks a free port. Every path gets the same status and body.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of 0 makes HttpServer use chunked encoding, so serve(500, "") sends an
            // empty chunked body.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // This address field is where the app fetches the other-apps list from.
        AdConfig.privacyPolicyUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/apps.json";
    }

    static String app(String title, String pkg, String image, String deny) {
        // The JSON is built by plain concatenation with no escaping, so the arguments must not
        // contain quotes.
        return "{\"title\":\"" + title + "\",\"description\":\"A game\",\"image\":\"" + image
                + "\",\"package\":\"" + pkg + "\",\"deny_country\":\"" + deny + "\"}";
    }

    RecyclerView appsList() throws Exception {
        // A fresh screen fetches from the current address. The wait ends once the list fills or
        // its container is hidden after a failure.
        restart();
        View container = main.findViewById(R.id.containerApps);
        waitFor(() -> !MainActivity.apps.isEmpty() || container.getVisibility() == View.GONE);
        idle(50);
        return main.findViewById(R.id.rvApps);
    }

    @Test
    public void otherAppsListKeepsCompleteEntriesForThisCountry() throws Exception {
        // With network country fr, only Kept survives. NoImage has an empty image, Self is this
        // app's package, and Denied lists fr, while Kept denies only de.
        shadowOf(main.getSystemService(android.telephony.TelephonyManager.class)).setNetworkCountryIso("fr");
        serve(200, "[" + app("Kept", "com.example.kept", "x.png", "de") + "," + app("NoImage", "com.example.a", "", "")
                + "," + app("Self", main.getPackageName(), "x.png", "") + "," + app("Denied", "com.example.b", "x.png", "de,fr") + "]");
        RecyclerView apps = appsList();
        assertEquals(1, apps.getAdapter().getItemCount());
        assertEquals("Kept", text(apps.getChildAt(0), R.id.tvTitle));
        ImageButton button = main.findViewById(R.id.ibApps);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The toggle hides the list and saves that choice, so it stays hidden after restart until
        // the button is tapped again.
        button.performClick();
        assertEquals(View.GONE, main.findViewById(R.id.containerApps).getVisibility());
        assertFalse(new Preferences(main).isAppsVisible());
        restart();
        assertEquals(View.GONE, main.findViewById(R.id.containerApps).getVisibility());
        main.findViewById(R.id.ibApps).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.containerApps).getVisibility());
    }

    @Test
    public void otherAppsListHidesOnAnErrorAnswer() throws Exception {
        serve(500, "");
        appsList();
        // A 500 answer leaves no list, and its container is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.containerApps).getVisibility());
    }

    @Test
    public void appTapRunsAnInstalledAppOrOpensItsStorePage() throws Exception {
        serve(200, "[" + app("Other", "com.example.other", "x.png", "") + "]");
        RecyclerView apps = appsList();
        apps.getChildAt(0).performClick();
        String message = text(dialog(), R.id.tvConfirm);
        // For an app that is not installed, the message is its description, a full stop, a line
        // break and the install prompt. Confirming opens its store page by package.
        assertEquals("A game.\n" + main.getString(R.string.install_app_message), message);
        click(dialog(), R.id.btnConfirm);
        assertEquals(Uri.parse("market://details?id=com.example.other"), shadowOf(main).getNextStartedActivity().getData());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.other";
        // Installing the package and giving it a MAIN/LAUNCHER activity makes it launchable, so
        // the tap offers to run it and starts that component.
        shadowOf(main.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        apps.getChildAt(0).performClick();
        assertEquals(main.getString(R.string.run_app_message), text(dialog(), R.id.tvConfirm));
        click(dialog(), R.id.btnConfirm);
        assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void voteOpensTheStorePageOrShowsAnError() {
        main.findViewById(R.id.fab).performClick();
        Spanned content = (Spanned) ((android.widget.TextView) dialog().findViewById(R.id.tvContent)).getText();
        int start = content.toString().indexOf("Ringtones");
        ForegroundColorSpan[] spans = content.getSpans(start, start + 1, ForegroundColorSpan.class);
        // The dialog colours the word Ringtones with the accent colour.
        assertEquals(ContextCompat.getColor(main, R.color.dialog_accent_color), spans[0].getForegroundColor());
        click(dialog(), R.id.btnConfirm);
        // No activity resolves the store link yet, so confirming shows the error toast and starts
        // nothing. After a ResolveInfo is added, the same tap opens it.
        assertEquals(main.getString(R.string.error), toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        Uri store = Uri.parse("https://play.google.com/store/apps/details?id=" + main.getPackageName());
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), new ResolveInfo());
        main.findViewById(R.id.fab).performClick();
        click(dialog(), R.id.btnConfirm);
        assertEquals(store, shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void backStopsPlaybackAndReturnsToTheSplash() {
        tap(0, R.id.ibPlay);
        main.onBackPressed();
        // Back while playing releases the player, finishes the screen and starts the splash.
        assertNull(main.mediaPlayer);
        assertTrue(main.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adsShowWhenTheyLoadAndEveryFifthPlayShowsTheInterstitial() {
        // With the ad ids that AppTest resets to, the banner container stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.containerAds).getVisibility());
        AdConfig.bannerAdUnitId = AD_UNIT;
        AdConfig.interstitialAdUnitId = AD_UNIT;
        restart();
        assertEquals(View.VISIBLE, main.findViewById(R.id.containerAds).getVisibility());
        int before = new Preferences(main).getClickCount();
        // With a starting count of 0, this loop taps four times for counts 1 to 4. The fifth tap
        // then brings up the interstitial.
        for (int i = before + 1; i % 5 != 0; i++) tap(0, R.id.ibPlay);
        assertFalse("Ad".equals(standInText(dialog())));
        tap(0, R.id.ibPlay);
        assertEquals("Ad", standInText(dialog()));
        dialog().dismiss();
        // After it is dismissed, five more plays, counts 6 to 10, show it again.
        for (int i = 0; i < 5; i++) tap(0, R.id.ibPlay);
        assertEquals("Ad", standInText(dialog()));
    }
}
