package cn.jallarix.android.fnds.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.support.widgets.refresh.SmartRefreshLayout;
import cn.jallarix.android.support.widgets.refresh.header.ClassicsHeader;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        layout.addView(new FrameLayout(activity));
        activity.setContentView(layout);
        boolean hasDefaultHeader = false;
        for (int i = 0; i < layout.getChildCount(); i++) {
            hasDefaultHeader |= layout.getChildAt(i) instanceof ClassicsHeader;
        }
        assertTrue(hasDefaultHeader);
    }
}
