/*
 * Drives a form for entering a new bird record: text fields, picker dialogs, two photo grids and
 * month radio groups. Taxonomy lists load lazily through the presenter. The order, family and
 * genus pickers cascade, and changing a higher level clears the levels below it. Each dialog is
 * created on its first tap, shows a loading state, asks mPresenter for data, and is filled in or
 * discarded by the matching on...Callback method. The save button runs checkInput, asks for
 * confirmation, then sends getInput's map to mPresenter.doSubmitBird. onSubmitBirdCallback reports
 * the result back to this screen.
 */
package cn.jallarix.android.fnds.views.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.app.Constants;
import cn.jallarix.android.fnds.app.utils.PicassoImageLoader;
import cn.jallarix.android.fnds.beans.User;
import cn.jallarix.android.fnds.contracts.AddBirdContracts;
import cn.jallarix.android.fnds.presenters.AddBirdPresenter;
import cn.jallarix.android.fnds.views.adapters.PictureAdapter;
import cn.jallarix.android.fnds.views.dialogs.ColorPickerDialog;
import cn.jallarix.android.fnds.views.dialogs.FeaturePickerDialog;
import cn.jallarix.android.fnds.views.dialogs.HabitusPickerDialog;
import cn.jallarix.android.fnds.views.dialogs.RadioDialog;
import cn.jallarix.android.support.base.BaseActivity;
import cn.jallarix.android.support.utils.LogUtils;
import cn.jallarix.android.support.utils.SoftInputUtils;
import cn.jallarix.android.support.utils.Utils;
import cn.jallarix.android.support.widgets.DialogFactory;

import com.lenvar.android.imagepicker.ImagePicker;
import com.lenvar.android.imagepicker.OnPickCompleteListener;
import com.lenvar.android.imagepicker.PickerConfig;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the view side of AddBirdContracts: mPresenter does the loading and submitting, and calls
 * back into the on...Callback methods here. Picker selections are stored on the views themselves,
 * with display text in the text and the value to submit in the view tag.
 */
public class AddBirdActivity extends BaseActivity<AddBirdPresenter> implements AddBirdContracts.IAddBirdView, View.OnClickListener, OnPickCompleteListener {

