/*
 * Drives the account screens of MainActivity under Robolectric against the test server: the login
 * popup on the Mine tab, registration, password change and the recognition count on the Mine page.
 * openMine builds MainActivity and selects Mine, which leaves the login popup as the application's
 * latest PopupWindow, and popup() fetches whichever one is latest. Screens that main launches are
 * read from its shadow's next started intent by startedFromMain and built from that same intent.
 * Server answers arrive asynchronously, so checks on their effects go through waitFor with a
 * condition rather than a direct assert.
 */
package cn.jallarix.android.fnds.views;

import static cn.jallarix.android.fnds.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.ServerTestCase;
import cn.jallarix.android.fnds.TestSupport;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.models.DiscernModel;
import cn.jallarix.android.fnds.views.activities.ForgetPassActivity;
import cn.jallarix.android.fnds.views.activities.MainActivity;
import cn.jallarix.android.fnds.views.activities.RegisterActivity;

import com.trycatch.mysnackbar.TSnackbar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

/** J2 log in / out, J3 register, J4 change password, J5 Mine statistics, from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTestCase {
    /**
     * Set by openMine; startedFromMain reads main's next started intent, so openMine must run
     * before it.
     */
    private MainActivity main;
    private BottomNavigationView nav;

    /**
     * Builds and sets up a fresh MainActivity each time, then switches the bottom bar to Mine,
     * which is where a logged-out run finds the login popup showing.
     */
    private void openMine() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        nav = main.findViewById(R.id.bottomNavigationView);
        nav.setSelectedItemId(R.id.navigation_mine);
    }

    /**
     * Returns the latest popup the shadow application recorded, so after quitting it gives the
     * login popup shown again rather than the first one.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * The cast means a wrong id or a view that is not a TextView fails with an exception rather
     * than an assertion message.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Only types and taps; any server answer comes later, so callers wait on its effect.
     */
    private static void logIn(PopupWindow p, String account, String password) {
        ((TextView) p.getContentView().findViewById(R.id.account_et)).setText(account);
        ((TextView) p.getContentView().findViewById(R.id.password_et)).setText(password);
        p.getContentView().findViewById(R.id.login).performClick();
    }

    private static void fill(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /**
     * String.valueOf turns a missing snackbar text into "null", so the comparison inside the wait
     * never throws.
     */
    private static void submitShows(Activity a, String message) {
        a.findViewById(R.id.submit).performClick();
        waitFor(() -> message.equals(String.valueOf(TSnackbar.getLastShownText())));
    }

    /**
     * getNextStartedActivity consumes the intent, so each call checks the next launch in order;
     * building from that intent passes on any extras it carries.
     */
    private Activity startedFromMain(Class<?> type) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPasswordThenOpensTabsAndQuitReopensLogin() {
        openMine();
        PopupWindow p = popup();
        assertTrue(p.isShowing());
        View content = p.getContentView();

        // The empty account is reported before the password is looked at, and the loading view
        // staying GONE shows neither empty case went to the server.
        logIn(p, "", "");
        assertEquals(APP.optString(R.string.err_account_is_null), text(content, R.id.err_prompt));
        logIn(p, "admin", "");
        assertEquals(APP.optString(R.string.err_password_is_null), text(content, R.id.err_prompt));
        assertEquals(View.GONE, content.findViewById(R.id.loading).getVisibility());

        logIn(p, "admin", "wrong");
        // This refusal comes from the server's answer, so the prompt text is waited for instead of
        // asserted at once.
        waitFor(() -> "账号或密码错误".equals(text(content, R.id.err_prompt)));
        assertFalse(APP.isLogin());

        // The popup closing is the sign of a successful login with the server's admin credentials.
        logIn(p, "admin", "123456");
        waitFor(() -> !p.isShowing());
        assertTrue(APP.isLogin());
        assertEquals("admin", text(main.getWindow().getDecorView(), R.id.user_name));
        assertEquals(View.GONE, main.findViewById(R.id.unlogin_panel).getVisibility());

        // Home, Discern and Study select pager pages 0, 1 and 2 in that order.
        ViewPager pager = main.findViewById(R.id.topViewPager);
        nav.setSelectedItemId(R.id.navigation_home);
        assertEquals(0, pager.getCurrentItem());
        nav.setSelectedItemId(R.id.navigation_discern);
        assertEquals(1, pager.getCurrentItem());
        nav.setSelectedItemId(R.id.navigation_study);
        assertEquals(2, pager.getCurrentItem());

        nav.setSelectedItemId(R.id.navigation_mine);
        // Quitting logs out, shows the login popup again, shows the unlogged panel and empties the
        // user name.
        main.findViewById(R.id.quit).performClick();
        assertFalse(APP.isLogin());
        assertTrue(popup().isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.unlogin_panel).getVisibility());
        assertEquals("", text(main.getWindow().getDecorView(), R.id.user_name));
    }

    @Test
    public void registerRefusesEmptyFieldsAndTakenAccountThenNewAccountLogsIn() {
        openMine();
        PopupWindow p = popup();
        // Register is tapped in the popup, yet the new screen is started from main, which is where
        // startedFromMain looks.
        p.getContentView().findViewById(R.id.register).performClick();
        Activity reg = startedFromMain(RegisterActivity.class);

        // Empty fields are refused in form order, account, password, mobile, and only with all
        // three filled does the server answer that admin is already taken.
        submitShows(reg, APP.optString(R.string.err_account_is_null));
        fill(reg, R.id.account_et, "admin");
        submitShows(reg, APP.optString(R.string.err_password_is_null));
        fill(reg, R.id.password_et, "secret1");
        submitShows(reg, APP.optString(R.string.err_mobile_is_null));
        fill(reg, R.id.mobile_et, "13900000001");
        submitShows(reg, "该账号已存在");

        // Changing only the account to an unused name lets the same password and mobile register.
        fill(reg, R.id.account_et, "observer");
        submitShows(reg, "注册成功");

        // The login popup stays open behind the register screen, so the new account logs in
        // through it.
        logIn(p, "observer", "secret1");
        waitFor(() -> !p.isShowing());
        assertEquals("observer", text(main.getWindow().getDecorView(), R.id.user_name));

        // a refusal that answers after the screen is gone is dropped
        reg.findViewById(R.id.submit).performClick();
        TestSupport.answerAfterDetach(reg, "该账号已存在");
    }

    @Test
    public void changePasswordRefusesEmptyAndWrongOldThenOnlyTheNewOneLogsIn() {
        // Logs in before MainActivity is built, so the Mine page can reach the change-password
        // entry.
        TestSupport.logIn();
        openMine();
        main.findViewById(R.id.my_updatepassword).performClick();
        Activity change = startedFromMain(ForgetPassActivity.class);

        // The old password is checked first: with only the new one filled the old-password hint
        // shows; with the old filled and the new emptied the new-password hint shows.
        fill(change, R.id.password_et, "654321");
        submitShows(change, APP.optString(R.string.error_oldpassword_is_null));
        fill(change, R.id.password_old, "123456");
        fill(change, R.id.password_et, "");
        submitShows(change, APP.optString(R.string.error_newpassword_is_null));
        fill(change, R.id.password_et, "654321");
        // A wrong old password reaches the server and is refused; the correct one then changes
        // admin's password to 654321.
        fill(change, R.id.password_old, "bad");
        submitShows(change, "原密码错误");
        fill(change, R.id.password_old, "123456");
        submitShows(change, "修改成功");

        // After quitting, the old password is refused and only 654321 closes the popup, so the
        // change took effect on the server.
        main.findViewById(R.id.quit).performClick();
        PopupWindow p = popup();
        View content = p.getContentView();
        logIn(p, "admin", "123456");
        waitFor(() -> "账号或密码错误".equals(text(content, R.id.err_prompt)));
        logIn(p, "admin", "654321");
        waitFor(() -> !p.isShowing());
    }

    @Test
    public void minePageShowsTheRecognitionCountTheServerHolds() throws Exception {
        TestSupport.logIn();
        // A record is saved through DiscernModel before the Mine page opens, and any failure
        // callback fails the test.
        AtomicBoolean saved = new AtomicBoolean();
        new DiscernModel().doUploadImageInfo("files/records/r1.png", 116.4, 39.9, "麻雀", new OnHttpCompleteListener() {
            @Override public void onSuccess(JSONObject response, int option) {
                saved.set(true);
            }

            @Override public void onFailure(String msg, int option) {
                throw new AssertionError(msg);
            }
        });
        waitFor(saved::get);
        // The expected count is read from records.json after the save, so it covers the seeded
        // records plus this one whatever the seed holds.
        String count = String.valueOf(new JSONArray(Files.readString(server.dataDir().resolve("records.json"))).length());

        openMine();
        TextView birds = main.findViewById(R.id.birds_count);
        // The Mine page fills the count from the server asynchronously, so its text is waited for.
        waitFor(() -> count.equals(birds.getText().toString()));
    }
}
