/*
 * Drives the feedback screen through Robolectric: each test ticks rows of the options list, may
 * type free text and tick the "don't show again" box, then presses submit or close. It then reads
 * back what landed in shared preferences. Reports go to the "feedback_reports" file as a count
 * plus numbered type_i/text_i entries: one per ticked option in list order, then the typed text.
 * The don't-show flag goes to the package-named preferences, and every path ends with the activity
 * finishing.
 */
package com.daldato.lockscreen.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.daldato.app.theme.dx_theme.themeapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AskActivityTest {
    private AskActivity ask;
    private ListView list;
    /**
     * The same string array the list displays, so expected report text is compared with resources
     * rather than hard-coded strings.
     */
    private String[] options;

    @Before
    public void setUp() {
        // The launcher that uses this theme opens the screen by its component.
        Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
                "com.daldato.lockscreen.theme.AskActivity"));
        // setup() runs create, start and resume, so the list is laid out and getChildAt returns
        // real rows before any click.
        ask = Robolectric.buildActivity(AskActivity.class, intent).setup().get();
        list = (ListView) ask.findViewById(R.id.theme_ask_options);
        options = ask.getResources().getStringArray(R.array.theme_feedback_options);
    }

    private SharedPreferences reports() {
        return ask.getSharedPreferences("feedback_reports", 0);
    }

    private boolean dontShowSaved() {
        // Defaults to false, so a missing key reads as "not saved".
        return ask.getSharedPreferences(ask.getPackageName(), 0).getBoolean("ask_dont_show_again", false);
    }

    @Test
    public void submitReportsTickedOptionsAndText() throws Exception {
        // The screen is opened from outside by component name, so the manifest must export it.
        assertTrue(ask.getPackageManager().getActivityInfo(ask.getComponentName(), 0).exported);
        // Rows 0 and 2 are ticked and row 1 is skipped, so the report must hold only those two, in
        // list order, with the typed text appended after them as the third entry.
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        ((EditText) ask.findViewById(R.id.input_editor)).setText("Too dark");
        ask.dontShowAgain.setChecked(true);
        ask.findViewById(R.id.theme_ask_submit).performClick();
        // Two ticked options plus the non-empty text give 3; the text takes the next index after
        // the options, text_2.
        assertEquals(3, reports().getInt("count", 0));
        assertEquals("theme", reports().getString("type_0", null));
        assertEquals(options[0], reports().getString("text_0", null));
        assertEquals(options[2], reports().getString("text_1", null));
        assertEquals("Too dark", reports().getString("text_2", null));
        assertEquals(ask.getString(R.string.thank_you), ShadowToast.getTextOfLatestToast());
        assertTrue(dontShowSaved());
        assertTrue(ask.isFinishing());
    }

    @Test
    public void recycledRowShowsItsOwnTick() {
        list.getChildAt(0).performClick();
        // Passing row 0's view as convertView for position 1 imitates recycling: the reused
        // checkbox must show position 1's unticked state, while the adapter still holds TRUE for
        // item 0.
        View row = ask.adapter.getView(1, list.getChildAt(0), list);
        assertFalse(((CheckBox) row.findViewById(R.id.rdo)).isChecked());
        assertEquals(Boolean.TRUE, ask.adapter.getItem(0));
    }

    @Test
    public void emptyTextSendsOnlyTheOptions() {
        list.getChildAt(1).performClick();
        ask.findViewById(R.id.theme_ask_submit).performClick();
        // With the editor left empty, no text entry is appended, so the single ticked option is
        // the whole report.
        assertEquals(1, reports().getInt("count", 0));
        assertEquals(options[1], reports().getString("text_0", null));
        // The box was never ticked, so submitting must not write the flag.
        assertFalse(dontShowSaved());
        assertTrue(ask.isFinishing());
    }

    @Test
    public void closeSendsNothingButKeepsTheChoice() {
        list.getChildAt(0).performClick();
        ask.dontShowAgain.setChecked(true);
        // Close discards the ticked options (count stays 0) but still stores the checkbox state.
        ask.findViewById(R.id.theme_ask_close).performClick();
        assertEquals(0, reports().getInt("count", 0));
        assertTrue(dontShowSaved());
        assertTrue(ask.isFinishing());
    }
}
