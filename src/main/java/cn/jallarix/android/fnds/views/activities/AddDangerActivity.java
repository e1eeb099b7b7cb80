/*
 * Builds and submits one new danger record from a form of selection dialogs, bird labels, free
 * text and pictures. Province, unit, voltage, line and tower form a cascade: each dialog is
 * created on first tap, shown in a loading state while the presenter fetches its list, and filled
 * or dropped when the matching on...Callback arrives; a new choice clears the levels below it.
 * Each choice's text is shown on its TextView and its id is kept in that view's tag, which later
 * requests and getInput read back. Four flat lists go through one presenter call tagged 0 to 3.
 * Bird labels come from a picker dialog and pictures from an image picker. On save the form is
 * validated, confirmed and sent to the presenter as a map.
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
import cn.jallarix.android.fnds.contracts.AddDangerContracts;
import cn.jallarix.android.fnds.presenters.AddDangerPresenter;
import cn.jallarix.android.fnds.views.adapters.PictureAdapter;
import cn.jallarix.android.fnds.views.dialogs.BirdsPickerDialog;
import cn.jallarix.android.fnds.views.dialogs.BirdsPickerDialog.OnDialogRefreshLoadMoreListener;
import cn.jallarix.android.fnds.views.dialogs.BirdsPickerDialog.OnItemCheckedListener;
import cn.jallarix.android.fnds.views.dialogs.RadioDialog;
import cn.jallarix.android.fnds.views.dialogs.RadioDialog.OnRadioSelectedListener;
import cn.jallarix.android.fnds.views.dialogs.RadioDialog.Radio;
import cn.jallarix.android.support.base.BaseActivity;
import cn.jallarix.android.support.utils.SoftInputUtils;
import cn.jallarix.android.support.utils.Utils;
import cn.jallarix.android.support.widgets.DialogFactory.OnDialogButtonClickListener;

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

import static cn.jallarix.android.support.widgets.DialogFactory.promptDialog;
import static com.trycatch.mysnackbar.Prompt.SUCCESS;
import static com.trycatch.mysnackbar.Prompt.WARNING;

/**
 * Acts as the view for AddDangerPresenter: the presenter reports data through the on...Callback
 * methods, the single onClick handles every tap, and onPickComplete receives the image picker's
 * result.
 */
public class AddDangerActivity extends BaseActivity<AddDangerPresenter> implements AddDangerContracts.IAddDangerView, View.OnClickListener, OnPickCompleteListener {

    /**
     * Shown or hidden by the presenter through setProgressVisibility.
     */
    private View mProgressView;
    /**
     * Each TextView below shows the chosen item's text and holds its id as the view tag; the
     * RadioDialog beside it is cached, and a null field means the next tap builds a new dialog and
     * fetches its list again.
     */
    private TextView mProvince;
    private RadioDialog<Radio> mProvinceRadio;
    private TextView mUnit;
    private RadioDialog<Radio> mUnitRadio;
    private TextView mVoltage;
    private RadioDialog<Radio> mVoltageRadio;
    private TextView mLine;
    private RadioDialog<Radio> mLineRadio;
    private TextView mTower;
    /**
     * Tower items carry coordinates, so this dialog uses TowerRadio rather than Radio.
     */
    private RadioDialog<TowerRadio> mTowerRadio;
    /**
     * Has no dialog of its own; its tag holds the LatLng of the selected tower and is read when
     * opening the map and when building the submit map.
     */
    private TextView mLocation;
    private TextView mGeographic;
    private RadioDialog<Radio> mGeographicRadio;
    private TextView mArrange;
    private RadioDialog<Radio> mArrangeRadio;
    private TextView mTowerType;
    private RadioDialog<Radio> mTowerTypeRadio;
    private TextView mDangerType;
    private RadioDialog<Radio> mDangerTypeRadio;
    /**
     * Selected birds, newest first; each entry's tag is the id the picker reported, used to remove
     * it and to uncheck it in the picker.
     */
    private List<Labels> mLabels;
    private LabelsView mLabelView;
    /**
     * Created on the first tap on the birds button and reused after that, so its check state lasts
     * as long as the activity.
     */
    private BirdsPickerDialog mBirdsPicker;
    private EditText mDescribe;
    private EditText mRemarks;
    private RecyclerView mPictureRecycler;
    /**
     * Holds the chosen image paths; its item count is what checkInput and onBackPressed test.
     */
    private PictureAdapter mPictureAdapter;

