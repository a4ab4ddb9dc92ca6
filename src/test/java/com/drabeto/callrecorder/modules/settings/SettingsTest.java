/*
 * Robolectric tests that click SettingsActivity's rows, follow each one to the screen it starts,
 * and then check what the settings screen shows. A row click is caught as an intent on the
 * activity's shadow, and open builds the named activity from that intent so its extras reach it.
 * After a choice is made there, settings is paused and resumed before its rows are read again.
 * Helpers read row texts, drawable resource ids and the newest snackbar text from the view trees.
 * setUp turns both UnionSettings flags off and builds a new SettingsActivity before every test, so
 * the tests do not depend on each other's order.
 */
package com.drabeto.callrecorder.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.call.record.R;
import com.drabeto.callrecorder.modules.mainscreen.activity.MainActivity;
import com.drabeto.callrecorder.modules.settings.adapter.PathItem;
import com.drabeto.callrecorder.utils.Preferences;
import com.solidunion.audience.unionsdk.UnionSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings rows, the recording folder and the rating stars and switches, driven
 * from SettingsActivity as MainActivity opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Built by setUp before every test; text, str and image all read from this same activity, so
     * they see the screen that the tests pause and resume.
     */
    private ActivityController<SettingsActivity> settings;

    @Before
    public void setUp() {
        // The stand-in keeps its flags in statics, which outlive a test.
        UnionSettings.setMemoryEnabled(false);
        UnionSettings.setChargeEnabled(false);
        // setup() takes the activity through create, start and resume, so its rows can be clicked
        // at once.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    @Test
    public void choicesInAudioSetShowOnTheirRows() {
        // MainActivity's toolbar navigation icon is the way in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click reaches main's toolbar, and the started intent is only inspected; the rest of
        // the test works on the SettingsActivity built in setUp.
        tapNavigationIcon(main);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Nothing is stored yet, so the row shows the first choice, communication, in parentheses,
        // and the checked first radio button below agrees with it.
        assertEquals("(" + str(R.string.communication) + ")", text(R.id.tv_audiosource));
        // The audio-source row opens AudioSetActivity with extra 0 and the recording-option row
        // with extra 1; openChoice checks which one arrived.
        RadioGroup source = openChoice(R.id.rl_audiosource, 0);
        assertTrue(((RadioButton) source.getChildAt(0)).isChecked());
        // Button index 2 is the choice the row later shows as opponent, and index 1 of the
        // recording options is the one shown as incalls.
        source.getChildAt(2).performClick();
        RadioGroup option = openChoice(R.id.rl_recordingoption, 1);
        option.getChildAt(1).performClick();
        // Pausing and resuming runs the activity's resume step again, and only after it are the
        // new choices expected on the rows.
        settings.pause().resume();
        assertEquals("(" + str(R.string.opponent) + ")", text(R.id.tv_audiosource));
        assertEquals("(" + str(R.string.incalls) + ")", text(R.id.tv_recordingoption));
        // Opened again, the screen shows the stored choice as chosen.
        RadioGroup again = openChoice(R.id.rl_audiosource, 0);
        assertTrue(((RadioButton) again.getChildAt(2)).isChecked());
    }

    @Test
    public void backArrowClosesTheScreen() {
        // The same toolbar click is made inside SettingsActivity itself, where it must finish the
        // screen instead of starting another.
        tapNavigationIcon(settings.get());
        assertTrue(settings.get().isFinishing());
    }

    /**
     * Clicks every ImageButton child of the toolbar, which is how the navigation icon appears
     * there; any other ImageButton would be clicked too, and with none nothing happens and the
     * caller's assertion fails.
     */
    private static void tapNavigationIcon(Activity a) {
        ViewGroup toolbar = a.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void recordingFolderBrowseCreateSaveAndReset() throws Exception {
        // Robolectric gives each test its own external storage folder, so the files made below
        // exist only for this test.
        File base = Environment.getExternalStorageDirectory();
        // mkdirs makes both Music and Music/Calls, and a.amr is a plain file at the base; the list
        // showing only [Music] means plain files are left out and only folders are listed.
        assertTrue(new File(base, "Music/Calls").mkdirs());
        assertTrue(new File(base, "a.amr").createNewFile());
        // SetPathActivity opens at the external storage folder itself, which the path text shows.
        SetPathActivity path = (SetPathActivity) open(R.id.rl_recordingpath, SetPathActivity.class);
        ListView list = path.findViewById(R.id.lv_path);
        TextView pathText = path.findViewById(R.id.tv_path);
        assertEquals(base.getPath(), pathText.getText().toString());
        assertEquals("[Music]", titles(list).toString());

        // Down into Music, then up through the path text.
        list.performItemClick(null, 0, 0);
        // Position 0 was Music, the only item; inside it the list shows Calls, and a click on the
        // path text goes back up one level to the base.
        assertEquals(new File(base, "Music").getPath(), pathText.getText().toString());
        assertEquals("Calls", titles(list).get(0));
        pathText.performClick();
        assertEquals(base.getPath(), pathText.getText().toString());

        // An empty name leaves the dialog open; a folder that exists is an error.
        Dialog dialog = newFolder(path, "");
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // The dialog closes even on this error; the snackbar can be read because newFolder has
        // already idled the main looper.
        assertFalse(newFolder(path, "Music").isShowing());
        assertEquals(str(R.string.errfiles), snackbar(path));
        // A new name makes the folder on disk and refreshes the list, which then reads [Music,
        // Rec].
        assertFalse(newFolder(path, "Rec").isShowing());
        assertEquals(str(R.string.okfiles), snackbar(path));
        assertTrue(new File(base, "Rec").isDirectory());
        assertEquals("[Music, Rec]", titles(list).toString());

        // Save the folder shown: the row shows it.
        list.performItemClick(null, 1, 1);
        // The click above entered Rec, at position 1 after the refresh; the btn_files menu item
        // stores the folder now shown and finishes SetPathActivity.
        shadowOf(path).clickMenuItem(R.id.btn_files);
        assertTrue(path.isFinishing());
        settings.pause().resume();
        // After resume the path row shows the full path of the saved folder, base/Rec.
        assertEquals(new File(base, "Rec").getPath(), text(R.id.tv_recordingpath));

        // The reset row's dialog puts the default back.
        settings.get().findViewById(R.id.rl_reset_recordingpath).performClick();
        // The latest dialog is the reset confirmation that the row click just opened, and its OK
        // button closes it.
        Dialog reset = ShadowDialog.getLatestDialog();
        reset.findViewById(R.id.btn_ok).performClick();
        assertFalse(reset.isShowing());
        // The row shows the stored default followed by a dash, while the preference under the key
        // recoding_path holds the value without the dash.
        assertEquals("默认路径-", text(R.id.tv_recordingpath));
        assertEquals("默认路径", Preferences.getString("recoding_path", ""));
    }

    @Test
    public void starsAndSwitches() {
        SettingsActivity activity = settings.get();
        // Tapping the third star fills stars 1 to 3 with dd, leaves 4 and 5 as dd2 and starts
        // nothing; tapping the fifth star starts a market VIEW intent for this app's own package.
        activity.findViewById(R.id.ivStar3).performClick();
        int[] stars = {R.id.ivStar1, R.id.ivStar2, R.id.ivStar3, R.id.ivStar4, R.id.ivStar5};
        for (int i = 0; i < 5; i++) {
            assertEquals("star " + (i + 1), i < 3 ? R.drawable.dd : R.drawable.dd2, image(stars[i]));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.ivStar5).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());

        // Each switch image toggles its own UnionSettings flag and drawable: opening memory leaves
        // charge closed, and a second tap on each switch turns both back off.
        activity.findViewById(R.id.iv_memory_open).performClick();
        assertTrue(UnionSettings.isMemoryEnabled());
        assertEquals(R.drawable.switch_btn_open, image(R.id.iv_memory_open));
        assertEquals(R.drawable.switch_btn_close, image(R.id.iv_charge_open));
        activity.findViewById(R.id.iv_charge_open).performClick();
        assertTrue(UnionSettings.isChargeEnabled());
        assertEquals(R.drawable.switch_btn_open, image(R.id.iv_charge_open));
        activity.findViewById(R.id.iv_memory_open).performClick();
        activity.findViewById(R.id.iv_charge_open).performClick();
        // Each switch has now been tapped twice, so both flags are off again and both images show
        // the closed drawable.
        assertFalse(UnionSettings.isMemoryEnabled() || UnionSettings.isChargeEnabled());
        assertEquals(R.drawable.switch_btn_close, image(R.id.iv_memory_open));
        assertEquals(R.drawable.switch_btn_close, image(R.id.iv_charge_open));
    }

    /** Clicks a settings row and starts, from the intent it sent, the activity it names. */
    private Activity open(int rowId, Class<? extends Activity> expected) {
        settings.get().findViewById(rowId).performClick();
        // getNextStartedActivity takes the oldest intent off the shadow's queue, so this is the
        // intent the row click sent, provided earlier intents were already taken.
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The activity is built from that intent so that extras such as audioset reach it, and
        // setup() brings it to resumed.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Opens AudioSetActivity through a row and checks its audioset extra, where -1 means the extra
     * was missing and fails the check; the first child of framelayout must be the RadioGroup of
     * choices, or the cast throws.
     */
    private RadioGroup openChoice(int rowId, int extra) {
        Activity audioSet = open(rowId, AudioSetActivity.class);
        assertEquals(extra, audioSet.getIntent().getIntExtra("audioset", -1));
        ViewGroup frame = audioSet.findViewById(R.id.framelayout);
        return (RadioGroup) frame.getChildAt(0);
    }

    private Dialog newFolder(SetPathActivity path, String name) {
        // The btn_new menu item opens the name dialog; the name goes into its et_password field
        // and then OK is clicked.
        shadowOf(path).clickMenuItem(R.id.btn_new);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText(name);
        dialog.findViewById(R.id.btn_ok).performClick();
        // Idling the main looper runs the work the OK click posted, such as the snackbar and the
        // list refresh, before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The text of the snackbar shown last. */
    private static String snackbar(Activity activity) {
        List<View> found = new ArrayList<>();
        // Collects every snackbar_text view in a depth-first walk of the decor view and takes the
        // last one found; with none found, get throws IndexOutOfBoundsException.
        collect(activity.getWindow().getDecorView(), found);
        return ((TextView) found.get(found.size() - 1)).getText().toString();
    }

    /**
     * Walks the tree depth-first, a parent before its children, adding each view whose id is
     * snackbar_text.
     */
    private static void collect(View view, List<View> found) {
        if (view.getId() == R.id.snackbar_text) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * Reads the title of each PathItem in list order, which the test compares as a string such as
     * [Music, Rec].
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((PathItem) list.getItemAtPosition(i)).title);
        }
        return titles;
    }

    private String text(int id) {
        return ((TextView) settings.get().findViewById(id)).getText().toString();
    }

    private String str(int id) {
        return settings.get().getString(id);
    }

    private int image(int id) {
        ImageView view = settings.get().findViewById(id);
        // Compares resource ids rather than pixels, because Robolectric's drawable shadow records
        // the resource a drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
