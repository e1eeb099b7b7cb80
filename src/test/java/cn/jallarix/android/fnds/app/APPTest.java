/*
 * Checks what APP.onCreate sets up: the root path, the image loader, the default refresh header
 * and the size limit of the image disk cache. The second test restarts the loader by hand because
 * ImageLoader is one instance per process, and an earlier test may already have set it up.
 */
package cn.jallarix.android.fnds.app;

import static cn.jallarix.android.fnds.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.support.widgets.refresh.SmartRefreshLayout;
import cn.jallarix.android.support.widgets.refresh.header.ClassicsHeader;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

/** The application as Robolectric starts it from the manifest has run APP.onCreate. */
@RunWith(RobolectricTestRunner.class)
public class APPTest {

    @Test
    public void onCreateSetsUpRootPathImageLoaderAndRefreshDefaults() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof APP);
        assertTrue(APP.getRootPath().endsWith(APP.optString(R.string.root_folder_name) + "/"));
        assertTrue(ImageLoader.getInstance().isInited());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartRefreshLayout layout = new SmartRefreshLayout(activity);
        // A content child is added so the layout has something to wrap; the loop then passes if
        // any child, in any slot, is a ClassicsHeader.
        layout.addView(new FrameLayout(activity));
        activity.setContentView(layout);
        boolean hasDefaultHeader = false;
        for (int i = 0; i < layout.getChildCount(); i++) {
            hasDefaultHeader |= layout.getChildAt(i) instanceof ClassicsHeader;
        }
        assertTrue(hasDefaultHeader);
    }

    @Test
    public void imageDiskCacheKeepsToAHundredFiles() throws Exception {
        ImageLoader.getInstance().destroy(); // set up by an earlier test's APP in this JVM
        // Calling onCreate again runs the app's loader setup against the freshly destroyed
        // instance.
        RuntimeEnvironment.getApplication().onCreate();
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        assertTrue(cache.getDirectory().getPath().endsWith("cache"));
        // 120 saves exceed the limit by 20, so the wait below passes only after the extra entries
        // have been removed.
        for (int i = 0; i < 120; i++) {
            cache.save("http://127.0.0.1/p" + i + ".png", new ByteArrayInputStream(new byte[]{1}), null);
        }
        // the cache's entries (files "<key>.0"; the app's own files share the folder) are cut to 100
        waitFor(() -> cache.getDirectory().list((dir, name) -> name.endsWith(".0")).length == 100);
    }
}
