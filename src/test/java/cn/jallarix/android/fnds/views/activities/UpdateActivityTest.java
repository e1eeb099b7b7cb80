/*
 * Runs UpdateActivity against the inherited server. In the first test a newer version is found and
 * offered, its download runs to the end, the install check refuses the package, and a failed
 * download offers the button again. In the second test the server is restarted with one non-update
 * version, so only a no-update prompt shows and no button. The new-update panel is hidden during a
 * download and shown again when the download ends, so each wait on its visibility marks the end of
 * one attempt, whether it worked or failed.
 */
package cn.jallarix.android.fnds.views.activities;

import static cn.jallarix.android.fnds.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.ServerTestCase;
import cn.jallarix.android.fnds.TestSupport;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.server.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J20: the update check, the download, and the install check (package name and signatures). */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest extends ServerTestCase {
    /**
     * A fresh directory for the second test's server data, removed after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void newerVersionIsDownloadedAndAMismatchedPackageIsNotInstalled() {
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        View panel = activity.findViewById(R.id.new_update_panel);
        TextView button = activity.findViewById(R.id.update_btn);
        // The version check is asynchronous, so nothing is read until the panel appears.
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("v1.1", ((TextView) activity.findViewById(R.id.new_version_name)).getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(activity.getString(R.string.text_download_update), button.getText().toString());

        button.performClick();
        // The panel hides on the click itself, before any download data arrives.
        assertEquals(View.GONE, panel.getVisibility());
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        // the whole package came down, then failed the check: deleted, not installed, offered again
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.update_progress)).getProgress());
        assertFalse(new File(APP.getRootPath() + "update", activity.getString(R.string.app_name) + "_v1.1.apk").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The button text is back to the download label, ready for another try.
        assertEquals(activity.getString(R.string.text_download_update), button.getText().toString());

        // a failed download offers the button again
        server.stop();
        button.performClick();
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
    }

    @Test
    public void noNewerVersionSaysSoAndOffersNoDownload() throws Exception {
        // The port is kept so that the new server listens where the app already sends its
        // requests.
        int port = server.port();
        server.stop();
        Files.writeString(tmp.getRoot().toPath().resolve("users.json"), "[]"); // data present: no seed copy
        // The only version listed is 1.0 with isUpdate 0, so the check has nothing to offer.
        Files.writeString(tmp.getRoot().toPath().resolve("versions.json"),
                "[{\"versionName\":\"1.0\",\"isUpdate\":0,\"file\":\"files/update/none.apk\"}]");
        // Restarted on the same port, it now serves data from the temporary folder instead of the
        // default set.
        server = StubServer.start(port, tmp.getRoot().toPath());
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        TextView prompt = activity.findViewById(R.id.new_version_prompt);
        // The wait compares the prompt's text rather than a visibility, because the text is what
        // tells the no-update outcome apart.
        waitFor(() -> activity.getString(R.string.text_no_update_prompt).equals(prompt.getText().toString()));
        assertEquals(View.GONE, activity.findViewById(R.id.update_btn).getVisibility());
    }
}
