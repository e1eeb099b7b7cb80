/*
 * Tests the fault and danger forms under Robolectric against the test server, and offers static
 * helpers that other tests reuse. pick taps a field and then a row by index in the dialog it
 * opens; fill walks parallel arrays of fields and row indexes, then adds the first bird, a picture
 * and a description; openForm launches a form from its list's add button; submit confirms the save
 * and returns result 620 to the list. The pickers are chained, so a field's rows depend on what
 * was chosen above it, and the checks read both the request the server received and the refreshed
 * list and details screens.
 */
package cn.jallarix.android.fnds.views.activities;

import static cn.jallarix.android.fnds.TestSupport.waitFor;
import static cn.jallarix.android.fnds.views.activities.RecordsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.ServerTestCase;
import cn.jallarix.android.fnds.TestSupport;

import com.trycatch.mysnackbar.TSnackbar;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J9, J11: adding a fault and a danger from their lists. */
@RunWith(RobolectricTestRunner.class)
public class AddRecordTest extends ServerTestCase {
    /**
     * Danger picker fields in the order they are filled; the chain province, unit, voltage, line,
     * tower comes first because each list depends on the choice before it.
     */
    private static final int[] DANGER_FIELDS = {R.id.btn_province, R.id.btn_unit, R.id.btn_voltage, R.id.btn_line,
            R.id.btn_tower, R.id.btn_geographic, R.id.btn_arrange, R.id.btn_tower_type, R.id.btn_danger_type};

    /**
     * Runs before each test so forms load their pickers and save as a logged-in user.
     */
    @Before public void setUp() {
        TestSupport.logIn();
    }

