/*
 * Lets the user start recognition either from a single picked image, after the read-storage
 * permission is granted on Android M and later, or from an audio recorder screen. A chosen image
 * path can arrive by two routes, the picker's onPickComplete callback or onActivityResult, and
 * both send it to DiscernClipActivity under the "string_key" extra.
 */
package cn.jallarix.android.fnds.views.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.utils.PicassoImageLoader;
import cn.jallarix.android.fnds.views.activities.AudioRecoderActivity;
import cn.jallarix.android.fnds.views.activities.DiscernClipActivity;
import cn.jallarix.android.fnds.views.popups.LoginPopupWindow;
import cn.jallarix.android.support.base.BaseFragment;
import cn.jallarix.android.support.utils.LogUtils;
import cn.jallarix.android.support.utils.Utils;

import com.lenvar.android.imagepicker.ImagePicker;
import com.lenvar.android.imagepicker.OnPickCompleteListener;
import com.lenvar.android.imagepicker.PickerConfig;

import java.util.List;

public class Main_DiscernFragment extends BaseFragment implements View.OnClickListener,
        OnPickCompleteListener {
    private LoginPopupWindow mLoginView;

    public static Main_DiscernFragment newInstance() {
        return new Main_DiscernFragment();
    }

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so it
     * must stay; newInstance is the intended way to create one in code.
     */
    @Deprecated
    public Main_DiscernFragment() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_discern;
    }


    @Override
    protected void findViews() {
        findViewById(R.id.item_pic_discern).setOnClickListener(this);
        findViewById(R.id.item_audio_discern).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tappable item set up in findViews maps to one case here; any other view id falls
        // through to default and does nothing.
        switch (v.getId()) {
            default:
                break;
            case R.id.item_pic_discern:
                openImagePicker();
                break;
            case R.id.item_audio_discern:
                startActivity(new Intent(getActivity(), AudioRecoderActivity.class));
                break;
        }
    }

    private void openAudioPicker() {
    }

    private void openImagePicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the permission is missing, the request goes out with code 200 and the method
            // returns without opening the picker.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission
                    .READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        200);
                return;
            }
        }
        // The picker is limited to one image and reports back to this fragment through
        // onPickComplete.
        PickerConfig config = new PickerConfig.Builder(new PicassoImageLoader())
                .setMaxPick(1)
                .setStyleColor(ContextCompat.getColor(getActivity(), R.color.white))
                .setTheme(PickerConfig.ImagePickerTheme.THEME_DRAK)
                .setOnPickCompleteListener(this)
                .build();

        // The host activity must be an AppCompatActivity, or this cast throws ClassCastException.
        ImagePicker.open((AppCompatActivity) getActivity(), config);
    }

    @Override
    public void onPickComplete(List<String> paths) {
        // Only when Utils.notEmpty accepts the list is anything forwarded; because at most one
        // image can be picked, the first path is the whole result.
        if (Utils.notEmpty(paths)) {
            Intent intent = new Intent(getActivity(), DiscernClipActivity.class);
            intent.putExtra("string_key", paths.get(0));
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is offered to ImagePicker; TextUtils.isEmpty treats both a null
        // and an empty path as nothing to forward.
        String path = ImagePicker.onActivityResult(requestCode, resultCode, data);
        LogUtils.e(path);
        if (!TextUtils.isEmpty(path)) {
            Intent intent = new Intent(getActivity(), DiscernClipActivity.class);
            intent.putExtra("string_key", path);
            startActivity(intent);
        }
    }

}
