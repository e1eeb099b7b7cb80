/*
 * Defines the add-danger screen's MVP contract: the keys for the submitted danger record, four
 * distinct integer tags, and presenter calls paired with view callbacks. Location choices form a
 * chain: provinces first, then units by province id, voltages by unit id, lines by voltage id and
 * towers by line id. A searchable bird dialog has its own refresh and load-more calls, each
 * answered by a result, a no-result or a hide-loading callback.
 */
package cn.jallarix.android.fnds.contracts;

import cn.jallarix.android.fnds.views.activities.AddDangerActivity;
import cn.jallarix.android.fnds.views.dialogs.RadioDialog;
import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

import java.util.HashMap;
import java.util.List;

/**
 * Several keys differ from the detail contract's spelling, such as "dangertype" here against
 * "dangerType" there, so each screen must use its own constants.
 */
public interface AddDangerContracts {
    // 所属单位ID
    String UNIT_ID = "unit";

    // 所属线路ID
    String LINE_ID = "line";

    // 所属省份ID
    String PROVINCE_ID = "province";

    // 所属杆塔ID
    String TOWER_ID = "tower";

    // 用户ID
    String USER_ID = "recorder";

    // 危险鸟类列表
    String DANGER_BIRDS = "dangerbirds";

    // 电压等级
    String VOLTAGE = "voltage";

    // 地理位置
    String GEOGRAPHIC = "geographic";

    // 杆塔类型
    String TOWER_TYPE = "towertype";

    // 危险类型
    String DANGER_TYPE = "dangertype";

    // 安装位置
    String ARRANGE = "arrange";

    // 描述
    String DESCRIBE = "describes";

    // 纬度
    String LAT = "lat";

    // 经度
    String LNG = "lng";

    // 备注
    String REMARKS = "remarks";

    // 图片
    String PIC_LIST = "images";

    // 地理环境标识
    int TAG_GEOGRAPHIC = 0;

    // 安装位置标识
    int TAG_ARRANGE = 1;

    // 杆塔类型标识
    int TAG_TOWER_TYPE = 2;

    // 危险类型标识
    int TAG_DANGER_TYPE = 3;

    abstract class IAddDangerPresenter extends BasePresenter<IAddDangerView> {
        public abstract void doGetPullDown(String type, int requestCode);

        public abstract void doGetProvinces();

        /**
         * Lines are filtered by voltage id, not unit id, so a voltage must be chosen before lines
         * can load.
         */
        public abstract void doGetLines(String voltageId);

        public abstract void doGetUnits(String provinceId);

        public abstract void doGetVoltages(String unitId);

        /**
         * Towers come back as AddDangerActivity.TowerRadio rather than plain Radio items.
         */
        public abstract void doGetTowers(String lineId);

        public abstract void doRefreshDialogBirds(String keyword);

        /**
         * Takes the keyword again, so results added by load-more belong to the search already
         * shown.
         */
        public abstract void doLoadMoreDialogBirds(String keyword);

        /**
         * The map is keyed by the constants above. The answer is only a success flag in
         * onSubmitDangerCallback.
         */
        public abstract void doSubmitDanger(HashMap<String, Object> data);
    }

    interface IAddDangerView extends BaseView {
        /**
         * requestCode is returned unchanged, so the view can route the options to the right
         * picker.
         */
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

        void onSubmitDangerCallback(boolean isSuccessful);
    }
}