    /** Taps the field, then row `index` of the picker it opens. */
    static void pick(Activity activity, int id, int index) {
        // The picker is the latest dialog after the tap; the wait needs only more rows than index,
        // not the whole list.
        activity.findViewById(id).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > index);
        list.getChildAt(index).performClick();
    }

    /** Picks the rows, the first bird and a picture, types a description; gives the bird's name. */
    static String fill(Activity form, int[] ids, int[] rows, int birdsButton) throws Exception {
        // rows[i] is the zero-based row tapped in field ids[i]; the arrays must be the same length
        // or indexing fails.
        for (int i = 0; i < ids.length; i++) pick(form, ids[i], rows[i]);
        // The bird picker is dismissed after its first row is tapped so the next button's dialog
        // becomes the latest.
        pick(form, birdsButton, 0);
        ShadowDialog.getLatestDialog().dismiss();
        // Read permission is granted before the picture button is tapped so the chosen file can be
        // read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        form.findViewById(R.id.btn_pic_choose).performClick();
        File pic = File.createTempFile("record", ".png");
        Files.write(pic.toPath(), new byte[] {1, 2, 3, 4});
        IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        ((EditText) form.findViewById(R.id.et_describe)).setText("鸟巢搭接横担");
        // The first label under labels holds the chosen bird's name, which callers compare with
        // the saved request and the details screen.
        return ((TextView) ((ViewGroup) form.findViewById(R.id.labels)).getChildAt(0)).getText().toString();
    }

    /** The list's add opens the form. */
    static <T extends Activity> T openForm(Activity list, Class<T> type) {
        // The form is built from the very intent the add button started for result.
        list.findViewById(R.id.title_bar_right_btn).performClick();
        IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        return Robolectric.buildActivity(type, add.intent).setup().get();
    }

    /** Save, confirm; the form closes with 620, which the list gets back. */
    static void submit(Activity list, Activity form) {
        // Save opens a confirm dialog, and only its positive button sends the record.
        form.findViewById(R.id.title_bar_right_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Each poll advances the main looper by 100 ms, so work delayed after the server's answer
        // runs until the form finishes.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return form.isFinishing();
        });
        assertEquals("新增成功", TSnackbar.getLastShownText().toString());
        assertEquals(620, shadowOf(form).getResultCode());
        // The form's own intent is passed back with 620 so the list takes it as the answer to its
        // add request.
        shadowOf(list).receiveResult(form.getIntent(), 620, null);
    }

    @Test
    public void filledFormIsSubmittedListedAndShownInDetails() throws Exception {
        FaultsActivity faults = Robolectric.buildActivity(FaultsActivity.class).setup().get();
        RecyclerView rows = faults.findViewById(R.id.recycler_view);
        // Three faults are listed before the new one is added.
        waitFor(() -> rows.getChildCount() == 3);
        AddFaultActivity form = openForm(faults, AddFaultActivity.class);
        // Row indexes are zero-based picker positions; the ids those rows hold are checked in the
        // same order in the request below.
        String bird = fill(form, new int[] {R.id.btn_province, R.id.btn_unit, R.id.btn_voltage, R.id.btn_line,
                R.id.btn_tower, R.id.btn_geographic, R.id.btn_arrange, R.id.btn_tower_type, R.id.btn_insulator_chain,
                R.id.btn_doublication, R.id.btn_fault_type, R.id.btn_harm_level},
                new int[] {0, 0, 0, 1, 2, 1, 0, 1, 2, 1, 3, 2}, R.id.btn_fault_birds);
        submit(faults, form);

        // the ids held in the fields' tags went to the server
        Map<String, String> s = server.lastRequest("app/faults/save");
        // Chained ids grow by one digit per level: province row 0 is 1, unit 11, voltage 111, line
        // row 1 gives 1112 and tower row 2 gives 11123; the other fields' ids are their row plus
        // one, so fault type row 3 gives 4 and harm level row 2 gives 3.
        assertEquals("1 11 111 1112 11123 2 1 2 3 2 4 3", String.join(" ", s.get("provinceId"), s.get("unitId"),
                s.get("voltage"), s.get("lineId"), s.get("towerId"), s.get("geographic"), s.get("arrange"),
                s.get("towerType"), s.get("insulatorChain"), s.get("doublication"), s.get("faultType"), s.get("harmLevel")));

        // The reloaded list grows to four rows with the new fault first.
        waitFor(() -> rows.getChildCount() == 4);
        assertEquals("500kV岳麓Ⅱ线", RecordsTest.title(rows, 0));
        rows.getChildAt(0).performClick();
        FaultDetailsActivity details = RecordsTest.next(faults, FaultDetailsActivity.class);
        RecyclerView fields = details.findViewById(R.id.recycler_view);
        // The details list has 16 rows; rows 10 to 12 are harm level, the bird from fill and the
        // description typed there.
        waitFor(() -> fields.getChildCount() == 16);
        assertEquals("鸟害等级: 危急鸟啄类故障", row(fields, 10));
        assertEquals("涉害鸟类: " + bird, row(fields, 11));
        assertEquals("故障描述: 鸟巢搭接横担", row(fields, 12));
        // One picture was attached, so the counter reads 1/1.
        assertEquals("1/1", RecordsTest.text(details, R.id.tv_pic_number));
    }

    @Test
    public void chainAsksWithTheChosenIdAndMissingFieldIsRefused() {
        // Built without a list, so no field is chosen yet.
        AddFaultActivity form = Robolectric.buildActivity(AddFaultActivity.class).setup().get();
        TextView unit = form.findViewById(R.id.btn_unit);
        // Tapping unit before province shows the province hint and opens no dialog.
        unit.performClick();
        assertEquals(form.getString(R.string.province_hint), TSnackbar.getLastShownText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        pick(form, R.id.btn_province, 1);
        pick(form, R.id.btn_unit, 0);
        // Province row 1 has id 2, which is sent as parentId when its units are asked for.
        assertEquals("2", server.lastRequest("app/grid/units").get("parentId"));
        assertEquals("武汉供电公司", unit.getText().toString());
        // another province clears the unit, and its units are asked anew
        pick(form, R.id.btn_province, 0);
        assertEquals("", unit.getText().toString());
        pick(form, R.id.btn_unit, 1);
        // Province row 0 has id 1, and its units are fetched with that parentId, so row 1 now
        // shows a unit of the other province.
        assertEquals("1", server.lastRequest("app/grid/units").get("parentId"));
        assertEquals("岳阳供电公司", unit.getText().toString());

        // With voltage still empty, save shows the voltage hint, opens no confirm dialog and sends
        // no save request.
        form.findViewById(R.id.title_bar_right_btn).performClick();
        assertEquals(form.getString(R.string.voltage_hint), TSnackbar.getLastShownText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(server.lastRequest("app/faults/save"));
    }

    @Test
    public void filledDangerFormIsSubmittedAndListed() throws Exception {
        DangersActivity dangers = Robolectric.buildActivity(DangersActivity.class).setup().get();
        RecyclerView rows = dangers.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 3);
        AddDangerActivity form = openForm(dangers, AddDangerActivity.class);
        // a unit picked under another province goes with its list
        pick(form, R.id.btn_province, 0);
        // fill then picks province row 1 and unit row 0 again, and the saved unit 21 shows the
        // unit list was reloaded under the new province.
        pick(form, R.id.btn_unit, 0);
        String bird = fill(form, DANGER_FIELDS, new int[] {1, 0, 0, 0, 0, 4, 2, 0, 3}, R.id.btn_danger_birds);

        // Once the fields are filled the form shows a location whose latitude is 30.554, within
        // 1e-9.
        assertEquals(30.554, RecordsTest.locationShown(form).latitude, 1e-9);
        submit(dangers, form);
        Map<String, String> s = server.lastRequest("app/dangers/save");
        // Danger ids follow the same chain, 2, 21, 211, 2111, 21111; danger type row 3 gives 4,
        // and dangerbirds carries the bird's name from fill rather than an id.
        assertEquals("2 21 211 2111 21111 4 " + bird, String.join(" ", s.get("province"), s.get("unit"),
                s.get("voltage"), s.get("line"), s.get("tower"), s.get("dangertype"), s.get("dangerbirds")));
        waitFor(() -> rows.getChildCount() == 4);
        assertEquals("110kV东湖线 #001", RecordsTest.title(rows, 0));
        rows.getChildAt(0).performClick();
        RecyclerView fields = RecordsTest.next(dangers, DangerDetailsActivity.class).findViewById(R.id.recycler_view);
        // The danger details have 13 rows, with the danger type at row 7.
        waitFor(() -> fields.getChildCount() == 13);
        assertEquals("隐患类型: 鸟啄类", row(fields, 7));
    }

    @Test
    public void searchedBirdCanBeRemovedThenItIsMissingAndBackWithInputAsksFirst() {
        AddDangerActivity form = Robolectric.buildActivity(AddDangerActivity.class).setup().get();
        // Row 0 of every picker fills all the picker fields, so only the birds and description
        // remain to test.
        for (int i = 0; i < DANGER_FIELDS.length; i++) pick(form, DANGER_FIELDS[i], 0);
        pick(form, R.id.btn_danger_birds, 0);
        EditText search = ShadowDialog.getLatestDialog().findViewById(R.id.action_search);
        View none = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_no_data);
        // A name with no match shows the no-data view; a matching name hides it again and lists
        // one bird.
        search.setText("渡渡鸟");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        search.setText("白鹭");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView birds = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        waitFor(() -> birds.getChildCount() == 1);
        assertEquals(View.GONE, none.getVisibility());
        birds.getChildAt(0).performClick();
        ViewGroup labels = form.findViewById(R.id.labels);
        // Two bird labels follow the row-0 pick and the searched pick; tapping a label removes it,
        // so tapping index 1 and then 0 empties the row.
        assertEquals("白鹭 喜鹊", ((TextView) labels.getChildAt(0)).getText() + " " + ((TextView) labels.getChildAt(1)).getText());
        labels.getChildAt(1).performClick();
        labels.getChildAt(0).performClick();
        assertEquals(0, labels.getChildCount());

        ((EditText) form.findViewById(R.id.et_describe)).setText("鸟巢");
        // With a description but no bird, save shows the birds hint and opens no confirm dialog.
        form.findViewById(R.id.title_bar_right_btn).performClick();
        assertEquals(form.getString(R.string.danger_birds_hint), TSnackbar.getLastShownText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Back with input shows the no-save prompt; the form closes only after its positive
        // button.
        form.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.dialog_message_no_save), shadowOf(ask).getMessage().toString());
        assertFalse(form.isFinishing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(form::isFinishing);
    }
}
