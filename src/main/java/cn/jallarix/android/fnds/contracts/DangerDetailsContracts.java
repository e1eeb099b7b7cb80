/*
 * Defines the danger-detail contract: the keys read from a danger record, and one fetch by id
 * answered with pictures, a field map and the affected birds, or with noRefreshResult.
 */
package cn.jallarix.android.fnds.contracts;

import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

import java.util.HashMap;
import java.util.List;

/**
 * The keys are read-side names and differ from the add contract, for example "dangerType" against
 * "dangertype" and "hiddenpicList" against "images".
 */
public interface DangerDetailsContracts {
    /*
    * 公共部分
    * */
    // 危险标题
    String TITLE = "title";

    // 杆塔类型
    String TOWER_TYPE = "towerType";

    // 安装位置
    String ARRANGE = "arrange";

    // 记录人
    String RECORDER = "recorder";

    // 记录时间
    String RECORD_DATE = "recorddate";

    // 同时被危害的鸟类
    String DANGER_BIRDS = "dangerbirds";


    /*
    * 增加时
    * */
    // 危险类型
    String DANGER_TYPE = "dangerType";

    // 描述
    String DESCRIBE = "describes";
    // 备注
    String REMARKS = "remarks";

    // 图片列表
    String PIC_LIST = "hiddenpicList";


    /*
    * 增加时，点击日期
    * */
    String DATE = "date";


    /*
    * 增加时，选择后
    * */
    // 单位
    String UNIT = "units";

    // 电压等级
    String VOLTAGE = "voltages";

    // 线路
    String LINE = "lines";

    // 杆塔
    String TOWER = "towers";

    // 省份
    String PROVINCE = "provinces";

    // 地理位置
    String GEOGRAPHIC = "geographic";

    // 纬度
    String LAT = "lat";

    // 经度
    String LNG = "lng";

    abstract class IDangerDetailsPresenter extends BasePresenter<IDangerDetailsView> {
        public abstract void doGetDetails(String id);
    }

    interface IDangerDetailsView extends BaseView {
        /**
         * Birds come as a separate list of maps rather than inside the details map.
         */
        void onGetDetailsCallback(List<String> pics, HashMap<String, String> details, List<HashMap<String, String>> birds);

        void noRefreshResult();
    }
}