    @Override
    protected void findViews() {
        // Both title bar buttons use this activity as their listener; onClick tells them apart by
        // the title_bar_left_btn and title_bar_right_btn ids.
        setActionLeftBtn(R.mipmap.ic_back, this);
        setActionRightText(R.string.save, this);
        setActionTitleText(R.string.add_danger);

        mProgressView = findViewById(R.id.progress);
        mProvince = (TextView) findViewById(R.id.btn_province);
        mUnit = (TextView) findViewById(R.id.btn_unit);
        mVoltage = (TextView) findViewById(R.id.btn_voltage);
        mLine = (TextView) findViewById(R.id.btn_line);
        mTower = (TextView) findViewById(R.id.btn_tower);
        mLocation = (TextView) findViewById(R.id.btn_location);
        mGeographic = (TextView) findViewById(R.id.btn_geographic);
        mArrange = (TextView) findViewById(R.id.btn_arrange);
        mTowerType = (TextView) findViewById(R.id.btn_tower_type);
        mDangerType = (TextView) findViewById(R.id.btn_danger_type);

        findViewById(R.id.btn_danger_birds).setOnClickListener(this);
        mLabels = new ArrayList<>();
        mLabelView = (LabelsView) findViewById(R.id.labels);
        // Tapping a label deletes it from the view, from mLabels and from the picker's checks, so
        // all three stay in step.
        mLabelView.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                // Only labels carrying a Labels object are handled; any other data is ignored.
                if (data instanceof Labels) {
                    mLabelView.removeView(label);
                    String tag = ((Labels) data).getTag();
                    removeLabelById(tag);
                    if (mBirdsPicker != null) {
                        mBirdsPicker.setUnchecked(tag);
                    }
                }
            }
        });

        mDescribe = (EditText) findViewById(R.id.et_describe);

        findViewById(R.id.btn_pic_choose).setOnClickListener(this);
        mPictureRecycler = (RecyclerView) findViewById(R.id.picture_recycler);
        mPictureRecycler.setHasFixedSize(true);
        // Pictures are laid out four to a row.
        mPictureRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        mPictureRecycler.setAdapter(mPictureAdapter = new PictureAdapter(this));

        mRemarks = (EditText) findViewById(R.id.et_remarks);

        // All of these are dispatched by view id in onClick.
        mProvince.setOnClickListener(this);
        mUnit.setOnClickListener(this);
        mVoltage.setOnClickListener(this);
        mLine.setOnClickListener(this);
        mTower.setOnClickListener(this);
        mLocation.setOnClickListener(this);
        mGeographic.setOnClickListener(this);
        mArrange.setOnClickListener(this);
        mTowerType.setOnClickListener(this);
        mDangerType.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_right_btn:
                // checkInput shows its own warning for the first missing field, so a false result
                // only skips the confirm dialog.
                if (checkInput()) {
                    promptDialog(this, R.string.dialog_title, R.string.dialog_message_save, new OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick() {
                            // getInput returns null when no user is stored, and that value is
                            // passed to the presenter unchanged.
                            mPresenter.doSubmitDanger(getInput());
                        }
                    }).show();
                }
                break;
            case R.id.title_bar_left_btn:
                onBackPressed();
                break;
            case R.id.btn_pic_choose:
                openImagePicker();
                break;
            case R.id.btn_province:
                // 加载省份
                if (mProvinceRadio == null) {
                    mProvinceRadio = new RadioDialog<>(this);
                    mProvinceRadio.setTitle(R.string.province_dialog_title);
                    mProvinceRadio.setOnRadioSelectedListener(new OnRadioSelectedListener<Radio>() {
                        @Override
                        public void onRadioSelected(Radio radio, int position) {
                            mProvince.setText(radio.getText());
                            mProvince.setTag(radio.getTag());
                            // A new province drops the unit and its list, as each level below does.
                            mUnit.setText(null);
                            mUnit.setTag(null);
                            mUnitRadio = null;
                        }
                    });
                    mProvinceRadio.loading();
                    mPresenter.doGetProvinces();
                }
                mProvinceRadio.show();
                break;
            case R.id.btn_unit:
                // 加载单位信息
                if (mProvince.getTag() == null) {
                    notifyMessage(getString(R.string.province_hint), WARNING);
                } else {
                    if (mUnitRadio == null) {
                        mUnitRadio = new RadioDialog<>(this);
                        mUnitRadio.setTitle(R.string.unit_dialog_title);
                        mUnitRadio.setOnRadioSelectedListener(new OnRadioSelectedListener<Radio>() {
                            @Override
                            public void onRadioSelected(Radio radio, int position) {
                                mUnit.setText(radio.getText());
                                mUnit.setTag(radio.getTag());
                                // A new unit clears voltage and line and drops both cached
                                // dialogs, so they are fetched again for this unit.
                                mVoltage.setText(null);
                                mVoltage.setTag(null);
                                mVoltageRadio = null;
                                mLine.setText(null);
                                mLine.setTag(null);
                                mLineRadio = null;
                            }
                        });
                        mUnitRadio.loading();
                        // The unit list is requested with the province tag current when this dialog
                        // is created; a new province drops the dialog.
                        mPresenter.doGetUnits(mProvince.getTag().toString());
                    }
                    mUnitRadio.show();
                }
                break;
            case R.id.btn_voltage:
                // 加载电压等级
                if (mUnit.getTag() == null) {
                    notifyMessage(getString(R.string.unit_hint), WARNING);
                } else {
                    if (mVoltageRadio == null) {
                        mVoltageRadio = new RadioDialog<>(this);
                        mVoltageRadio.setTitle(R.string.voltage_dialog_title);
                        mVoltageRadio.setOnRadioSelectedListener(new OnRadioSelectedListener<Radio>() {
                            @Override
                            public void onRadioSelected(Radio radio, int position) {
                                mVoltage.setText(radio.getText());
                                mVoltage.setTag(radio.getTag());
                                mLine.setText(null);
                                mLine.setTag(null);
                                mLineRadio = null;
                            }
                        });
                        mVoltageRadio.loading();
                        mPresenter.doGetVoltages(mUnit.getTag().toString());
                    }
                    mVoltageRadio.show();
                }
                break;
            case R.id.btn_line:
                // Lines are fetched by voltage id, so a voltage must be chosen first.
                if (mVoltage.getTag() == null) {
                    notifyMessage(getString(R.string.voltage_hint), WARNING);
                } else {
                    if (mLineRadio == null) {
                        mLineRadio = new RadioDialog<>(this);
                        mLineRadio.setTitle(R.string.line_dialog_title);
                        mLineRadio.setOnRadioSelectedListener(new OnRadioSelectedListener<Radio>() {
                            @Override
                            public void onRadioSelected(Radio radio, int position) {
                                mLine.setText(radio.getText());
                                mLine.setTag(radio.getTag());
                                // A new line clears the tower and the stored coordinates, and
                                // drops the tower dialog so towers for this line are fetched.
                                mTower.setText(null);
                                mTower.setTag(null);
                                mLocation.setTag(null);
                                mTowerRadio = null;
                            }
                        });
                        mLineRadio.loading();
                        mPresenter.doGetLines(mVoltage.getTag().toString());
                    }
                    mLineRadio.show();
                }
                break;
            case R.id.btn_tower:
                // Towers are fetched by line id, so a line must be chosen first.
                if (mLine.getTag() == null) {
                    notifyMessage(getString(R.string.line_hint), WARNING);
                } else {
                    if (mTowerRadio == null) {
                        mTowerRadio = new RadioDialog<>(this);
                        mTowerRadio.setTitle(R.string.tower_dialog_title);
                        mTowerRadio.setOnRadioSelectedListener(new OnRadioSelectedListener<TowerRadio>() {
                            @Override
                            public void onRadioSelected(TowerRadio radio, int position) {
                                mTower.setText(radio.getText());
                                mTower.setTag(radio.getTag());
                                // The tower's coordinates go into mLocation's tag; the location
                                // view's text is not changed.
                                LatLng ll = new LatLng(radio.getLat(), radio.getLng());
                                mLocation.setTag(ll);
                            }
                        });
                        mTowerRadio.loading();
                        mPresenter.doGetTowers(mLine.getTag().toString());
                    }
                    mTowerRadio.show();
                }
                break;
            case R.id.btn_location:
                // Until a tower with coordinates is chosen this tap does nothing; the instanceof
                // test also fails for a null tag.
                if (mLocation.getTag() != null && mLocation.getTag() instanceof LatLng) {
                    Intent intent = new Intent(this, LocationActivity.class);
                    // LatLng is Parcelable, so it travels as an intent extra under the key
                    // "parcelable_key".
                    intent.putExtra("parcelable_key", (LatLng) mLocation.getTag());
                    startActivity(intent);
                }
                break;
            case R.id.btn_geographic:
                // These four lists do not depend on other choices; the int passed to doGetPullDown
                // is echoed back to onGetPullDownCallback to pick the dialog to fill, here 0 for
                // the geographic dialog.
                if (mGeographicRadio == null) {
                    mGeographicRadio = new RadioDialog<>(this);
                    mGeographicRadio.setTitle(R.string.geographic_dialog_title);
                    mGeographicRadio.setOnRadioSelectedListener(new OnRadioSelectedListener<Radio>() {
                        @Override
                        public void onRadioSelected(Radio radio, int position) {
                            mGeographic.setText(radio.getText());
                            mGeographic.setTag(radio.getTag());
                        }
                    });
                    mGeographicRadio.loading();
                    mPresenter.doGetPullDown("地理特征", 0);
                }
                mGeographicRadio.show();
                break;
            case R.id.btn_arrange:
                // Type code 1 routes the result to this dialog in onGetPullDownCallback.
                if (mArrangeRadio == null) {
                    mArrangeRadio = new RadioDialog<>(this);
                    mArrangeRadio.setTitle(R.string.arrange_dialog_title);
                    mArrangeRadio.setOnRadioSelectedListener(new OnRadioSelectedListener<Radio>() {
                        @Override
                        public void onRadioSelected(Radio radio, int position) {
                            mArrange.setText(radio.getText());
                            mArrange.setTag(radio.getTag());
                        }
                    });
                    mArrangeRadio.loading();
                    mPresenter.doGetPullDown("导线排列", 1);
                }
                mArrangeRadio.show();
                break;
            case R.id.btn_danger_type:
                // Type code 3 routes the result to this dialog in onGetPullDownCallback.
                if (mDangerTypeRadio == null) {
                    mDangerTypeRadio = new RadioDialog<>(this);
                    mDangerTypeRadio.setTitle(R.string.danger_type_dialog_title);
                    mDangerTypeRadio.setOnRadioSelectedListener(new OnRadioSelectedListener<Radio>() {
                        @Override
                        public void onRadioSelected(Radio radio, int position) {
                            mDangerType.setText(radio.getText());
                            mDangerType.setTag(radio.getTag());
                        }
                    });
                    mDangerTypeRadio.loading();
                    mPresenter.doGetPullDown("隐患类型", 3);
                }
                mDangerTypeRadio.show();
                break;
            case R.id.btn_tower_type:
                // Type code 2 routes the result to this dialog in onGetPullDownCallback.
                if (mTowerTypeRadio == null) {
                    mTowerTypeRadio = new RadioDialog<>(this);
                    mTowerTypeRadio.setTitle(R.string.tower_type_dialog_title);
                    mTowerTypeRadio.setOnRadioSelectedListener(new OnRadioSelectedListener<Radio>() {
                        @Override
                        public void onRadioSelected(Radio radio, int position) {
                            mTowerType.setText(radio.getText());
                            mTowerType.setTag(radio.getTag());
                        }
                    });
                    mTowerTypeRadio.loading();
                    mPresenter.doGetPullDown("杆塔类型", 2);
                }
                mTowerTypeRadio.show();
                break;
            case R.id.btn_danger_birds:
                // The picker asks for data through refresh and load-more with a string of its own,
                // the presenter answers through the DialogBirds callbacks and the no/hide methods
                // below.
                if (mBirdsPicker == null) {
                    mBirdsPicker = new BirdsPickerDialog(this);
                    mBirdsPicker.setOnRefreshLoadMoreListener(new OnDialogRefreshLoadMoreListener() {
                        @Override
                        public void onRefresh(String s) {
                            mPresenter.doRefreshDialogBirds(s);
                        }

                        @Override
                        public void onLoadMore(String s) {
                            mPresenter.doLoadMoreDialogBirds(s);
                        }
                    });
                    mBirdsPicker.setOnItemCheckedListener(new OnItemCheckedListener() {
                        @Override
                        public void onItemChecked(String id, String text, boolean click) {
                            // click true means the bird was checked, false that it was unchecked.
                            if (click) {
                                // Inserting at index 0 keeps the newest bird first, and getInput
                                // joins the names in this order.
                                mLabels.add(0, new Labels(text, id));
                            } else {
                                removeLabelById(id);
                            }
                            // The whole label row is rebuilt from mLabels after each change,
                            // showing each entry's text.
                            mLabelView.setLabels(mLabels, new LabelsView.LabelTextProvider<Labels>() {
                                @Override
                                public CharSequence getLabelText(TextView label, int position, Labels data) {
                                    return data.getText();
                                }
                            });
                        }
                    });
                }
                mBirdsPicker.show();
                break;
        }
    }

    /**
     * Removes only the first entry whose tag equals id; an id not in the list leaves it unchanged.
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
     * On API 23 and above without read permission, it asks for it with request code 200 and
     * returns without opening the picker, so the picker opens on a later tap once permission is
     * held.
     */
    private void openImagePicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
                return;
            }
        }
        // The keyboard is hidden first so it does not stay over the picker screen.
        SoftInputUtils.hideSoftInputFromWindow(this);
        // Each pick allows at most 9 images, loaded with Picasso, with results delivered to
        // onPickComplete.
        PickerConfig config = new PickerConfig.Builder(new PicassoImageLoader())
                .setMaxPick(9)
                .setStyleColor(ContextCompat.getColor(this, R.color.white))
                .setTheme(PickerConfig.ImagePickerTheme.THEME_DRAK)
                .setOnPickCompleteListener(this)
                .build();
        ImagePicker.open(this, config);
    }

    @Override
    public void onPickComplete(List<String> images) {
        mPictureAdapter.addAll(images);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = ImagePicker.onActivityResult(requestCode, resultCode, data);
        if (!TextUtils.isEmpty(path)) {
            mPictureAdapter.add(path);
        }
    }

    @Override
    public void setProgressVisibility(boolean visible) {
        mProgressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void notifyMessage(String message, Prompt prompt) {
        TSnackbar.make(getRootView(), message, TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(prompt).show();
    }

    @Override
    public void onGetProvinceCallback(List<Radio> provinces) {
        if (mProvinceRadio != null && Utils.notEmpty(provinces)) {
            mProvinceRadio.bindData(provinces, null);
        } else {
            if (mProvinceRadio != null) mProvinceRadio.dismiss();
            notifyMessage(getString(R.string.no_data), WARNING);
            mProvinceRadio = null;
        }
    }

    @Override
    public void onGetUnitCallback(List<Radio> units) {
        if (mUnitRadio != null && Utils.notEmpty(units)) {
            mUnitRadio.bindData(units, null);
        } else {
            if (mUnitRadio != null) mUnitRadio.dismiss();
            notifyMessage(getString(R.string.no_data), WARNING);
            mUnitRadio = null;
        }
    }

    @Override
    public void onGetVoltageCallback(List<Radio> voltages) {
        if (mVoltageRadio != null && Utils.notEmpty(voltages)) {
            mVoltageRadio.bindData(voltages, null);
        } else {
            if (mVoltageRadio != null) mVoltageRadio.dismiss();
            notifyMessage(getString(R.string.no_data), WARNING);
            mVoltageRadio = null;
        }
    }

    @Override
    public void onGetLineCallback(List<Radio> lines) {
        if (mLineRadio != null && Utils.notEmpty(lines)) {
            mLineRadio.bindData(lines, null);
        } else {
            if (mLineRadio != null) mLineRadio.dismiss();
            notifyMessage(getString(R.string.no_data), WARNING);
            mLineRadio = null;
        }
    }

    @Override
    public void onGetTowerCallback(List<TowerRadio> towers) {
        if (mTowerRadio != null && Utils.notEmpty(towers)) {
            mTowerRadio.bindData(towers, null);
        } else {
            if (mTowerRadio != null) mTowerRadio.dismiss();
            notifyMessage(getString(R.string.no_data), WARNING);
            mTowerRadio = null;
        }
    }

    /**
     * A Radio item with latitude and longitude; the no-argument constructor leaves both at 0.0.
     */
    public static class TowerRadio extends Radio {
        private double lat;
        private double lng;

        public TowerRadio() {

        }

        public TowerRadio(String text, String tag, double lat, double lng) {
            super(text, tag);
            this.lat = lat;
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }

    @Override
    public void onGetPullDownCallback(List<Radio> data, int type) {
        switch (type) {
            case 0:
                if (mGeographicRadio != null && Utils.notEmpty(data)) {
                    mGeographicRadio.bindData(data, null);
                } else {
                    if (mGeographicRadio != null) mGeographicRadio.dismiss();
                    notifyMessage(getString(R.string.no_data), WARNING);
                    mGeographicRadio = null;
                }
                break;
            case 1:
                if (mArrangeRadio != null && Utils.notEmpty(data)) {
                    mArrangeRadio.bindData(data, null);
                } else {
                    if (mArrangeRadio != null) mArrangeRadio.dismiss();
                    notifyMessage(getString(R.string.no_data), WARNING);
                    mArrangeRadio = null;
                }
                break;
            case 2:
                if (mTowerTypeRadio != null && Utils.notEmpty(data)) {
                    mTowerTypeRadio.bindData(data, null);
                } else {
                    if (mTowerTypeRadio != null) mTowerTypeRadio.dismiss();
                    notifyMessage(getString(R.string.no_data), WARNING);
                    mTowerTypeRadio = null;
                }
                break;
            case 3:
                if (mDangerTypeRadio != null && Utils.notEmpty(data)) {
                    mDangerTypeRadio.bindData(data, null);
                } else {
                    if (mDangerTypeRadio != null) mDangerTypeRadio.dismiss();
                    notifyMessage(getString(R.string.no_data), WARNING);
                    mDangerTypeRadio = null;
                }
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_danger;
    }

    @Override
    public void noDialogRefreshResult() {
        if (mBirdsPicker != null) {
            mBirdsPicker.noRefreshResult();
        }
    }

    @Override
    public void noDialogLoadMoreResult() {
        if (mBirdsPicker != null) {
            mBirdsPicker.noLoadMoreResult();
        }
    }

    @Override
    public void hideDialogRefreshLoading() {
        if (mBirdsPicker != null) {
            mBirdsPicker.hideRefreshLoading();
        }
    }

    @Override
    public void hideDialogLoadMoreLoading() {
        if (mBirdsPicker != null) {
            mBirdsPicker.hideLoadMoreLoading();
        }
    }

    @Override
    public void onRefreshDialogBirdsCallback(List<HashMap<String, String>> data) {
        if (mBirdsPicker != null) {
            mBirdsPicker.setRefresh(data);
        }
    }

    @Override
    public void onLoadMoreDialogBirdsCallback(List<HashMap<String, String>> data) {
        // Hands the next page of bird rows to the picker.
        if (mBirdsPicker != null) {
            mBirdsPicker.setLoadMore(data);
        }
    }

    /**
     * 提交数据校验，包括校验各个下拉选项是否填写、各个文本段落是否填写、图片
     * @return 校验是否通过
     */
    public boolean checkInput() {
        // Checks stop at the first failure, so only one warning shows; for example with all
        // dropdowns filled but the description empty, the description's hint is shown and false
        // returned. Location and remarks are not checked.
        if (!(notEmptyView(mProvince) && notEmptyView(mUnit) && notEmptyView(mVoltage) && notEmptyView(mLine)
                && notEmptyView(mTower) && notEmptyView(mGeographic) && notEmptyView(mArrange) && notEmptyView(mTowerType)
                && notEmptyView(mDangerType))) {
            return false;
        }

        // At least one bird label is required.
        if (mLabels.size() <= 0) {
            notifyMessage(APP.optString(R.string.danger_birds_hint), WARNING);
            return false;
        }

        if (!notEmptyView(mDescribe)) {
            return false;
        }

        // At least one picture is required.
        if (mPictureAdapter.getItemCount() <= 0) {
            notifyMessage(APP.optString(R.string.no_upload_danger_picture), WARNING);
            return false;
        }

        return true;
    }

    /**
     * 判断指定文本控件是否为空。
     *
     * @param view 文本控件
     * @return true 非空，否则返回 false
     */
    public boolean notEmptyView(TextView view) {
        // The warning text is the view's hint, so every view checked here needs a hint set in the
        // layout.
        if (TextUtils.isEmpty(view.getText())) {
            notifyMessage(view.getHint().toString(), WARNING);
            return false;
        }

        return true;
    }

    /**
     * 判断指定控件是否为空
     * @param view 文本控件
     * @return true 为空，否则返回 false
     */
    public boolean isEmptyView(TextView view) {
        // Unlike notEmptyView it shows no message, which lets onBackPressed test fields silently.
        return TextUtils.isEmpty(view.getText());
    }

    /**
     * 从页面控件中获取用户输入到数据，包括单位信息、图片、描述文本等
     *
     * @return 用户输入的数据集合，未登录时返回 null。
     */
    public HashMap<String, Object> getInput() {
        // Reads every dropdown tag with toString, so it expects checkInput to have passed first; a
        // missing tag would throw.
        if (User.isNull()) {
            return null;
        }
        User user = User.readUser();

        HashMap<String, Object> params = new HashMap<>();
        params.put("arrange", mArrange.getTag().toString());
        // Joins label texts, not ids, with "-": labels B then A give "-B-A", and dropping the
        // first character leaves "B-A"; no labels give "".
        StringBuilder dangerBirdBuilder = new StringBuilder();
        for (Labels labels : mLabels) {
            dangerBirdBuilder.append("-").append(labels.getText());
        }
        if (dangerBirdBuilder.length() > 0) {
            dangerBirdBuilder.deleteCharAt(0);
        }
        params.put("dangerbirds", dangerBirdBuilder.toString());
        params.put("dangertype", mDangerType.getTag().toString());
        params.put("describes", mDescribe.getText().toString());
        params.put("geographic", mGeographic.getTag().toString());
        params.put("line", mLine.getTag().toString());
        // The image paths come from the adapter.
        params.put("images", mPictureAdapter.getImages());
        params.put("remarks", mRemarks.getText().toString());
        params.put("tower", mTower.getTag().toString());
        params.put("towertype", mTowerType.getTag().toString());
        params.put("province", mProvince.getTag().toString());
        params.put("unit", mUnit.getTag().toString());
        // The recorder is the stored user's name, which is why a missing user returns null above.
        params.put("recorder", user.getName());
        params.put("voltage", mVoltage.getTag().toString());
        // Coordinates are added only when a tower has stored a LatLng; otherwise lat and lng are
        // absent from the map.
        if (mLocation.getTag() != null && mLocation.getTag() instanceof LatLng) {
            LatLng ll = (LatLng) mLocation.getTag();
            params.put("lat", ll.latitude);
            params.put("lng", ll.longitude);
        }

        return params;
    }

    @Override
    public void onSubmitDangerCallback(boolean success) {
        if (success) {
            notifyMessage("新增成功", SUCCESS);
            // Waits 1000 ms so the success message can be seen, then returns FINISH_REFRESH to
            // the caller. On failure the screen stays open with the input unchanged.
            getRootView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setResult(Constants.FINISH_REFRESH);
                    finish();
                }
            }, 1000);
        }
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving if any dropdown, label, description or picture has content; remarks
        // are not tested, so with only remarks typed the screen closes without a prompt.
        if (!(isEmptyView(mProvince) && isEmptyView(mUnit) && isEmptyView(mVoltage) && isEmptyView(mLine)
                && isEmptyView(mTower) && isEmptyView(mGeographic) && isEmptyView(mArrange) && isEmptyView(mTowerType)
                && isEmptyView(mDangerType)) || mLabels.size() != 0 || !isEmptyView(mDescribe) || mPictureAdapter.getItemCount() != 0) {
            promptDialog(this, R.string.dialog_title, R.string.dialog_message_no_save, new OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick() {
                    // Calls the superclass directly, so confirming does not run this check again
                    // and reopen the dialog.
                    AddDangerActivity.super.onBackPressed();
                }
            }).show();
            return;
        }
        super.onBackPressed();
    }

    /**
     * A bird label: text is shown and joined into dangerbirds, tag is the picker's id used for
     * removing and unchecking.
     */
    public static class Labels {
        String text;
        String tag;

        public Labels(String text, String tag) {
            this.text = text;
            this.tag = tag;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}