    /**
     * Values stored in chooseFlag to tell which photo grid receives images coming back from the
     * picker.
     */
    private final static int CHOOSE_BIRDS_PIC = 0;
    private final static int CHOOSE_GEOGRAPHICAL_PIC = 1;
    private View mProgressView;
    private EditText mChineseName, mEnglishName, mTrivialName;
    private TextView mOrder, mFamily, mGenus, mProtection, mColor, mSound, mHabitus, mFeature, mFaultType;
    private EditText mMeasures;
    private RecyclerView mPictureRecycler, mGeographicalRecycler;
    private PictureAdapter mPictureAdapter, mGeographicalAdapter;
    private EditText mScope, mPeculiarity, mRemarks;
    private RadioGroup mMoveStartMonth, mMoveEndMonth, mIsCommon;
    /**
     * Each of these dialogs is null until the first tap on its button. The taxonomy and fault-type
     * dialogs are set back to null when their data load returns nothing, so the next tap rebuilds
     * them and loads again.
     */
    private RadioDialog<RadioDialog.Radio> mProtectionRadio, mFamilyRadio, mOrderRadio, mFaultTypeRadio, mGenusRadio;
    private ColorPickerDialog mColorPicker;
    private HabitusPickerDialog mHabitusPicker;
    private FeaturePickerDialog mFeaturePicker;
    private View mSoundLayout;
    /**
     * Set by onClick just before openImagePicker. onPickComplete and onActivityResult read it
     * later to choose the target grid, so it must hold the right value before the picker opens.
     */
    private int chooseFlag;
    /**
     * Created on the first tap of the sound button and reused for later taps. It is released and
     * nulled when preparation fails and in onDestroy.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Binds every form view and the title bar buttons, and routes all button taps to onClick. The
     * two month radio groups get listeners that keep their tag in sync with the checked button.
     */
    @Override
    protected void findViews() {
        super.setActionLeftBtn(R.mipmap.ic_back, this);
        super.setActionRightText(R.string.save, this);
        super.setActionTitleText(R.string.add_bird);
        mProgressView = findViewById(R.id.progress);
        mChineseName = findViewById(R.id.et_chinese_name);
        mEnglishName = findViewById(R.id.et_english_name);
        mTrivialName = findViewById(R.id.et_trivial_name);
        //Bird's order(鸟目)
        mOrder = findViewById(R.id.btn_order);
        //Bird's family(科)
        mFamily = findViewById(R.id.btn_family);
        //Bird's genus(属)
        mGenus = findViewById(R.id.btn_genus);
        //protection level
        mProtection = findViewById(R.id.btn_protection);
        //Bird's general color
        mColor = findViewById(R.id.btn_color);

        //Bird's sound
        mSoundLayout = findViewById(R.id.layout_sound);
        // The sound button is looked up inside its layout. The layout's visibility is switched as
        // a whole in onGetBirdSoundCallback.
        mSound = mSoundLayout.findViewById(R.id.btn_sound);
        //Bird's habitus(体型)
        mHabitus = findViewById(R.id.btn_habitus);
        //Bird's feature(特征)
        mFeature = findViewById(R.id.btn_feature);
        //Bird's fault type(故障类型)
        mFaultType = findViewById(R.id.btn_fault_type);
        //bird's body measurement
        mMeasures = findViewById(R.id.et_measures);

        findViewById(R.id.btn_pic_choose).setOnClickListener(this);
        mPictureRecycler = findViewById(R.id.picture_recycler);
        mPictureRecycler.setHasFixedSize(true);//adapt item not change item size
        // Both photo grids show four images per row, so nine picked images fill three rows.
        mPictureRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        mPictureRecycler.setAdapter(mPictureAdapter = new PictureAdapter(this));

        mScope = findViewById(R.id.et_scope);
        mPeculiarity = findViewById(R.id.et_peculiarity);

        mMoveStartMonth = findViewById(R.id.rg_start_month);
        mMoveEndMonth = findViewById(R.id.rg_end_month);

        mIsCommon = findViewById(R.id.rg_is_common);

        findViewById(R.id.btn_geographical_pic_choose).setOnClickListener(this);
        mGeographicalRecycler = findViewById(R.id.geographical_picture_recycler);
        mGeographicalRecycler.setHasFixedSize(true);//adapt item not change item size
        mGeographicalRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        mGeographicalRecycler.setAdapter(mGeographicalAdapter = new PictureAdapter(this));

        mRemarks = findViewById(R.id.et_remarks);

        mOrder.setOnClickListener(this);
        mFamily.setOnClickListener(this);
        mGenus.setOnClickListener(this);
        mProtection.setOnClickListener(this);
        mColor.setOnClickListener(this);

        mSound.setOnClickListener(this);

        mHabitus.setOnClickListener(this);
        mFeature.setOnClickListener(this);
        mFaultType.setOnClickListener(this);

        // Copies the tag of the newly checked month button onto the group itself. checkInput and
        // getInput read the chosen month from mMoveStartMonth.getTag(), not from the button.
        mMoveStartMonth.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                mMoveStartMonth.setTag(group.findViewById(checkedId).getTag());
            }
        });

        mMoveEndMonth.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                mMoveEndMonth.setTag(group.findViewById(checkedId).getTag());
            }
        });

    }

    /**
     * Checks the form in a fixed order and stops at the first gap, so the user sees only one
     * warning at a time. For example, with both names filled but no order chosen,
     * notEmptyView(mOrder) shows the order hint and no later field is checked. The trivial name,
     * remarks and the is-common group are not required.
     */
    public boolean checkInput() {
        //check bird's name
        if (notEmptyView(mChineseName) && notEmptyView(mEnglishName)
                //check bird's order, family and genus
                && notEmptyView(mOrder) && notEmptyView(mFamily) && notEmptyView(mGenus)
                //check bird's protection level and color
                && notEmptyView(mProtection) && notEmptyView(mColor)
                //check bird's habitus and features
                && notEmptyView(mHabitus) && notEmptyView(mFeature) && notEmptyView(mFaultType) && notEmptyView(mMeasures)
                ) {
             // Photos are checked only after every text field has passed. The warnings for
             // peculiarity and scope come from notEmptyView itself, which is why that branch has
             // no else.
             if (mPictureAdapter.getItemCount() > 0){
                 //check bird's peculiarity and get scope
                 if (notEmptyView(mPeculiarity) && notEmptyView(mScope)){
                     //check bird's move time
                     if (mMoveStartMonth.getCheckedRadioButtonId() != View.NO_ID && mMoveStartMonth.getTag() != null){
                         // A month counts as chosen only when a radio button is checked and the
                         // listener from findViews has also copied its tag onto the group.
                         if (mMoveEndMonth.getCheckedRadioButtonId() != View.NO_ID && mMoveEndMonth.getTag() != null){
                             //check bird's geographical distribution
                             if (mGeographicalAdapter.getItemCount() > 0){
                                 return true;
                             } else {
                                 notifyMessage(APP.optString(R.string.no_upload_geographical_picture), Prompt.WARNING);
                             }
                         } else {
                             notifyMessage(APP.optString(R.string.move_end_month_hint), Prompt.WARNING);
                         }
                     } else {
                         notifyMessage(APP.optString(R.string.move_start_month_hint), Prompt.WARNING);
                     }
                 }
             } else {
                 notifyMessage(APP.optString(R.string.no_upload_bird_picture), Prompt.WARNING);
             }
        }
        // Reached after any failed check, and a warning has already been shown by then.
        return false;
    }

    /**
     * Returns false for null or zero-length text and shows the view's hint as the warning. Each
     * field's hint therefore doubles as its missing-input message.
     */
    public boolean notEmptyView(TextView view){
        boolean ok = true;
        if (TextUtils.isEmpty(view.getText())){
            ok = false;
            notifyMessage(view.getHint().toString(), Prompt.WARNING);
        }
        return ok;
    }

    /**
     * Same emptiness test as notEmptyView, but with no warning. onBackPressed uses it to decide
     * whether the form holds any input.
     */
    public boolean isEmptyView(TextView view){
        return TextUtils.isEmpty(view.getText());
    }

    /**
     * Builds the submit parameters. It relies on checkInput having passed first, because the
     * taxonomy, protection, fault-type and month values are read from view tags that the pickers
     * set. It returns null when no user is stored.
     */
    public HashMap<String, Object> getInput() {
        if (User.isNull()) {
            return null;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("chineseName", mChineseName.getText().toString());
        params.put("englishName", mEnglishName.getText().toString());
        // Optional fields are left out of the map entirely when empty, instead of being sent as
        // empty strings.
        if (!TextUtils.isEmpty(mTrivialName.getText())){
            params.put("trivialName", mTrivialName.getText().toString());
        }
        // Order, family, genus and protection send the tag value from the chosen radio, not the
        // text shown on the button.
        params.put("birdsHead", mOrder.getTag().toString());
        params.put("family", mFamily.getTag().toString());
        params.put("belong", mGenus.getTag().toString());
        params.put("protection", mProtection.getTag().toString());
        // Color, habitus and feature send their display text. For the feature, the tag set by the
        // feature picker is not used here.
        params.put("color", mColor.getText().toString());

        params.put("habitus", mHabitus.getText().toString());
        params.put("feature", mFeature.getText().toString());
        params.put("faultType", mFaultType.getTag().toString());
        params.put("measures", mMeasures.getText().toString());
        params.put("picList", mPictureAdapter.getImages());

        params.put("peculiarity", mPeculiarity.getText().toString());
        params.put("scope", mScope.getText().toString());
        // The end month is sent under the key moveLastMonth.
        params.put("moveStartMonth", mMoveStartMonth.getTag().toString());
        params.put("moveLastMonth", mMoveEndMonth.getTag().toString());
        // The "common" radio maps to 0. Any other checked radio, or none at all, maps to 1.
        params.put("isCommon", (mIsCommon.getCheckedRadioButtonId() == R.id.common) ? 0 : 1);
        params.put("geographicalPics", mGeographicalAdapter.getImages());

        if (!TextUtils.isEmpty(mRemarks.getText())){
            params.put("remarks", mRemarks.getText().toString());
        }
        // The submitting user is identified by the stored user's name under the key userId.
        params.put("userId", User.readUser().getName());
        return params;
    }

    /**
     * Routes all taps set up in findViews. The photo buttons set chooseFlag before opening the
     * picker, the title bar buttons go back or save, and each field button opens its dialog,
     * creating it on first use.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()){
            case R.id.btn_pic_choose:
                chooseFlag = CHOOSE_BIRDS_PIC;
                openImagePicker();
                break;
            case R.id.title_bar_left_btn:
                onBackPressed();
                break;
            case R.id.title_bar_right_btn:
                // The confirm dialog appears only after checkInput passes. getInput is called when
                // the user confirms, so it reads the form as it is at that moment.
                if (checkInput()){
                    DialogFactory.promptDialog(this, R.string.dialog_title, R.string.dialog_message_save, new DialogFactory.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick() {
                            mPresenter.doSubmitBird(getInput());
                        }
                    }).show();
                }
                break;
            case R.id.btn_order:
                // On the first tap the dialog is created empty and put into a loading state. It is
                // filled later by onGetBirdOrderCallback, which may also discard it when no data
                // comes back.
                if (mOrderRadio == null){
                    mOrderRadio = new RadioDialog<>(this);
                    mOrderRadio.setTitle(R.string.order_dialog_title);
                    mOrderRadio.setOnRadioSelectedListener(new RadioDialog.OnRadioSelectedListener<RadioDialog.Radio>() {
                        @Override
                        public void onRadioSelected(RadioDialog.Radio radio, int position) {
                            mOrder.setText(radio.getText());
                            mOrder.setTag(radio.getTag());

                            // Choosing a new order makes the family and genus lists invalid.
                            // Nulling their dialogs makes the next tap reload them for the new
                            // order, and clearing the tags makes checkInput demand new choices.
                            if (mFamilyRadio != null){
                                mFamilyRadio = null;
                            }
                            if (mGenusRadio != null){
                                mGenusRadio = null;
                            }
                            mFamily.setText(null);
                            mFamily.setTag(null);
                            mGenus.setText(null);
                            mGenus.setTag(null);
                        }
                    });
                    mOrderRadio.loading();
                    mPresenter.doGetBirdOrder();
                }
                mOrderRadio.show();
                break;
            case R.id.btn_family:
                // The family list depends on the chosen order's tag, so the dialog cannot open
                // until an order is picked.
                if (mOrder.getTag() != null){
                    if (mFamilyRadio == null){
                        mFamilyRadio = new RadioDialog<>(this);
                        mFamilyRadio.setTitle(R.string.family_dialog_title);
                        mFamilyRadio.setOnRadioSelectedListener(new RadioDialog.OnRadioSelectedListener<RadioDialog.Radio>() {
                            @Override
                            public void onRadioSelected(RadioDialog.Radio radio, int position) {
                                mFamily.setText(radio.getText());
                                mFamily.setTag(radio.getTag());
                                if (mGenusRadio != null){
                                    mGenusRadio = null;
                                }
                                mGenus.setText(null);
                                mGenus.setTag(null);
                            }
                        });
                        mFamilyRadio.loading();
                        // Loaded only when the dialog is created. Its list then stays in place
                        // until an order selection nulls the dialog.
                        mPresenter.doGetBirdFamily(mOrder.getTag().toString());
                    }
                    mFamilyRadio.show();
                }else {
                    notifyMessage(getString(R.string.order_hint), Prompt.WARNING);
                }
                break;
            case R.id.btn_genus:
                // Same rule one level down: the genus list is keyed by the chosen family's tag.
                if (mFamily.getTag() != null){
                    if (mGenusRadio == null){
                        mGenusRadio = new RadioDialog<>(this);
                        mGenusRadio.setTitle(R.string.genus_dialog_title);
                        mGenusRadio.setOnRadioSelectedListener(new RadioDialog.OnRadioSelectedListener<RadioDialog.Radio>() {
                            @Override
                            public void onRadioSelected(RadioDialog.Radio radio, int position) {
                                mGenus.setText(radio.getText());
                                mGenus.setTag(radio.getTag());
                            }
                        });
                        mGenusRadio.loading();
                        mPresenter.doGetBirdGenus(mFamily.getTag().toString());
                    }
                    mGenusRadio.show();
                }else {
                    notifyMessage(getString(R.string.family_hint), Prompt.WARNING);
                }
                break;
            case R.id.btn_protection:
                // Protection levels come from a local string array, so this dialog is filled at
                // once with no loading step.
                if (mProtectionRadio == null){
                    mProtectionRadio = new RadioDialog<>(this);
                    mProtectionRadio.setTitle(R.string.protection_dialog_title);
                    String[] array = getResources().getStringArray(R.array.protection);
                    List<RadioDialog.Radio> radioList = new ArrayList<>();
                    for (int i = 0; i < array.length; i++){
                        // Each entry's tag is its position plus one, except the last entry, which
                        // gets 0. With four entries the tags are "1", "2", "3" and "0".
                        radioList.add(new RadioDialog.Radio(array[i], String.valueOf(i == array.length - 1 ? 0 : i + 1)));
                    }
                    mProtectionRadio.setOnRadioSelectedListener(new RadioDialog.OnRadioSelectedListener<RadioDialog.Radio>() {
                        @Override
                        public void onRadioSelected(RadioDialog.Radio radio, int position) {
                            mProtection.setText(radio.getText());
                            mProtection.setTag(radio.getTag());
                        }
                    });
                    mProtectionRadio.bindData(radioList, null);
                }
                mProtectionRadio.show();
                break;
            case R.id.btn_color:
                if (mColorPicker == null){
                    mColorPicker =  new ColorPickerDialog(this);
                    mColorPicker.setTitle(R.string.color_dialog_title);
                    mColorPicker.setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {
                        @Override
                        public void onColorPicked(String color) {
                            mColor.setText(color);
                        }
                    });
                }
                mColorPicker.show();
                break;
            case R.id.btn_sound:
                // The tag holds the audio URL set by onGetBirdSoundCallback. Without it the tap
                // does nothing.
                if (mSound.getTag() == null){
                    break;
                }
                // The first tap starts async preparation and blocks further taps until onPrepared
                // starts playback. Later taps start playback again when it is not playing, and
                // restart it from the beginning when it is.
                if (mMediaPlayer == null){
                    mSound.setText(R.string.sound_buffer);
                    // Keeps the user from tapping again while the same player is still preparing.
                    mSound.setClickable(false);
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mSound.setText(null);
                            mSound.setClickable(true);
                            mp.start();
                        }
                    });
                    try {
                        mMediaPlayer.setDataSource(mSound.getTag().toString());
                        mMediaPlayer.prepareAsync();
                    }catch (IOException e){
                        // A failed data source resets the button and throws the player away, so
                        // the next tap tries again with a new player.
                        LogUtils.i(e.getMessage());
                        mSound.setText(null);
                        mSound.setClickable(true);
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                } else if (!mMediaPlayer.isPlaying()){
                    mMediaPlayer.start();
                } else {
                    // A tap during playback rewinds to the start and keeps playing.
                    mMediaPlayer.seekTo(0);
                }
               break;
           case R.id.btn_habitus:
               // The habitus picker is built once and kept. Each pick replaces the button text,
               // which is what getInput sends.
               if (mHabitusPicker == null) {
                   mHabitusPicker = new HabitusPickerDialog(this);
                   mHabitusPicker.setTitle(R.string.habitus_dialog_title);
                   mHabitusPicker.setOnHabituPickedListener(new HabitusPickerDialog.OnHabituPickedListener() {
                       @Override
                       public void onHabituPicked(String habitus) {
                           mHabitus.setText(habitus);
                       }
                   });
               }
               mHabitusPicker.show();
               break;
           case R.id.btn_feature:
               // The feature picker returns both a label and a tag. Both are stored on the button.
               if (mFeaturePicker == null) {
                   mFeaturePicker = new FeaturePickerDialog(this);
                   mFeaturePicker.setTitle(R.string.feature_dialog_title);
                   mFeaturePicker.setOnFeaturePickedListener(new FeaturePickerDialog.OnFeaturePickedListener() {
                       @Override
                       public void onFeaturePicked(String feature, String tag) {
                           mFeature.setText(feature);
                           mFeature.setTag(tag);
                       }
                   });
               }
               mFeaturePicker.show();
               break;
            case R.id.btn_fault_type:
                // Fault types are loaded through the presenter's generic pull-down request. The 5
                // passed here is the same category that onGetPullDownCallback matches.
                if (mFaultTypeRadio == null){
                    mFaultTypeRadio = new RadioDialog<>(this);
                    mFaultTypeRadio.setTitle(R.string.fault_type_dialog_title);
                    mFaultTypeRadio.setOnRadioSelectedListener(new RadioDialog.OnRadioSelectedListener<RadioDialog.Radio>() {
                        @Override
                        public void onRadioSelected(RadioDialog.Radio radio, int position) {
                            mFaultType.setText(radio.getText());
                            mFaultType.setTag(radio.getTag());
                        }
                    });
                    mFaultTypeRadio.loading();
                    mPresenter.doGetPullDown("故障类型", 5);
                }
                mFaultTypeRadio.show();
                break;
            case R.id.btn_geographical_pic_choose:
                // Geographical photos use the same picker as bird photos. Only chooseFlag differs,
                // and it sends the results to the second grid.
                chooseFlag = CHOOSE_GEOGRAPHICAL_PIC;
                openImagePicker();
                break;
        }
    }

    /**
     * Opens the image picker for the grid chosen by chooseFlag. Each opening allows at most nine
     * picks, and results arrive in onPickComplete or onActivityResult.
     */
    private void openImagePicker() {
        //check permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // On Android 6.0 and later, storage read permission must be granted at runtime. If it
            // is missing, this call only requests it, with request code 200, and returns without
            // opening the picker.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(AddBirdActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
                return;
            }
        }
        // Hides the keyboard so it does not stay over the picker screen.
        SoftInputUtils.hideSoftInputFromWindow(this);
        ImagePicker.open(AddBirdActivity.this, new PickerConfig
                .Builder(new PicassoImageLoader())
                .setMaxPick(9)
                .setStyleColor(ContextCompat.getColor(AddBirdActivity.this, R.color.white))
                .setTheme(PickerConfig.ImagePickerTheme.THEME_DRAK)
                .setOnPickCompleteListener(this).build());

    }

    /**
     * Adds picked images to the grid chosen by chooseFlag. Repeated picks add to what is already
     * there and do not replace it.
     */
    @Override
    public void onPickComplete(List<String> images) {
        // Any chooseFlag other than CHOOSE_BIRDS_PIC goes to the geographical grid.
        if (chooseFlag == CHOOSE_BIRDS_PIC) {
            mPictureAdapter.addAll(images);
        } else {
            mGeographicalAdapter.addAll(images);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the image picker read the activity result. When it yields a non-empty path, that
        // single image is added to the grid chosen by chooseFlag.
        String path = ImagePicker.onActivityResult(requestCode, resultCode, data);
        if (!TextUtils.isEmpty(path)) {
            if (chooseFlag == CHOOSE_BIRDS_PIC) {
                mPictureAdapter.add(path);
            } else {
                mGeographicalAdapter.add(path);
            }
        }
    }

    @Override
    public void setProgressVisibility(boolean visibility) {
        mProgressView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows each warning or success message in a snackbar on the root view, styled by the given
     * prompt type.
     */
    @Override
    public void notifyMessage(String message, Prompt prompt) {
        TSnackbar
                .make(getRootView(), message, -1, 0)
                .setPromptThemBackground(prompt)
                .show();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_bird;
    }


    /**
     * Fills the order dialog opened in onClick. With no dialog or an empty list, it closes the
     * dialog, warns, and nulls it so the next tap retries the load.
     */
    @Override
    public void onGetBirdOrderCallback(List<RadioDialog.Radio> orderRadioList) {
        if (mOrderRadio == null || !Utils.notEmpty(orderRadioList)){
            if (mOrderRadio != null){
                mOrderRadio.dismiss();
            }
            notifyMessage(getString(R.string.no_data), Prompt.WARNING);
            // Nulling the dialog is what makes the order button load again on its next tap.
            mOrderRadio = null;
            return;
        }
        mOrderRadio.bindData(orderRadioList, null);
    }

    @Override
    public void onGetBirdFamilyCallback(List<RadioDialog.Radio> familyRadioList) {
        if (mFamilyRadio == null || !Utils.notEmpty(familyRadioList)){
            if (mFamilyRadio != null){
                mFamilyRadio.dismiss();
            }
            notifyMessage(getString(R.string.no_data), Prompt.WARNING);
            mFamilyRadio = null;
            return;
        }
        mFamilyRadio.bindData(familyRadioList, null);
    }

    /**
     * Same pattern as the order and family callbacks, for the genus list requested with the family
     * tag.
     */
    @Override
    public void onGetBirdGenusCallback(List<RadioDialog.Radio> genusRadioList) {
        if (mGenusRadio == null || !Utils.notEmpty(genusRadioList)){
            if (mGenusRadio != null){
                mGenusRadio.dismiss();
            }
            notifyMessage(getString(R.string.no_data), Prompt.WARNING);
            mGenusRadio = null;
            return;
        }
        mGenusRadio.bindData(genusRadioList, null);
    }

    /**
     * Only category 5, the fault-type request from onClick, is handled. Results for any other
     * category are ignored.
     */
    @Override
    public void onGetPullDownCallback(List<RadioDialog.Radio> radioList, int category) {
        switch (category){
            // fault type
            case 5:
                // An empty result discards the fault-type dialog in the same way as the taxonomy
                // callbacks.
                if (mFaultTypeRadio == null || !Utils.notEmpty(radioList)){
                    if (mFaultTypeRadio != null){
                        mFaultTypeRadio.dismiss();
                    }
                    notifyMessage(getString(R.string.no_data), Prompt.WARNING);
                    mFaultTypeRadio = null;
                    return;
                }
                mFaultTypeRadio.bindData(radioList, null);
                break;
        }
    }

    /**
     * A non-empty URL shows the sound row and stores the URL as the button tag for playback. An
     * empty or null URL hides the row.
     */
    @Override
    public void onGetBirdSoundCallback(String url) {
        LogUtils.i(url);
        if (!TextUtils.isEmpty(url)){
            mSoundLayout.setVisibility(View.VISIBLE);
            mSound.setTag(url);
        }else {
            mSoundLayout.setVisibility(View.GONE);
        }
    }

    /**
     * On success, a message is shown and the delayed close below runs.
     */
    @Override
    public void onSubmitBirdCallback(boolean ok) {
        if (ok){
            notifyMessage("新增成功", Prompt.SUCCESS);
            // The result is delayed by one second so the success message stays visible before the
            // screen closes. FINISH_REFRESH is reported to the caller. A failed submit leaves the
            // form open.
            getRootView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AddBirdActivity.this.setResult(Constants.FINISH_REFRESH);
                    AddBirdActivity.this.finish();
                }
            }, 1000);
        }
    }

    /**
     * Leaves at once only when every listed field and both photo grids are empty. Otherwise it
     * asks before throwing the input away. The trivial name, remarks and month choices are not
     * part of this test.
     */
    @Override
    public void onBackPressed() {
        if (isEmptyView(mChineseName) && isEmptyView(mEnglishName)
                && isEmptyView(mOrder) && isEmptyView(mFamily) && isEmptyView(mGenus)
                && isEmptyView(mProtection) && isEmptyView(mColor)
                && isEmptyView(mHabitus) && isEmptyView(mFeature) && isEmptyView(mFaultType) && isEmptyView(mMeasures)
                && mPictureAdapter.getItemCount() == 0
                && isEmptyView(mPeculiarity) && isEmptyView(mScope)
                && mGeographicalAdapter.getItemCount() == 0
                ){
            super.onBackPressed();
        }else {
            // The confirm action calls the superclass method directly, so it does not run this
            // check again.
            DialogFactory.promptDialog(this, R.string.dialog_title, R.string.dialog_message_no_save, new DialogFactory.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick() {
                    AddBirdActivity.super.onBackPressed();
                }
            }).show();
        }
    }

    /**
     * Stops and releases any player created by the sound button.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
