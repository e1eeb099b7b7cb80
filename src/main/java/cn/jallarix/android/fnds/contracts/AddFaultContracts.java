/*
 * Defines the add-fault screen's MVP contract. It has the same location chain and bird-dialog
 * calls as the add-danger contract, plus fault-specific fields such as insulator count, reclosing,
 * fault type and harm level. There are seven distinct integer tags from 0 to 6 for the fields
 * chosen from pickers. The submitted record is a map keyed by the constants here, and the answer
 * is only a success flag.
 */
package cn.jallarix.android.fnds.contracts;

import cn.jallarix.android.fnds.views.activities.AddDangerActivity;
import cn.jallarix.android.fnds.views.dialogs.RadioDialog;
import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

import java.util.HashMap;
import java.util.List;

/**
 * Key names differ from the add-danger contract for the same fields: unit is "unitId" rather than
 * "unit", describe is "describe" rather than "describes", and birds are "faultBirds". The two
 * contracts' keys cannot be swapped.
 */
public interface AddFaultContracts {
    // 用户ID
    String USER_ID = "userId";

    // 所属单位ID
    String UNIT_ID = "unitId";

    // 所属线路ID
    String LINE_ID = "lineId";

    // 所属省份ID
    String PROVINCE_ID = "provinceId";

    // 所属杆塔ID
    String TOWER_ID = "towerId";

    // 地理位置
    String GEOGRAPHIC = "geographic";

    // 杆塔类型
    String TOWER_TYPE = "towerType";

    // 电压等级
    String VOLTAGE = "voltage";

    // 绝缘子片数
    String INSULATOR_CHAIN = "insulatorChain";

    // 是否重合
    String DOUBLICATION = "doublication";

    // 故障类型
    String FAULT_TYPE = "faultType";

    // 危害等级
    String HARM_LEVEL = "harmLevel";


    // 安装位置
    String ARRANGE = "arrange";

    // 描述
    String DESCRIBE = "describe";

    // 备注
    String REMARKS = "remarks";

    // 图片
    String PIC_LIST = "images";

    // 危险鸟类列表
    String FAULT_BIRDS = "faultBirds";

    // 保护设备地理环境标识
    int TAG_GEOGRAPHIC = 0;

    // 保护设备安装位置标识
    int TAG_ARRANGE = 1;

    // 保护设备杆塔类型标识
    int TAG_TOWER_TYPE = 2;

    // 故障设备绝缘子片数标识
    int TAG_INSULATOR_CHAIN = 3;

    // 故障设备是否重合标识
    int TAG_DOUBLICATION = 4;

    // 故障类型标识
    int TAG_FAULT_TYPE = 5;

    // 危害等级标识
    int TAG_HARM_LEVEL = 6;

    abstract class IAddFaultPresenter extends BasePresenter<IAddFaultView> {
        /**
         * requestCode is echoed in onGetPullDownCallback, so one callback can fill any of the
         * tagged pickers.
         */
        public abstract void doGetPullDown(String type, int requestCode);

        public abstract void doGetProvinces();

        /**
         * As in the danger contract, lines depend on a voltage id, so the voltage must be chosen
         * first.
         */
        public abstract void doGetLines(String voltageId);

        public abstract void doGetUnits(String provinceId);

        public abstract void doGetVoltages(String unitId);

        /**
         * Tower results reuse AddDangerActivity.TowerRadio, so both add screens share that type.
         */
        public abstract void doGetTowers(String lineId);

        public abstract void doRefreshDialogBirds(String keyword);

        /**
         * The keyword is repeated, so added results continue the current search.
         */
        public abstract void doLoadMoreDialogBirds(String keyword);

        /**
         * The answer arrives only as the boolean in onSubmitFaultCallback.
         */
        public abstract void doSubmitFault(HashMap<String, Object> data);
    }

    interface IAddFaultView extends BaseView {
        void onGetPullDownCallback(List<RadioDialog.Radio> radios, int requestCode);

        void onGetProvinceCallback(List<RadioDialog.Radio> provinces);

        void onGetLineCallback(List<RadioDialog.Radio> radios);

        void onGetUnitCallback(List<RadioDialog.Radio> radios);

        void onGetVoltageCallback(List<RadioDialog.Radio> radios);

        void onGetTowerCallback(List<AddDangerActivity.TowerRadio> radios);

        void onRefreshDialogBirdsCallback(List<HashMap<String, String>> birds);

        void hideDialogRefreshLoading();

        void noDialogRefreshResult();

        void onLoadMoreDialogBirdsCallback(List<HashMap<String, String>> birds);

        void hideDialogLoadMoreLoading();

        void noDialogLoadMoreResult();

        void onSubmitFaultCallback(boolean isSuccessful);
    }
}
