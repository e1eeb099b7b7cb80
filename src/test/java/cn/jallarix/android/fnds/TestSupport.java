package cn.jallarix.android.fnds;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.beans.User;
import cn.jallarix.android.fnds.models.UserModel;
import cn.jallarix.android.fnds.server.StubServer;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the stub server on the port of server_path, and waiting for answers. */
public final class TestSupport {

    private TestSupport() { }

    /** A stub server with fresh seed data on the port that server_path names; logged out. */
    public static StubServer startServer() {
        APP.quitLogin();
        APP.getAppContext().getSharedPreferences("user", 0).edit().clear().commit();
        return StubServer.startFresh(Uri.parse(APP.optString(R.string.server_path)).getPort());
    }

    /** Runs the main looper until the condition holds (OkHttp answers land there), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Logs in as the seeded account through UserModel, as LoginPresenter does. */
    public static User logIn() {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        new UserModel().login("admin", "123456", new OnHttpCompleteListener() {
            @Override public void onSuccess(JSONObject response, int option) {
                answer.set(response);
            }

            @Override public void onFailure(String msg, int option) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> answer.get() != null);
        new User(answer.get().optJSONObject("result")).save();
        APP.changeLoginStatus();
        return User.readUser();
    }
}
