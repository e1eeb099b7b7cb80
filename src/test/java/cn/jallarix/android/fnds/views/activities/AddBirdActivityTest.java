/*
 * Exercises AddBirdActivity under Robolectric against the test server: filling every field through
 * its pickers and saving, and the checks made before any save is sent. Pickers are dialogs holding
 * a RecyclerView; open taps a button and waits until the dialog's rows are fully bound, choices
 * reads their texts, choose clicks the row whose text matches, and check clicks rows of a
 * multi-choice picker and confirms with ok. Pictures come back through a started-for-result intent
 * answered with a file Uri. Each test starts logged in through setUp, and results are read from
 * snackbar text, the server's stored catalogue and its recorded requests.
 */
package cn.jallarix.android.fnds.views.activities;

import static cn.jallarix.android.fnds.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.ServerTestCase;
import cn.jallarix.android.fnds.TestSupport;

import com.trycatch.mysnackbar.TSnackbar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J14: adding a bird from the bird list. */
@RunWith(RobolectricTestRunner.class)
public class AddBirdActivityTest extends ServerTestCase {

    /**
     * Runs before each test so every request goes out as a logged-in user.
     */
    @Before public void setUp() {
        TestSupport.logIn();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * String.valueOf gives "null" instead of throwing when no snackbar text has been shown.
     */
    private static String message() {
        return String.valueOf(TSnackbar.getLastShownText());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks button and returns the rows of the dialog it opens, once loaded. */
    private static List<View> open(Activity a, int button) {
        // The picker is taken as the latest dialog after the click; rows are read only when the
        // child count equals the adapter's count with no pending updates, so the list is both
        // loaded and fully bound.
        a.findViewById(button).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount()
                && !list.hasPendingAdapterUpdates());
        List<View> rows = new ArrayList<>();
        // Only laid-out children are collected, so the helpers rely on every row of a picker
        // fitting on screen.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static List<String> choices(Activity a, int button) {
        List<String> texts = new ArrayList<>();
        for (View row : open(a, button)) texts.add(text(row.findViewById(R.id.text)));
        return texts;
    }

    private static void choose(Activity a, int button, String choice) {
        // The index among the texts is the child position, since open returns children in order; a
        // choice that is not offered fails with the choice as the message.
        int i = choices(a, button).indexOf(choice);
        assertTrue(choice, i >= 0);
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view)).getChildAt(i).performClick();
    }

    /** Checks the rows at those positions of a multi-choice picker and confirms. */
    private static void check(Activity a, int button, int... positions) {
        List<View> rows = open(a, button);
        // Positions index the rows open returned, counted from zero; ok closes the multi-choice
        // picker with what was clicked.
        for (int p : positions) rows.get(p).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
    }

    private static void pickPicture(Activity a, int button, File file) {
        a.findViewById(button).performClick();
        // The button starts an activity for result, and answering it with RESULT_OK and a file Uri
        // delivers that file as the picked picture.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void birdAddedThroughThePickersIsStoredAndListed() throws Exception {
        // Read permission is granted before any activity is built so the chosen pictures can be
        // read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        BirdsActivity birds = Robolectric.buildActivity(BirdsActivity.class).setup().get();
        RecyclerView list = birds.findViewById(R.id.recycler_view);
        // The list's first page holds 10 birds once loaded; adding starts only after that.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        birds.findViewById(R.id.title_bar_right_btn).performClick();
        // The add button starts AddBirdActivity for result; the same intent later hands the result
        // back to the list.
        ShadowActivity.IntentForResult started = shadowOf(birds).getNextStartedActivityForResult();
        assertEquals(AddBirdActivity.class.getName(), started.intent.getComponent().getClassName());
        AddBirdActivity add = Robolectric.buildActivity(AddBirdActivity.class, started.intent).setup().get();

        type(add, R.id.et_chinese_name, "白头鹎");
        type(add, R.id.et_english_name, "Light-vented Bulbul");
        // Order, family and genus are chosen top-down because each picker lists the children of
        // the one chosen above it.
        choose(add, R.id.btn_order, "雀形目");
        choose(add, R.id.btn_family, "椋鸟科");
        choose(add, R.id.btn_genus, "八哥属");
        choose(add, R.id.btn_protection, "省级保护");
        // Colors at rows 0 and 1 are checked together, and the stored record joins their texts
        // with a hyphen.
        check(add, R.id.btn_color, 0, 1);
        check(add, R.id.btn_habitus, 5);
        check(add, R.id.btn_feature, 0);
        choose(add, R.id.btn_fault_type, "鸟粪类");
        type(add, R.id.et_measures, "加装防鸟刺");
        type(add, R.id.et_peculiarity, "常停歇在导线上");
        type(add, R.id.et_scope, "长江以南");
        ((RadioGroup) add.findViewById(R.id.rg_start_month)).getChildAt(2).performClick();
        ((RadioGroup) add.findViewById(R.id.rg_end_month)).getChildAt(9).performClick();
        // The month radios clicked just above, children 2 and 9, are stored as moveStartMonth 3
        // and moveLastMonth 10, one more than their positions.
        File picture = File.createTempFile("bird", ".png", add.getCacheDir());
        // Three bytes give the upload a non-empty body, and the same file feeds both picture
        // buttons.
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        pickPicture(add, R.id.btn_pic_choose, picture);
        pickPicture(add, R.id.btn_geographical_pic_choose, picture);

        add.findViewById(R.id.title_bar_right_btn).performClick();
        // Save first asks for confirmation; only its positive button sends the record.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "新增成功".equals(message()));
        // The looper is run one second ahead so the form has closed by the time isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(add.isFinishing());
        // 620 is the result code the form sets, and the same code is handed to the list below.
        assertEquals(620, shadowOf(add).getResultCode());
        String catalogue = new String(Files.readAllBytes(server.dataDir().resolve("birds.json")), StandardCharsets.UTF_8);
        // The stored fields show that order, family, genus, protection and fault type are saved as
        // ids, for example order 1, family 12, genus 121, while color, habitus and feature keep
        // their texts; pictures land under files/birds/ and files/geo/.
        for (String field : Arrays.asList("\"白头鹎\"", "\"birdsHead\": \"1\"", "\"family\": \"12\"", "\"belong\": \"121\"",
                "\"protection\": \"3\"", "\"faultType\": \"2\"", "\"color\": \"黑色-白色\"", "\"habitus\": \"鸣禽\"",
                "\"feature\": \"头部-有羽冠；\"", "\"moveStartMonth\": \"3\"", "\"moveLastMonth\": \"10\"",
                "files/birds/", "files/geo/")) {
            assertTrue(field, catalogue.contains(field));
        }

        // the list refreshes and finds the new bird
        server.lastRequest("app/birds/list").clear();
        // The recorded list request was cleared just before, so a page of "1" can only come from
        // the reload this 620 result starts.
        shadowOf(birds).receiveResult(started.intent, 620, null);
        waitFor(() -> "1".equals(server.lastRequest("app/birds/list").get("page")));
        // Searching by the new Chinese name narrows the list to the one bird just added.
        type(birds, R.id.action_search, "白头鹎");
        ((EditText) birds.findViewById(R.id.action_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("白头鹎", text(list.getChildAt(0).findViewById(R.id.bird_name)));
    }

    @Test
    public void missingFieldsAreRefusedAndEachLevelIsAskedForTheOneChosenAbove() {
        // Built without an intent, so every field starts empty.
        AddBirdActivity add = Robolectric.buildActivity(AddBirdActivity.class).setup().get();
        add.findViewById(R.id.title_bar_right_btn).performClick();
        // With the Chinese name empty, save shows only its hint and opens no confirm dialog; once
        // it is filled the English name is checked next, and still no save request reaches the
        // server.
        assertEquals(add.getString(R.string.birds_chinese_name_hint), message());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        type(add, R.id.et_chinese_name, "白头鹎");
        add.findViewById(R.id.title_bar_right_btn).performClick();
        assertEquals(add.getString(R.string.birds_english_name_hint), message());
        assertNull(server.lastRequest("app/birds/save"));

        // Tapping family before any order is chosen shows the order hint instead of a picker.
        add.findViewById(R.id.btn_family).performClick();
        assertEquals(add.getString(R.string.order_hint), message());
        choose(add, R.id.btn_order, "鹈形目");
        assertEquals(Arrays.asList("鹭科"), choices(add, R.id.btn_family));
        // The family request carries the chosen order's id 2 and the genus request the family's id
        // 21; in this data each child id extends its parent's by one digit.
        assertEquals("2", server.lastRequest("app/birds/family").get("id"));
        choose(add, R.id.btn_family, "鹭科");
        assertEquals(Arrays.asList("白鹭属", "鹭属", "池鹭属", "夜鹭属"), choices(add, R.id.btn_genus));
        assertEquals("21", server.lastRequest("app/birds/genus").get("id"));
        // The genus picker is closed so the next tap's dialog becomes the latest one the helpers
        // read.
        ShadowDialog.getLatestDialog().dismiss();
        // a new order clears the family and asks its families
        choose(add, R.id.btn_order, "雀形目");
        assertEquals("", text(add.findViewById(R.id.btn_family)));
        assertEquals(Arrays.asList("鸦科", "椋鸟科", "燕科"), choices(add, R.id.btn_family));
        ShadowDialog.getLatestDialog().dismiss();

        // back with unsaved input asks first
        add.onBackPressed();
        // Back with typed input shows the no-save prompt and leaves the form open until its
        // positive button is pressed.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(add.getString(R.string.dialog_message_no_save), String.valueOf(shadowOf(prompt).getMessage()));
        assertFalse(add.isFinishing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper before checking, so work queued by the button has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(add.isFinishing());
    }
}
