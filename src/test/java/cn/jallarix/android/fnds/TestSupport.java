package cn.jallarix.android.fnds;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.beans.User;
import cn.jallarix.android.fnds.models.UserModel;
import cn.jallarix.android.fnds.server.StubServer;
import cn.jallarix.android.support.base.mvp.BasePresenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the stub server on the port of server_path, and waiting for answers. */
public final class TestSupport {

    private TestSupport() { }

    /**
     * A stub server with fresh seed data on the port that server_path names; logged out. Waits
     * while another test run on this machine holds the port.
     */
    public static StubServer startServer() {
        APP.quitLogin();
        long deadline = System.nanoTime() + 300_000_000_000L;
        while (true) {
            try {
                return StubServer.startFresh(Uri.parse(APP.optString(R.string.server_path)).getPort());
            } catch (UncheckedIOException e) {
                if (System.nanoTime() > deadline) throw e;
                pause(500);
            }
        }
    }

    /** Runs the main looper until the condition holds (OkHttp answers land there), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            pause(10);
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Runs the main looper one task at a time until the condition holds, at most 10 s. */
    public static void stepUntil(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            if (looper.isIdle()) pause(10); else looper.runOneTask();
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /**
     * Detaches the screen's presenter, as the screen's onDestroy does, then runs the main looper
     * until an answer holding this text has reached it (ResponseHandler logs each answer first).
     */
    public static void answerAfterDetach(Object screen, String part) {
        ((BasePresenter<?>) ReflectionHelpers.getField(screen, "mPresenter")).onDettach();
        ShadowLog.clear();
        waitFor(() -> ShadowLog.getLogsForTag("LogUtils").stream().anyMatch(line -> line.msg.contains(part)));
    }

    /** The server's recognition records. */
    public static JSONArray records(StubServer server) throws Exception {
        return new JSONArray(new String(Files.readAllBytes(server.dataDir().resolve("records.json")), "UTF-8"));
    }

    /** Waits until the server holds one record more than seeded, and returns that record. */
    public static JSONObject newRecord(StubServer server, int seeded) throws Exception {
        waitFor(() -> {
            try {
                return records(server).length() == seeded + 1;
            } catch (Exception e) {
                return false; // the file is being written
            }
        });
        return records(server).getJSONObject(seeded);
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Grants fine location and makes this the last known GPS location, which LocationClient reads. */
    public static void giveLastKnownFix(double latitude, double longitude, float accuracy) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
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
