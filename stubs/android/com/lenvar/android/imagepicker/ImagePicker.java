// Stand-in for the image picker library's ImagePicker: open() adds a headless Fragment to the
// activity, which starts the system picker (ACTION_GET_CONTENT for images, several when the config
// allows more than one). Its result comes back to that Fragment, which turns each picked Uri into a
// file path (a file Uri's path, else a copy of its stream in the cache folder) and hands at most
// maxPick paths to the config's listener on the main thread. onActivityResult(...) does the same
// for a result started with exactly REQUEST_CODE by the app itself and returns the first path; for
// any other result (the fragment's results reach the activity with a changed request code) it
// returns null.
package com.lenvar.android.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class ImagePicker {
    /** The request code of the picker intent (in the low 16 bits, as fragments need). */
    public static final int REQUEST_CODE = 0x1E3;
    static final String FRAGMENT_TAG = "com.lenvar.android.imagepicker.PickerFragment";

    private static Context sAppContext;

    private ImagePicker() {
    }

    public static void open(FragmentActivity activity, PickerConfig config) {
        sAppContext = activity.getApplicationContext();
        FragmentManager fm = activity.getSupportFragmentManager();
        PickerFragment fragment = (PickerFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PickerFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        fragment.pick(config);
    }

    public static String onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || sAppContext == null) return null;
        List<String> paths = resolve(sAppContext, resultCode, data, 1);
        return paths.isEmpty() ? null : paths.get(0);
    }

    /** The file paths of the Uris in a picker result (empty when cancelled). */
    static List<String> resolve(Context context, int resultCode, Intent data, int max) {
        List<String> paths = new ArrayList<>();
        if (resultCode != Activity.RESULT_OK || data == null) return paths;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
            }
        }
        if (uris.isEmpty() && data.getData() != null) uris.add(data.getData());
        for (Uri uri : uris) {
            if (paths.size() >= max) break;
            String path = pathOf(context, uri);
            if (path != null) paths.add(path);
        }
        return paths;
    }

    private static String pathOf(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            File dir = new File(context.getCacheDir(), "picked");
            dir.mkdirs();
            File file = File.createTempFile("pick_", ".jpg", dir);
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    /** The headless fragment that starts the picker and receives its result. */
    public static class PickerFragment extends Fragment {
        private PickerConfig mConfig;

        void pick(PickerConfig config) {
            mConfig = config;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (config.getMaxPick() > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, REQUEST_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (mConfig == null) return; // a fragment recreated since it opened the picker
            PickerConfig config = mConfig;
            mConfig = null;
            List<String> paths = resolve(getContext(), resultCode, data, config.getMaxPick());
            if (!paths.isEmpty()) config.getOnPickCompleteListener().onPickComplete(paths);
        }
    }
}
