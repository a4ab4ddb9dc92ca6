/*
 * Drives MainActivity, SelectRecordActivity, SearchActivity, the audio play dialog and
 * RecordDatabaseManager under Robolectric. Each test seeds the store through save and reads the
 * screen back through small helpers. page finds a tab's fragment view, rows reads each row's first
 * line or null for the empty state, tabs joins the four pages' rows as strings, and strip encodes
 * which tab title is bright and underlined. freshSingletons gives every test a new database and
 * EventBus, and the helpers idle the main looper so posted work has finished before views are
 * read.
 */
package com.drabeto.callrecorder.modules.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.call.record.R;
import com.drabeto.callrecorder.FreshDatabase;
import com.drabeto.callrecorder.database.RecordBean;
import com.drabeto.callrecorder.database.RecordDatabaseManager;
import com.drabeto.callrecorder.modules.mainscreen.activity.MainActivity;
import com.drabeto.callrecorder.modules.mainscreen.activity.SearchActivity;
import com.drabeto.callrecorder.modules.mainscreen.activity.SelectRecordActivity;
import com.drabeto.callrecorder.modules.mainscreen.adapter.RecordAdapter;
import com.drabeto.callrecorder.modules.mainscreen.fragment.AudioPlayDialogFragment;
import com.drabeto.callrecorder.utils.AppActions;
import com.drabeto.callrecorder.utils.Preferences;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/** The main screen, its tabs, switch, play dialog, select, search and the record store. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void freshSingletons() {
        // The database handle and EventBus subscribers of an earlier test's app survive in statics.
        FreshDatabase.open();
        // Clearing the default EventBus makes the next getDefault build a new bus, so an earlier
        // test's activities no longer receive events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    private static RecordDatabaseManager db() {
        // freshSingletons has cleared the singletons, so this lookup is tied to the current test's
        // application.
        return RecordDatabaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Fields are set directly on the bean. A recordType of 1 shows under Incoming and 0 under
     * Outgoing, and an isFeatured of 1 adds the record to Favourites, as the tab tests show.
     */
    private static void save(String id, String name, String number, int type, int fav, long time) {
        RecordBean b = new RecordBean();
        b.sessionId = id;
        b.contactName = name;
        b.phoneNumber = number;
        b.recordType = type;
        b.isFeatured = fav;
        b.recordTime = time;
        // Every saved record lasts 83000 ms, which the list shows as "01:23".
        b.recordInterval = 83000;
        db().saveRecordData(b);
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the pager's page at this position (FragmentPagerAdapter tags its pages so). */
    private static View page(MainActivity a, int position) {
        // findFragmentByTag returns null for a page the adapter has not created, so this throws
        // for such a position.
        return a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }

    /** The first line of each row as shown, or null when the list is hidden behind the empty state. */
    private static List<String> rows(View page) {
        RecyclerView rv = page.findViewById(R.id.rv_all);
        View empty = page.findViewById(R.id.no_record_layout);
        if (empty.getVisibility() == View.VISIBLE) {
            // The empty state and the list are never both shown: when the empty layout is visible,
            // the list must be GONE.
            assertEquals(View.GONE, rv.getVisibility());
            return null;
        }
        List<String> out = new ArrayList<>();
        // Counts the adapter's items rather than the laid-out rows. Each position must therefore
        // have a view holder, or row throws.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(rv, i).findViewById(R.id.record_contact_text)).getText().toString());
        }
        return out;
    }

    private static View row(RecyclerView rv, int i) {
        // Idling first lets pending layout passes run so that the holder for the position exists.
        idle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Each tab's rows, in the strip's order: All, Incoming, Outgoing, Favourites. */
    private static List<String> tabs(MainActivity a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // String.valueOf turns a null list into "null" and a list into "[a, b]", the form the
            // tests compare against.
            out.add(String.valueOf(rows(page(a, i))));
        }
        return out;
    }

    @Test
    public void tabsListRecordsByTypeNewestFirstAndShowEmptyState() {
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no records, every tab shows the empty state.
        assertEquals(Arrays.asList("null", "null", "null", "null"), tabs(empty));

        save("s1", "Ann", "111", 1, 0, 1000);
        save("s2", "Bob", "222", 0, 1, 2000);
        save("s3", "", "333", 1, 0, 3000);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // recordType 1 lands in Incoming and 0 in Outgoing, and isFeatured 1 lands in Favourites.
        // Rows run from the latest recordTime down (3000, 2000, 1000), and the nameless s3 shows
        // its number instead.
        assertEquals(Arrays.asList("[333, Bob, Ann]", "[333, Ann]", "[Bob]", "[Bob]"), tabs(a));
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        assertEquals(a.getString(R.string.toolbar_title), toolbar.getTitle());
    }

    @Test
    public void callLengthIsTheSameInAnyTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is UTC+5:30. If the 83000 ms length were shown as a clock time, it would read
        // 05:31:23 there, and "mm:ss" would give "31:23" instead of "01:23".
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            save("s1", "Ann", "111", 1, 0, 1000);
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            View row = row(page(a, 0).findViewById(R.id.rv_all), 0);
            assertEquals("01:23", ((TextView) row.findViewById(R.id.record_interval_text)).getText().toString());
        } finally {
            // The zone is restored in finally so later tests in the same JVM see the default.
            TimeZone.setDefault(zone);
        }
    }

    /** Draws frames as the screen would, so the pager's scroll animation runs and settles. */
    private static void settle(Activity a) {
        // Three rounds of 500 ms give the scroll 1.5 s of clock time, each followed by a draw into
        // an off-screen 320x470 bitmap. The final idle runs whatever the last draw posted.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        }
        idle();
    }

    /** Which titles are bright, and where the underline is drawn relative to each tab title. */
    private static String strip(MainActivity a) {
        ViewGroup tabs = a.findViewById(R.id.tablayout);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        tabs.draw(canvas);
        // The last rectangle drawn on the strip is taken as the underline, so the underline must
        // be the strip's last drawn rect.
        ShadowCanvas.RectPaintHistoryEvent line = shadowOf(canvas).getLastDrawnRect();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            TextView title = (TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0);
            // The title's left edge within the strip is its tab's left plus the title's left
            // inside the tab.
            int left = tabs.getChildAt(i).getLeft() + title.getLeft();
            // A title is bright only when its text colour is opaque white 0xffffffff. The
            // underline matches a title when it starts at the title's left edge and spans a third
            // of its width; a title at 40 that is 90 wide needs an underline from 40 to 70.
            out.append(title.getCurrentTextColor() == 0xffffffff ? "B" : "d")
                    .append(line.left == left && line.right == left + title.getWidth() / 3 ? "_ " : " ");
        }
        // The underline must sit on the strip's bottom edge.
        assertEquals(tabs.getHeight(), (int) line.bottom);
        // trim drops the trailing space, so a result reads like "B_ d d d".
        return out.toString().trim();
    }

    @Test
    public void tappingOrSwipingMovesThePageTheBrightTitleAndTheUnderline() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.viewPager);
        assertEquals("B_ d d d", strip(a));

        // layout_tab3 is the third tab, at pager index 2.
        a.findViewById(R.id.layout_tab3).performClick();
        settle(a);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("d d B_ d", strip(a));

        pager.beginFakeDrag();
        // A negative drag moves the content left, toward the next page, so from index 2 the pager
        // settles on index 3.
        pager.fakeDragBy(-200);
        pager.endFakeDrag();
        settle(a);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("d d d B_", strip(a));
    }

    @Test
    public void autoRecordSwitchFlipsTextStoresAndTurnsTheRecorderOffAndOn() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View button = a.findViewById(R.id.switch_button);
        TextView text = a.findViewById(R.id.switch_button_text);
        PackageManager pm = a.getPackageManager();
        ComponentName receiver = new ComponentName(a, "com.drabeto.callrecorder.recorder.CallRecordReceiver");
        // The switch starts on, and shows the enabled label before any setting is stored.
        assertEquals(a.getString(R.string.auto_call_recording), text.getText().toString());

        button.performClick();
        assertEquals(a.getString(R.string.auto_call_recording_disabled), text.getText().toString());
        assertFalse(Preferences.getBoolean("is_auto_record_enabled", true));
        // One click must flip the label, store false, and disable the receiver component through
        // the package manager.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));

        button.performClick();
        assertEquals(a.getString(R.string.auto_call_recording), text.getText().toString());
        assertTrue(Preferences.getBoolean("is_auto_record_enabled", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));
    }

    @Test
    public void playDialogStarsIntoFavouritesAndDeleteEmptiesTheLists() {
        save("s1", "Ann", "111", 0, 0, 1000);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // s1 has recordType 0, so it shows under All and Outgoing only.
        assertEquals(Arrays.asList("[Ann]", "null", "[Ann]", "null"), tabs(a));

        // Tapping a row opens the play dialog fragment tagged "audioplay".
        row(page(a, 0).findViewById(R.id.rv_all), 0).performClick();
        idle();
        DialogFragment play = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("audioplay");
        assertEquals("Ann", ((TextView) play.getDialog().findViewById(R.id.record_contact_text)).getText().toString());
        for (String favourites : new String[] {"[Ann]", "null", "[Ann]"}) { // star, unstar, star
            // Each tap on the star toggles the record's favourite mark, and the Favourites tab
            // follows without the activity being rebuilt; the other three tabs stay as they were.
            play.getDialog().findViewById(R.id.favorite_ico).performClick();
            idle();
            assertEquals(Arrays.asList("[Ann]", "null", "[Ann]", favourites), tabs(a));
        }

        play.getDialog().findViewById(R.id.delete_layout).performClick();
        // Delete first asks for confirmation in a separate dialog, which is the latest one shown.
        // Confirming removes the record and dismisses the play dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("audioplay"));
        assertEquals(Arrays.asList("null", "null", "null", "null"), tabs(a));
    }

    @Test
    public void playDialogPlaysTheRecordingPausesAndSeeks() throws Exception {
        save("p1", "Ann", "111", 1, 0, 1000);
        String dir = AppActions.RECORD_DIR;
        new File(dir).mkdirs();
        // The dialog plays the file at RECORD_DIR + sessionId + ".amr"; an empty file is enough
        // because the shadow player does not decode it.
        new FileOutputStream(dir + "p1.amr").close();
        // Every source gets a 10000 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(page(a, 0).findViewById(R.id.rv_all), 0).performClick();
        idle();
        Dialog dialog = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("audioplay")).getDialog();
        TextView current = dialog.findViewById(R.id.current_duration);
        TextView total = dialog.findViewById(R.id.total_duration);
        SeekBar seekBar = dialog.findViewById(R.id.play_song_seekbar);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2050));
        // Progress 19 stands for 1900 ms of the 10000 ms length, and "00:01" covers 1000 to 1999
        // ms, so both fit a position just under 2 s.
        assertEquals("00:10", total.getText().toString());
        assertEquals("00:01", current.getText().toString()); // ticks every 100 ms since playback began
        assertTrue(seekBar.getProgress() >= 19);

        dialog.findViewById(R.id.play).performClick(); // pause
        // The 200 ms lets any tick already due land before the progress is read, so the check
        // below sees no movement at all during the next 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        int paused = seekBar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(paused, seekBar.getProgress());

        // setProgress alone does not seek. Calling the listener's onStopTrackingTouch is what
        // makes the dialog seek: 70 of 100 on a 10000 ms recording is 7000 ms, shown as "00:07".
        seekBar.setProgress(70);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals("00:07", current.getText().toString());

        // The player is fetched by reflection before closing, while the fragment still exists.
        MediaPlayer player = ReflectionHelpers.getField(a.getSupportFragmentManager().findFragmentByTag("audioplay"), "mediaPlayer");
        dialog.findViewById(R.id.close_button).performClick();
        idle();
        // END is the state the shadow player enters after release, so closing the dialog must
        // release the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void longPressSelectsCountsSelectsAllAndDeletes() {
        save("s1", "Ann", "111", 1, 0, 1000);
        save("s2", "Bob", "222", 0, 0, 2000);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Long-pressing the second row starts SelectRecordActivity. Robolectric only records the
        // intent, so the test builds that activity from it by hand.
        row(page(main.get(), 0).findViewById(R.id.rv_all), 1).performLongClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SelectRecordActivity.class.getName(), started.getComponent().getClassName());

        SelectRecordActivity s = Robolectric.buildActivity(SelectRecordActivity.class, started).setup().get();
        Toolbar toolbar = s.findViewById(R.id.toolbar);
        View delete = s.findViewById(R.id.delete_ico);
        // The title reads selected/total. The long-pressed row is not preselected, and delete
        // stays disabled while nothing is selected.
        assertEquals("0/2", toolbar.getTitle());
        assertFalse(delete.isEnabled());
        row(s.findViewById(R.id.rv_all), 0).performClick();
        assertEquals("1/2", toolbar.getTitle());
        assertTrue(delete.isEnabled());
        s.findViewById(R.id.select_all_checkbox).performClick();
        assertEquals("2/2", toolbar.getTitle());

        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // Confirming the delete finishes the screen with RESULT_OK.
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

        // The main activity is stopped and restarted around the delivered result, as when
        // returning from another screen, and it must then show all four tabs empty.
        main.pause().stop();
        shadowOf(main.get()).receiveResult(started, Activity.RESULT_OK, new Intent());
        main.restart().resume();
        idle();
        assertEquals(Arrays.asList("null", "null", "null", "null"), tabs(main.get()));
    }

    @Test
    public void selectScreenClosesWhenTheRecordStoreCannotOpen() {
        // A folder at the database path makes opening the store fail, and the select screen must
        // then finish.
        RuntimeEnvironment.getApplication().getDatabasePath("record_data.db").mkdirs(); // a folder, not a database
        SelectRecordActivity s = Robolectric.buildActivity(SelectRecordActivity.class, new Intent()).setup().get();
        assertTrue(s.isFinishing());
    }

    @Test
    public void rowReboundToARecordWithoutPhotoKeepsItsAvatar() throws Exception {
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null); // one of this test's app
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ann.png");
        // A real 8x8 PNG gives Picasso an image to decode from a file URI.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        RecordBean ann = new RecordBean();
        ann.contactDrawableUri = Uri.fromFile(photo).toString();
        ann.recordType = 1;
        RecordBean bob = new RecordBean();
        bob.recordType = 1;
        RecordAdapter adapter = new RecordAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(ann, bob));
        ViewGroup parent = new FrameLayout(Robolectric.buildActivity(MainActivity.class).setup().get());
        RecyclerView.ViewHolder recycled = adapter.onCreateViewHolder(parent, 0);
        RecyclerView.ViewHolder other = adapter.onCreateViewHolder(parent, 0);
        // recycled is bound to Ann and at once rebound to Bob, who has no photo, while other is
        // bound to Ann alone.
        adapter.onBindViewHolder(recycled, 0); // Ann's photo is on its way
        adapter.onBindViewHolder(recycled, 1); // the row now shows Bob
        adapter.onBindViewHolder(other, 0);
        ImageView otherAvatar = other.itemView.findViewById(R.id.record_avatar);
        // Polls up to 250 times, 20 ms of real time and 20 ms of looper time each, about 5 s at
        // most. Picasso loads on its own threads and delivers on the main looper.
        for (int i = 0; i < 250 && otherAvatar.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // Picasso batches by the clock
        }
        // A created-from resource id of -1 means the drawable did not come from a resource.
        assertEquals(-1, shadowOf(otherAvatar.getDrawable()).getCreatedFromResId()); // Ann's photo came
        ImageView avatar = recycled.itemView.findViewById(R.id.record_avatar);
        // The recycled row must keep the default avatar: Ann's late photo must not land in a
        // holder that now shows Bob.
        assertEquals(R.drawable.incall_avatar_img, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchByNameOrNumberEmptyQueryTapToPlayAndDelete() {
        save("s1", "Ann Lee", "5551", 1, 0, 1000);
        save("s2", "Bob", "777", 0, 0, 2000);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Clicking the search menu item starts SearchActivity; main is then stopped, as it would
        // be behind that screen.
        shadowOf(main.get()).clickMenuItem(R.id.action_search);
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());

        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        View content = s.findViewById(android.R.id.content);
        SearchView search = s.findViewById(R.id.searchView);
        // With no query, the results show the empty state.
        assertNull(rows(content));
        search.setQuery("bO", false);
        // Matching ignores case, so "bO" finds Bob.
        assertEquals(Arrays.asList("Bob"), rows(content));
        search.setQuery("555", false);
        // Numbers match by substring, so "555" finds the record with 5551.
        assertEquals(Arrays.asList("Ann Lee"), rows(content));
        search.setQuery(" ", false);
        // A single space gives the empty state even though "Ann Lee" contains a space, so a blank
        // query is not matched as text.
        assertNull(rows(content));
        search.setQuery("zzz", false);
        assertNull(rows(content));

        search.setQuery("a", false);
        // Only "Ann Lee" contains "a", so row 0 is Ann's and the dialog must show 5551.
        row(s.findViewById(R.id.rv_all), 0).performClick();
        idle();
        DialogFragment play = (DialogFragment) s.getSupportFragmentManager().findFragmentByTag("audioplay");
        assertEquals("5551", ((TextView) play.getDialog().findViewById(R.id.record_phone_text)).getText().toString());

        // Deleted from the result's play dialog, the record is gone from the main tabs on return.
        play.getDialog().findViewById(R.id.delete_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        s.onBackPressed();
        assertTrue(s.isFinishing());
        // The search screen's result code and intent are handed back to main by hand; after the
        // restart, only Bob remains.
        shadowOf(main.get()).receiveResult(started, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        main.restart().resume();
        idle();
        assertEquals(Arrays.asList("[Bob]", "null", "[Bob]", "null"), tabs(main.get()));
    }

    @Test
    public void recordStoreFiltersLimitsFindsUpdatesAndRemoves() {
        save("s1", "Ann", "111", 1, 0, 1000);
        save("s2", "Bob", "222", 0, 0, 2000);
        save("s3", "Cy", "333", 1, 0, 3000);
        // Saving s3 again adds a second row instead of replacing the first, so the store holds
        // four rows.
        save("s3", "Cy", "333", 1, 0, 500);
        // The first argument caps the count, and 2 gives the two newest. The second picks the tab:
        // 0 for all, 1 for recordType 1, 2 for recordType 0 and 3 for favourites. Rows run newest
        // first, so the older s3 at 500 comes last.
        assertEquals(Arrays.asList("s3", "s2"), ids(db().getCachedRecordData(2, 0)));
        assertEquals(Arrays.asList("s3", "s1", "s3"), ids(db().getCachedRecordData(-1, 1)));
        assertEquals(Arrays.asList("s2"), ids(db().getCachedRecordData(0, 2)));
        // A cap of 0, like -1, returns every row: all four here.
        assertEquals(4, db().getCachedRecordData(0, 0).size());

        db().updateFavoriteData("s2", 1);
        db().updateNameData("s2", "Robert");
        // Both updates go to the same row by session id; the favourite flag moves s2 into the
        // favourites filter.
        assertEquals(Arrays.asList("s2"), ids(db().getCachedRecordData(-1, 3)));
        RecordBean b = db().getRecordBySessionId("s2");
        assertEquals("Robert", b.contactName);
        assertEquals(1, b.isFeatured);
        assertEquals(0, b.recordType);
        // A missing session id gives a RecordBean with a null sessionId rather than null.
        assertNull(db().getRecordBySessionId("none").sessionId);

        db().updateFavoriteData("s2", 0);
        assertTrue(db().getCachedRecordData(-1, 3).isEmpty());
        // Removing the bean found for s3 takes out both rows saved as s3, leaving s2 and s1.
        db().removeRecord(db().getRecordBySessionId("s3"));
        assertEquals(Arrays.asList("s2", "s1"), ids(db().getCachedRecordData(-1, 0)));
    }

    private static List<String> ids(List<RecordBean> records) {
        // A null list from the store fails here as an assertion rather than as a
        // NullPointerException.
        assertNotNull(records);
        List<String> out = new ArrayList<>();
        for (RecordBean r : records) out.add(r.sessionId);
        return out;
    }
}
