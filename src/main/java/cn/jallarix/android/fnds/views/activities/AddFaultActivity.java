/*
 * Collects a bird-related fault report on a form and hands it to AddFaultPresenter for submission.
 * Clicking a selector opens a RadioDialog the first time it is needed: the dialog shows a loading
 * state, the presenter is asked for data, and the matching callback either binds the options or
 * dismisses the dialog and clears its field so the next click asks again. Province, unit, voltage,
 * line and tower form a chain in which each request uses the id chosen one step up, and a new
 * choice resets some of the steps below it. Saving runs checkInput, asks for confirmation, then
 * sends the map built by getInput.
 */
package cn.jallarix.android.fnds.views.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.app.Constants;
import cn.jallarix.android.fnds.app.utils.PicassoImageLoader;
import cn.jallarix.android.fnds.beans.User;
import cn.jallarix.android.fnds.contracts.AddFaultContracts;
import cn.jallarix.android.fnds.presenters.AddFaultPresenter;
import cn.jallarix.android.fnds.views.adapters.PictureAdapter;
import cn.jallarix.android.fnds.views.dialogs.BirdsPickerDialog;
import cn.jallarix.android.fnds.views.dialogs.RadioDialog;
import cn.jallarix.android.support.base.BaseActivity;
import cn.jallarix.android.support.utils.SoftInputUtils;
import cn.jallarix.android.support.utils.Utils;
import cn.jallarix.android.support.widgets.DialogFactory;

import com.baidu.mapapi.model.LatLng;
import com.donkingliang.labels.LabelsView;
import com.lenvar.android.imagepicker.ImagePicker;
import com.lenvar.android.imagepicker.OnPickCompleteListener;
import com.lenvar.android.imagepicker.PickerConfig;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each selector TextView keeps the visible name in its text and the id sent to the server in its
 * tag; every selection listener sets both together, because checkInput only looks at text while
 * getInput reads tags.
 */
