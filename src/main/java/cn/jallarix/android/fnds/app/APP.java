/*
 * Sets up process-wide state when the app starts and exposes it through static helpers. onCreate
 * stores the instance in mApp, turns on debug logging, registers default pull-to-refresh header
 * and footer factories, configures the image loader and starts the Baidu map SDK. Every static
 * helper reaches the Context through mApp, so none of them may be called before onCreate has run.
 * getRootPath builds the storage folder once and caches it, and the image loader keeps its disk
 * cache in that folder's cache subfolder. Login state is a single static flag held only in memory.
 */
package cn.jallarix.android.fnds.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.support.utils.LogUtils;
import cn.jallarix.android.support.widgets.refresh.SmartRefreshLayout;
import cn.jallarix.android.support.widgets.refresh.api.DefaultRefreshFooterCreater;
import cn.jallarix.android.support.widgets.refresh.api.DefaultRefreshHeaderCreater;
import cn.jallarix.android.support.widgets.refresh.api.RefreshFooter;
import cn.jallarix.android.support.widgets.refresh.api.RefreshHeader;
import cn.jallarix.android.support.widgets.refresh.api.RefreshLayout;
import cn.jallarix.android.support.widgets.refresh.constant.SpinnerStyle;
import cn.jallarix.android.support.widgets.refresh.footer.ClassicsFooter;
import cn.jallarix.android.support.widgets.refresh.header.ClassicsHeader;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;

/**
 * Base Application
 */
public class APP extends Application {

    /**
     * Set once in onCreate and null until then, so getAppContext throws a NullPointerException if
     * it is called earlier.
     */
    private static APP mApp;
    /**
     * Cached result of getRootPath; null or empty means the path has not been built yet.
     */
    private static String RootPath;
    /**
     * Starts false and is never persisted, so each new process begins logged out.
     */
    private static boolean isLogin;

    @Override public void onCreate() {
        super.onCreate();
        // Must come first, because initImageLoader calls getRootPath and optString, and both read
        // mApp.
        mApp = this;
        LogUtils.setDebug(true);

        // 初始化与配置一些开源框架
        initRefreshLayout();
        initImageLoader();
        SDKInitializer.initialize(getApplicationContext());
    }


    public static Context getAppContext() {
        return mApp.getApplicationContext();
    }

    /**
     * Get the resource string
     *
     * @param resId resource of string id
     */
    public static String optString(@StringRes int resId) {
        return getAppContext().getString(resId);
    }

    /**
     * Using for conjunction whole net address
     *
     * @param resId resource of net address end
     * @return whole net address
     */
    public static String getUrl(@StringRes int resId) {
        // Plain concatenation with no separator added: a server_path of "A/" and a resource of "b"
        // give "A/b", so the slash must be in one of the two strings.
        return optString(R.string.server_path) + optString(resId);
    }

    /**
     * Get the specialized SharedPreferences from the other name
     *
     * @param name specialized SharedPreferences other name
     */
    public static SharedPreferences getPreferences(@NonNull String name) {
        // MODE_PRIVATE limits the file to this app, and passing the same name again returns the
        // same preferences.
        return getAppContext().getSharedPreferences(name, MODE_PRIVATE);
    }

    public static String getRootPath() {
        // The path is built only on the first call, or again while it is still empty; later calls
        // return the cached value.
        if (TextUtils.isEmpty(RootPath)) {
            try {
                // Gives "<external storage>/<root_folder_name>/", which always ends in a slash so
                // callers can append file names directly.
                RootPath = Environment.getExternalStorageDirectory().getPath() + "/"
                        + optString(R.string.root_folder_name) + "/";
                // Creates the cache subfolder that initImageLoader uses for its disk cache.
                File file = new File(RootPath + "cache");
                if (!file.exists())
                    file.mkdirs();
            } catch (Exception e) {
                // Any exception in the block above falls back to this fixed path, which is then
                // cached and returned on every later call.
                RootPath = "mnt/cache/";
            }
        }
        return RootPath;
    }

    public static boolean isLogin() {
        return isLogin;
    }

    public static void changeLoginStatus() {
        // Only sets the flag to true, so calling it twice changes nothing; quitLogin is the one
        // way back to false.
        isLogin = true;
    }

    public static void quitLogin() {
        isLogin = false;
    }

    /**
     * Configuration Image loader
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_defaut_pic)
                .showImageForEmptyUri(R.drawable.ic_error_pic)
                .showImageOnFail(R.drawable.ic_error_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // 2 * 1024 * 1024 = 2,097,152 bytes (2 MB), used both to size the LRU memory cache and as
        // the configured memory cache size.
        int memoryCacheSize = 2 * 1024 * 1024;
        // A given disk cache overrides discCacheSize and discCacheFileCount, so it keeps the same
        // limits itself; it is unlimited only when its journal can't be made.
        File cacheDir = new File(getRootPath() + "cache");
        DiskCache discCache;
        try {
            // Limit of 50 * 1024 * 1024 = 52,428,800 bytes and at most 100 files, named by MD5 of
            // the image URI; the null argument means no reserve directory.
            discCache = new LruDiscCache(cacheDir, null, new Md5FileNameGenerator(), 50 * 1024 * 1024, 100);
        } catch (IOException e) {
            discCache = new UnlimitedDiscCache(cacheDir);
        }
        // denyCacheImageMultipleSizesInMemory keeps one decoded size per image URI in memory, and
        // LIFO starts the most recently queued load tasks first.
        ImageLoaderConfiguration configuration =
                new ImageLoaderConfiguration.Builder(getApplicationContext())
                        .denyCacheImageMultipleSizesInMemory()
                        .memoryCache(new LruMemoryCache(memoryCacheSize))
                        .memoryCacheSize(memoryCacheSize)
                        .discCacheSize(50 * 1024 * 1024)
                        .discCacheFileNameGenerator(new Md5FileNameGenerator())
                        .tasksProcessingOrder(QueueProcessingType.LIFO)
                        .discCacheFileCount(100)
                        .discCache(discCache)
                        .defaultDisplayImageOptions(options)
                        .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(configuration);
    }

    /**
     * Configuration SmartRefreshLayout
     */
    private void initRefreshLayout() {
        // Registers a static factory that SmartRefreshLayout calls to build its header; the
        // factory also sets the layout's primary colors as a side effect.
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @Override
            @NonNull
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.refresh, R.color.load);
                ClassicsHeader header = new ClassicsHeader(context);
                // FixedBehind keeps the header still behind the content while the content is
                // pulled; the last-refresh time line is hidden.
                header.setSpinnerStyle(SpinnerStyle.FixedBehind).setEnableLastTime(false)
                        .setTextSizeTitle(13).setDrawableProgressSize(16).setDrawableArrowSize(16);
                header.setArrowResource(R.drawable.ic_refresh_arrow);
                header.setProgressResource(R.drawable.ic_refresh_loading);
                return header;
            }
        });
        // The footer factory sets only the footer's own colors, from load and font, and leaves the
        // layout's colors as the header set them.
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
            @Override
            @NonNull
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                ClassicsFooter footer = new ClassicsFooter(context);
                footer.setPrimaryColorId(R.color.load).setAccentColorId(R.color.font).
                        setTextSizeTitle(14).setDrawableProgressSize(16);
                footer.setProgressResource(R.drawable.ic_loadmore_loading);
                return footer;
            }
        });
    }

}