public class AddFaultActivity extends BaseActivity<AddFaultPresenter>
        implements AddFaultContracts.IAddFaultView, View.OnClickListener, OnPickCompleteListener {
    private TextView mProvince, mUnit, mVoltage, mLine, mTower, mGeographic, mArrange, mTowerType;
    private TextView mInsulatorChain, mDoublication, mFaultType, mHarmLevel;
    private View mProgressView;

    private TextView mLocation;
    /**
     * Shows one chip per entry in mLabels; the chips are rebuilt from that list whenever the bird
     * picker changes it.
     */
    private LabelsView mLabelView;
    private EditText mDescribe;
    private EditText mRemarks;

    private RecyclerView mPictureRecycler;
    private PictureAdapter mPictureAdapter;

    // 鸟种对话框
    private BirdsPickerDialog mBirdsPicker;
    // 单选对话框
    private RadioDialog<RadioDialog.Radio> mProvinceRadio, mUnitRadio, mVoltageRadio, mLineRadio,
            mGeographicRadio, mArrangeRadio, mTowerTypeRadio, mInsulatorChainRadio,
            mDoublicationRadio, mFaultTypeRadio, mHarmLevelRadio;
    // 单选对话框
    private RadioDialog<AddDangerActivity.TowerRadio> mTowerRadio;
    /**
     * Chosen birds with the newest first, since picker checks insert at index 0. The picker
     * listener, chip clicks, checkInput, getInput and onBackPressed all read or change this one
     * list.
     */
    private List<AddDangerActivity.Labels> mLabels;

    @Override
    protected void findViews() {
        // The title bar buttons are registered with this activity, so their taps arrive in onClick
        // as title_bar_left_btn and title_bar_right_btn.
        super.setActionLeftBtn(R.mipmap.ic_back, this);
        super.setActionRightText(R.string.save, this);
        super.setActionTitleText(R.string.add_fault);
        // 加载中
        mProgressView = findViewById(R.id.progress);
        // 下拉项
        mProvince = findViewById(R.id.btn_province);
        mUnit = findViewById(R.id.btn_unit);
        mVoltage = findViewById(R.id.btn_voltage);
        mLine = findViewById(R.id.btn_line);
        mTower = findViewById(R.id.btn_tower);
        // mLocation is not a selector: its tag holds the LatLng of the chosen tower and is used
        // only to open the map page.
        mLocation = findViewById(R.id.btn_location);
        mGeographic = findViewById(R.id.btn_geographic);
        mArrange = findViewById(R.id.btn_arrange);
        mTowerType = findViewById(R.id.btn_tower_type);
        mInsulatorChain = findViewById(R.id.btn_insulator_chain);
        mDoublication = findViewById(R.id.btn_doublication);
        mFaultType = findViewById(R.id.btn_fault_type);
        mHarmLevel = findViewById(R.id.btn_harm_level);
        // 鸟种
        findViewById(R.id.btn_fault_birds).setOnClickListener(this);
        mLabels = new ArrayList<>();
        mLabelView = findViewById(R.id.labels);
        // Tapping a chip removes the chip, its list entry and the matching check in the picker, if
        // the picker exists. This keeps all three in step, so reopening the picker never shows a
        // bird that is no longer listed.
        mLabelView.setOnLabelClickListener(
                (label, data, position) -> {
                    if (data instanceof AddDangerActivity.Labels) {
                        mLabelView.removeView(label);
                        String id = ((AddDangerActivity.Labels) data).getTag();
                        removeLabelById(id);
                        if (mBirdsPicker != null) mBirdsPicker.setUnchecked(id);
                    }
                });
        // 描述、图片和备注
        mDescribe = findViewById(R.id.et_describe);
        findViewById(R.id.btn_pic_choose).setOnClickListener(this);
        mPictureRecycler = findViewById(R.id.picture_recycler);
        // Four columns per row; setHasFixedSize tells the RecyclerView that item changes won't
        // alter its own size, so it can skip some layout passes.
        mPictureRecycler.setHasFixedSize(true);
        mPictureRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        mPictureRecycler.setAdapter(mPictureAdapter = new PictureAdapter(this));
        mRemarks = findViewById(R.id.et_remarks);
        // 点击事件监听
        mProvince.setOnClickListener(this);
        mUnit.setOnClickListener(this);
        mVoltage.setOnClickListener(this);
        mLine.setOnClickListener(this);
        mTower.setOnClickListener(this);
        mLocation.setOnClickListener(this);
        mGeographic.setOnClickListener(this);
        mArrange.setOnClickListener(this);
        mTowerType.setOnClickListener(this);
        mInsulatorChain.setOnClickListener(this);
        mDoublication.setOnClickListener(this);
        mFaultType.setOnClickListener(this);
        mHarmLevel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dialog selectors follow one pattern: build the dialog lazily, call loading(), ask the
        // presenter, then show. Because the dialog is shown before data arrives, the user sees the
        // loading state until the callback binds or dismisses it.
        switch (v.getId()) {
            case R.id.title_bar_left_btn:
                onBackPressed();
                break;
            case R.id.title_bar_right_btn:
                // Validation runs before the confirmation dialog, and getInput runs only inside
                // the confirm lambda, so the map is built from the form as it stands when the user
                // confirms.
                if (checkInput()) {
                    DialogFactory.promptDialog(this, R.string.dialog_title,
                            R.string.dialog_message_save,
                            () -> mPresenter.doSubmitFault(getInput()))
                            .show();
                }
                break;
            case R.id.btn_province:
                if (mProvinceRadio == null) {
                    mProvinceRadio = new RadioDialog<>(this);
                    mProvinceRadio.setTitle(R.string.province_dialog_title);
                    // A new province makes the chosen unit invalid, so the unit is cleared and
                    // mUnitRadio is set to null. The next unit click then builds a fresh dialog
                    // and requests units for the new province id, instead of reusing the old list.
                    mProvinceRadio.setOnRadioSelectedListener((data, position) -> {
                        mProvince.setText(data.getText());
                        mProvince.setTag(data.getTag());
                        mUnit.setText(null);
                        mUnit.setTag(null);
                        mUnitRadio = null;
                    });
                    mProvinceRadio.loading();
                    mPresenter.doGetProvinces();
                }
                mProvinceRadio.show();
                break;
            case R.id.btn_unit:
                // Units depend on the province id in the tag. Without one, a warning shows the
                // province hint and no dialog or request is made.
                if (mProvince.getTag() != null) {
                    if (mUnitRadio == null) {
                        mUnitRadio = new RadioDialog<>(this);
                        mUnitRadio.setTitle(R.string.unit_dialog_title);
                        // Changing the unit clears voltage and line and drops their dialogs,
                        // because both lists are fetched using ids from further up the chain.
                        mUnitRadio.setOnRadioSelectedListener((data, position) -> {
                            mUnit.setText(data.getText());
                            mUnit.setTag(data.getTag());
                            mVoltage.setText(null);
                            mVoltage.setTag(null);
                            mVoltageRadio = null;
                            mLine.setText(null);
                            mLine.setTag(null);
                            mLineRadio = null;
                        });
                        mUnitRadio.loading();
                        mPresenter.doGetUnits(mProvince.getTag().toString());
                    }
                    mUnitRadio.show();
                } else {
                    notifyMessage(getString(R.string.province_hint), Prompt.WARNING);
                }
                break;
            case R.id.btn_voltage:
                if (mUnit.getTag() != null) {
                    if (mVoltageRadio == null) {
                        mVoltageRadio = new RadioDialog<>(this);
                        mVoltageRadio.setTitle(R.string.voltage_dialog_title);
                        mVoltageRadio.setOnRadioSelectedListener((data, position) -> {
                            mVoltage.setText(data.getText());
                            mVoltage.setTag(data.getTag());
                            mLine.setText(null);
                            mLine.setTag(null);
                            mLineRadio = null;
                        });
                        mVoltageRadio.loading();
                        mPresenter.doGetVoltages(mUnit.getTag().toString());
                    }
                    mVoltageRadio.show();
                } else {
                    notifyMessage(getString(R.string.unit_hint), Prompt.WARNING);
                }
                break;
            case R.id.btn_line:
                if (mVoltage.getTag() != null) {
                    if (mLineRadio == null) {
                        mLineRadio = new RadioDialog<>(this);
                        mLineRadio.setTitle(R.string.line_dialog_title);
                        // A new line makes the tower and its coordinates invalid, so the tower
                        // text, the tower tag, the location tag and the tower dialog are all
                        // cleared.
                        mLineRadio.setOnRadioSelectedListener((data, position) -> {
                            mLine.setText(data.getText());
                            mLine.setTag(data.getTag());
                            mTower.setText(null);
                            mTower.setTag(null);
                            mLocation.setTag(null);
                            mTowerRadio = null;
                        });
                        mLineRadio.loading();
                        mPresenter.doGetLines(mVoltage.getTag().toString());
                    }
                    mLineRadio.show();
                } else {
                    notifyMessage(getString(R.string.voltage_hint), Prompt.WARNING);
                }
                break;
            case R.id.btn_tower:
                if (mLine.getTag() != null) {
                    if (mTowerRadio == null) {
                        mTowerRadio = new RadioDialog<>(this);
                        mTowerRadio.setTitle(R.string.tower_dialog_title);
                        // TowerRadio carries coordinates as well as a name and id. They are stored
                        // as a LatLng in the location tag, and that tag is what enables the
                        // location button.
                        mTowerRadio.setOnRadioSelectedListener((data, position) -> {
                            mTower.setText(data.getText());
                            mTower.setTag(data.getTag());
                            LatLng latLng = new LatLng(data.getLat(), data.getLng());
                            mLocation.setTag(latLng);
                        });
                        mTowerRadio.loading();
                        mPresenter.doGetTowers(mLine.getTag().toString());
                    }
                    mTowerRadio.show();
                } else {
                    notifyMessage(getString(R.string.line_hint), Prompt.WARNING);
                }
                break;
            case R.id.btn_location:
                // The location page opens only after a tower has been picked and its LatLng
                // stored; otherwise the tap does nothing. The LatLng goes into the intent under
                // "parcelable_key".
                if (mLocation.getTag() != null && mLocation.getTag() instanceof LatLng) {
                    Intent intent = new Intent(this, LocationActivity.class);
                    intent.putExtra("parcelable_key", (LatLng) mLocation.getTag());
                    startActivity(intent);
                }
                break;
            case R.id.btn_geographic:
                if (mGeographicRadio == null) {
                    mGeographicRadio = new RadioDialog<>(this);
                    mGeographicRadio.setTitle(R.string.geographic_dialog_title);
                    mGeographicRadio.setOnRadioSelectedListener((data, position) -> {
                        mGeographic.setText(data.getText());
                        mGeographic.setTag(data.getTag());
                    });
                    mGeographicRadio.loading();
                    // The second argument is a type code that onGetPullDownCallback uses to route
                    // the result: 0 goes to this dialog, and codes 1 to 6 go to the selectors
                    // below in the same order. A code passed here must match its case in that
                    // switch.
                    mPresenter.doGetPullDown("地理特征", 0);
                }
                mGeographicRadio.show();
                break;
            case R.id.btn_arrange:
                if (mArrangeRadio == null) {
                    mArrangeRadio = new RadioDialog<>(this);
                    mArrangeRadio.setTitle(R.string.arrange_dialog_title);
                    mArrangeRadio.setOnRadioSelectedListener((data, position) -> {
                        mArrange.setText(data.getText());
                        mArrange.setTag(data.getTag());
                    });
                    mArrangeRadio.loading();
                    mPresenter.doGetPullDown("导线排列", 1);
                }
                mArrangeRadio.show();
                break;
            case R.id.btn_tower_type:
                if (mTowerTypeRadio == null) {
                    mTowerTypeRadio = new RadioDialog<>(this);
                    mTowerTypeRadio.setTitle(R.string.tower_type_dialog_title);
                    mTowerTypeRadio.setOnRadioSelectedListener((data, position) -> {
                        mTowerType.setText(data.getText());
                        mTowerType.setTag(data.getTag());
                    });
                    mTowerTypeRadio.loading();
                    mPresenter.doGetPullDown("杆塔类型", 2);
                }
                mTowerTypeRadio.show();
                break;
            case R.id.btn_insulator_chain:
                if (mInsulatorChainRadio == null) {
                    mInsulatorChainRadio = new RadioDialog<>(this);
                    mInsulatorChainRadio.setTitle(R.string.insulator_chain_dialog_title);
                    mInsulatorChainRadio.setOnRadioSelectedListener((data, position) -> {
                        mInsulatorChain.setText(data.getText());
                        mInsulatorChain.setTag(data.getTag());
                    });
                    mInsulatorChainRadio.loading();
                    mPresenter.doGetPullDown("绝缘子串", 3);
                }
                mInsulatorChainRadio.show();
                break;
            case R.id.btn_doublication:
                if (mDoublicationRadio == null) {
                    mDoublicationRadio = new RadioDialog<>(this);
                    mDoublicationRadio.setTitle(R.string.doublication_dialog_title);
                    mDoublicationRadio.setOnRadioSelectedListener((data, position) -> {
                        mDoublication.setText(data.getText());
                        mDoublication.setTag(data.getTag());
                    });
                    mDoublicationRadio.loading();
                    mPresenter.doGetPullDown("重合状况", 4);
                }
                mDoublicationRadio.show();
                break;
            case R.id.btn_fault_type:
                if (mFaultTypeRadio == null) {
                    mFaultTypeRadio = new RadioDialog<>(this);
                    mFaultTypeRadio.setTitle(R.string.fault_type_dialog_title);
                    mFaultTypeRadio.setOnRadioSelectedListener((data, position) -> {
                        mFaultType.setText(data.getText());
                        mFaultType.setTag(data.getTag());
                    });
                    mFaultTypeRadio.loading();
                    mPresenter.doGetPullDown("故障类型", 5);
                }
                mFaultTypeRadio.show();
                break;
            case R.id.btn_harm_level:
                if (mHarmLevelRadio == null) {
                    mHarmLevelRadio = new RadioDialog<>(this);
                    mHarmLevelRadio.setTitle(R.string.harm_level_dialog_title);
                    mHarmLevelRadio.setOnRadioSelectedListener((data, position) -> {
                        mHarmLevel.setText(data.getText());
                        mHarmLevel.setTag(data.getTag());
                    });
                    mHarmLevelRadio.loading();
                    mPresenter.doGetPullDown("鸟害等级", 6);
                }
                mHarmLevelRadio.show();
                break;
            case R.id.btn_fault_birds:
                // The bird picker is created once and kept. Refresh and load-more requests carry
                // the search key typed in the dialog, and results return through the
                // onRefresh/onLoadMore callbacks and the no-result and hide-loading callbacks near
                // the end of the class.
                if (mBirdsPicker == null) {
                    mBirdsPicker = new BirdsPickerDialog(this);
                    mBirdsPicker.setOnRefreshLoadMoreListener(
                            new BirdsPickerDialog.OnDialogRefreshLoadMoreListener() {
                                @Override
                                public void onRefresh(String key) {
                                    mPresenter.doRefreshDialogBirds(key);
                                }

                                @Override
                                public void onLoadMore(String key) {
                                    mPresenter.doLoadMoreDialogBirds(key);
                                }
                            });
                    // Checking a bird puts it at the front of mLabels, and unchecking removes it
                    // by id. The chip view is then rebuilt from the whole list, with each chip
                    // showing the label's text. Example: checking A and then B gives chips B, A.
                    mBirdsPicker.setOnItemCheckedListener((id, name, isChecked) -> {
                        if (isChecked) mLabels.add(0, new AddDangerActivity.Labels(name, id));
                        else removeLabelById(id);
                        mLabelView.setLabels(mLabels, (label, position, data) -> data.getText());
                    });
                }
                mBirdsPicker.show();
                break;
            case R.id.btn_pic_choose:
                openImagePicker();
                break;
        }
    }

    /**
     * Removes only the first entry whose tag equals id, then stops. This is enough because each
     * picker check adds one entry per id, and an id that is not found leaves the list unchanged.
     */
    private void removeLabelById(String id) {
        for (int i = 0; i < mLabels.size(); i++) {
            if (mLabels.get(i).getTag().equals(id)) {
                mLabels.remove(i);
                break;
            }
        }
    }

    /**
     * On Android 6.0 and later, a missing storage permission triggers a request with code 200, and
     * this call returns without opening the picker. Below that version, the permission granted at
     * install time is assumed.
     */
    private void openImagePicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
                return;
            }
        }
        // The keyboard is hidden first so it doesn't stay over the picker screen that opens on top
        // of this one.
        SoftInputUtils.hideSoftInputFromWindow(this);
        ImagePicker.open(this,
                new PickerConfig.Builder(new PicassoImageLoader())
                        .setMaxPick(9)
                        .setStyleColor(ContextCompat.getColor(this, R.color.white))
                        .setTheme(PickerConfig.ImagePickerTheme.THEME_DRAK)
                        .setOnPickCompleteListener(this)
                        .build());
    }

    @Override
    public void onPickComplete(List<String> pathList) {
        mPictureAdapter.addAll(pathList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ImagePicker turns this activity result into a single image path. The path is added only
        // when it is non-empty, so results that don't come from the picker leave the grid
        // unchanged.
        String imagePath = ImagePicker.onActivityResult(requestCode, resultCode, data);
        if (!TextUtils.isEmpty(imagePath)) mPictureAdapter.add(imagePath);

    }

    @Override
    public void setProgressVisibility(boolean visibility) {
        // GONE, rather than INVISIBLE, also frees the space the progress view takes in the layout
        // while it is hidden.
        mProgressView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void notifyMessage(String msg, Prompt prompt) {
        // Shows a short message that slides down from the top of the root view, styled by the
        // prompt kind: warning for validation, success after saving.
        TSnackbar.make(getRootView(), msg, TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                .setPromptThemBackground(prompt)
                .show();
    }

    @Override
    public void onGetProvinceCallback(List<RadioDialog.Radio> radios) {
        // A null or empty list dismisses the dialog, warns that there is no data and nulls the
        // field, so the next province click rebuilds the dialog and repeats the request. The null
        // check also covers a reply arriving after the dialog was already cleared. The callbacks
        // below follow the same rule.
        if (mProvinceRadio != null && Utils.notEmpty(radios)) {
            mProvinceRadio.bindData(radios, null);
        } else {
            if (mProvinceRadio != null) mProvinceRadio.dismiss();
            notifyMessage(getString(R.string.no_data), Prompt.WARNING);
            mProvinceRadio = null;
        }
    }

    @Override
    public void onGetUnitCallback(List<RadioDialog.Radio> radios) {
        if (mUnitRadio != null && Utils.notEmpty(radios)) {
            mUnitRadio.bindData(radios, null);
        } else {
            if (mUnitRadio != null) mUnitRadio.dismiss();
            notifyMessage(getString(R.string.no_data), Prompt.WARNING);
            mUnitRadio = null;
        }
    }

    @Override
    public void onGetVoltageCallback(List<RadioDialog.Radio> radios) {
        if (mVoltageRadio != null && Utils.notEmpty(radios)) {
            mVoltageRadio.bindData(radios, null);
        } else {
            if (mVoltageRadio != null) mVoltageRadio.dismiss();
            notifyMessage(getString(R.string.no_data), Prompt.WARNING);
            mVoltageRadio = null;
        }
    }

    @Override
    public void onGetLineCallback(List<RadioDialog.Radio> radios) {
        // A line reply arriving after a new voltage was chosen still finds mLineRadio null if it
        // was reset in between; it then only shows the no-data warning.
        if (mLineRadio != null && Utils.notEmpty(radios)) {
            mLineRadio.bindData(radios, null);
        } else {
            if (mLineRadio != null) mLineRadio.dismiss();
            notifyMessage(getString(R.string.no_data), Prompt.WARNING);
            mLineRadio = null;
        }
    }

    @Override
    public void onGetTowerCallback(List<AddDangerActivity.TowerRadio> radios) {
        // Binds TowerRadio items, which carry the coordinates the tower listener needs to set the
        // location tag.
        if (mTowerRadio != null && Utils.notEmpty(radios)) {
            mTowerRadio.bindData(radios, null);
        } else {
            if (mTowerRadio != null) mTowerRadio.dismiss();
            notifyMessage(getString(R.string.no_data), Prompt.WARNING);
            mTowerRadio = null;
        }
    }

    @Override
    public void onGetPullDownCallback(List<RadioDialog.Radio> radios, int type) {
        // Routes a dropdown reply to its dialog by the type code sent in onClick: 0 geographic, 1
        // arrange, 2 tower type, 3 insulator chain, 4 doublication, 5 fault type, 6 harm level. A
        // code outside 0 to 6 is ignored.
        switch (type) {
            case 0:
                if (mGeographicRadio != null && Utils.notEmpty(radios)) {
                    mGeographicRadio.bindData(radios, null);
                } else {
                    if (mGeographicRadio != null) mGeographicRadio.dismiss();
                    notifyMessage(getString(R.string.no_data), Prompt.WARNING);
                    mGeographicRadio = null;
                }
                break;
            case 1:
                if (mArrangeRadio != null && Utils.notEmpty(radios)) {
                    mArrangeRadio.bindData(radios, null);
                } else {
                    if (mArrangeRadio != null) mArrangeRadio.dismiss();
                    notifyMessage(getString(R.string.no_data), Prompt.WARNING);
                    mArrangeRadio = null;
                }
                break;
            case 2:
                if (mTowerTypeRadio != null && Utils.notEmpty(radios)) {
                    mTowerTypeRadio.bindData(radios, null);
                } else {
                    if (mTowerTypeRadio != null) mTowerTypeRadio.dismiss();
                    notifyMessage(getString(R.string.no_data), Prompt.WARNING);
                    mTowerTypeRadio = null;
                }
                break;
            case 3:
                if (mInsulatorChainRadio != null && Utils.notEmpty(radios)) {
                    mInsulatorChainRadio.bindData(radios, null);
                } else {
                    if (mInsulatorChainRadio != null) mInsulatorChainRadio.dismiss();
                    notifyMessage(getString(R.string.no_data), Prompt.WARNING);
                    mInsulatorChainRadio = null;
                }
                break;
            case 4:
                if (mDoublicationRadio != null && Utils.notEmpty(radios)) {
                    mDoublicationRadio.bindData(radios, null);
                } else {
                    if (mDoublicationRadio != null) mDoublicationRadio.dismiss();
                    notifyMessage(getString(R.string.no_data), Prompt.WARNING);
                    mDoublicationRadio = null;
                }
                break;
            case 5:
                if (mFaultTypeRadio != null && Utils.notEmpty(radios)) {
                    mFaultTypeRadio.bindData(radios, null);
                } else {
                    if (mFaultTypeRadio != null) mFaultTypeRadio.dismiss();
                    notifyMessage(getString(R.string.no_data), Prompt.WARNING);
                    mFaultTypeRadio = null;
                }
                break;
            case 6:
                if (mHarmLevelRadio != null && Utils.notEmpty(radios)) {
                    mHarmLevelRadio.bindData(radios, null);
                } else {
                    if (mHarmLevelRadio != null) mHarmLevelRadio.dismiss();
                    notifyMessage(getString(R.string.no_data), Prompt.WARNING);
                    mHarmLevelRadio = null;
                }
                break;
        }
    }

    @Override
    public void noDialogRefreshResult() {
        // These bird picker callbacks are guarded because the picker exists only after the birds
        // button has been tapped once.
        if (mBirdsPicker != null) mBirdsPicker.noRefreshResult();
    }

    @Override
    public void noDialogLoadMoreResult() {
        if (mBirdsPicker != null) mBirdsPicker.noLoadMoreResult();
    }

    @Override
    public void hideDialogRefreshLoading() {
        if (mBirdsPicker != null) mBirdsPicker.hideRefreshLoading();
    }

    @Override
    public void hideDialogLoadMoreLoading() {
        if (mBirdsPicker != null) mBirdsPicker.hideLoadMoreLoading();
    }

    @Override
    public void onRefreshDialogBirdsCallback(List<HashMap<String, String>> birds) {
        // A refresh replaces the picker's list with this page of results, while load-more below
        // adds a page to it. Both pass the raw maps straight to the dialog.
        if (mBirdsPicker != null) mBirdsPicker.setRefresh(birds);
    }

    @Override
    public void onLoadMoreDialogBirdsCallback(List<HashMap<String, String>> birds) {
        if (mBirdsPicker != null) mBirdsPicker.setLoadMore(birds);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, because && stops
     * evaluating once a check fails. Order: the twelve selectors, at least one bird, a
     * description, at least one picture. Only the first problem is reported, and remarks are
     * optional. Example: if unit and description are both empty, only the unit hint appears.
     */
    public boolean checkInput() {
        if (notEmptyView(mProvince) && notEmptyView(mUnit) && notEmptyView(mVoltage)
                && notEmptyView(mLine) && notEmptyView(mTower) && notEmptyView(mGeographic)
                && notEmptyView(mArrange) && notEmptyView(mTowerType)
                && notEmptyView(mInsulatorChain) && notEmptyView(mDoublication)
                && notEmptyView(mFaultType) && notEmptyView(mHarmLevel)) {
            if (mLabels.size() > 0) {
                // notEmptyView shows its own warning for the description, so this branch needs no
                // else.
                if (notEmptyView(mDescribe)) {
                    if (mPictureAdapter.getItemCount() > 0) {
                        return true;
                    } else {
                        notifyMessage(APP.optString(R.string.no_upload_fault_picture), Prompt.WARNING);
                    }
                }
            } else {
                notifyMessage(APP.optString(R.string.danger_birds_hint), Prompt.WARNING);
            }
        }
        return false;
    }

    /**
     * Uses the view's hint text as the warning message, so every view passed here must have a hint
     * set in the layout, or getHint().toString() would fail.
     */
    public boolean notEmptyView(TextView view) {
        if (TextUtils.isEmpty(view.getText())) {
            notifyMessage(view.getHint().toString(), Prompt.WARNING);
            return false;
        }
        return true;
    }

    /**
     * Checks emptiness without showing a message; used by onBackPressed to decide whether the form
     * holds anything.
     */
    public boolean isEmptyView(TextView view) {
        return TextUtils.isEmpty(view.getText());
    }

    /**
     * Builds the submission map: ids come from selector tags, free text from the edit fields,
     * images from the adapter, and the user id from the stored user's name. It reads tags without
     * null checks and so relies on checkInput having passed. It returns null when User.isNull()
     * reports no stored user.
     */
    public HashMap<String, Object> getInput() {
        if (User.isNull()) return null;
        HashMap<String, Object> input = new HashMap<>();
        input.put("provinceId", mProvince.getTag().toString());
        input.put("arrange", mArrange.getTag().toString());
        input.put("describe", mDescribe.getText().toString());
        input.put("doublication", mDoublication.getTag().toString());
        // Each bird name is written after a leading comma, and the first comma is deleted
        // afterwards. Example: birds B, A give ",B,A" and then "B,A". An empty list leaves the
        // builder empty, and deleteCharAt is skipped, giving "".
        StringBuilder builder = new StringBuilder();
        for (AddDangerActivity.Labels label : mLabels) {
            builder.append(",");
            builder.append(label.getText());
        }
        if (builder.length() > 0) builder.deleteCharAt(0);
        input.put("faultBirds", builder.toString());
        input.put("faultType", mFaultType.getTag().toString());
        input.put("geographic", mGeographic.getTag().toString());
        input.put("harmLevel", mHarmLevel.getTag().toString());
        input.put("insulatorChain", mInsulatorChain.getTag().toString());
        input.put("lineId", mLine.getTag().toString());
        // The images entry holds whatever getImages returns, not a string, which is why the map
        // values are typed as Object.
        input.put("images", mPictureAdapter.getImages());
        input.put("remarks", mRemarks.getText().toString());
        input.put("towerId", mTower.getTag().toString());
        input.put("towerType", mTowerType.getTag().toString());
        input.put("unitId", mUnit.getTag().toString());
        // userId is filled from the stored user's name, not from any field on this form.
        input.put("userId", User.readUser().getName());
        input.put("voltage", mVoltage.getTag().toString());
        return input;
    }

    @Override
    public void onSubmitFaultCallback(boolean isOk) {
        // When isOk is false, nothing happens here and the page stays open with the form
        // unchanged, so the user can save again.
        if (isOk) {
            notifyMessage("新增成功", Prompt.SUCCESS);
            // The 1000 ms delay lets the success snackbar show before the page closes. FINISH_REFRESH
            // is passed back to the caller.
            getRootView().postDelayed(() -> {
                setResult(Constants.FINISH_REFRESH);
                finish();
            }, 1000);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_fault;
    }

    @Override
    public void onBackPressed() {
        // The page closes at once only when every selector is empty, no bird is chosen, the
        // description is empty and no picture is added; remarks are not considered. In any other
        // case a confirmation dialog appears first.
        if (isEmptyView(mProvince) && isEmptyView(mUnit) && isEmptyView(mVoltage)
                && isEmptyView(mLine) && isEmptyView(mTower) && isEmptyView(mGeographic)
                && isEmptyView(mArrange) && isEmptyView(mTowerType)
                && isEmptyView(mInsulatorChain) && isEmptyView(mDoublication)
                && isEmptyView(mFaultType) && isEmptyView(mHarmLevel)
                && mLabels.size() == 0 && isEmptyView(mDescribe) && mPictureAdapter.getItemCount() == 0) {
            super.onBackPressed();
        } else {
            // The dialog uses super::onBackPressed so that confirming runs the base behaviour
            // instead of this override, which would show the dialog again.
            DialogFactory.promptDialog(this, R.string.dialog_title, R.string.dialog_message_no_save,
                    super::onBackPressed)
                    .show();
        }
    }
}
