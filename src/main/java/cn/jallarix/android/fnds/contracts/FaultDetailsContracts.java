/*
 * Defines the fault-detail contract: the keys read from a fault record, and one fetch by id
 * answered with pictures, a field map and the affected birds, or with noRefreshResult.
 */
package cn.jallarix.android.fnds.contracts;

import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

import java.util.HashMap;
import java.util.List;

/**
 * The read-side keys differ from the add-fault contract, for example "towertypes" against
 * "towerType", "coincidences" against "doublication" and "faultpicList" against "images".
 */
public interface FaultDetailsContracts {
    /*
    * 公共部分
    * */
    // 故障标题
    String TITLE = "title";

    // 故障等级
    String HARM_LEVEL = "harmLevel";

    // 杆塔类型
    String TOWER_TYPE = "towertypes";

    // 绝缘子片数
    String INSULATOR_CHAIN = "insulatorChain";

    // 是否重合
    String DOUBLICATION = "coincidences";

    // 故障类型
    String FAULT_TYPE = "faulttypes";

    // 安装位置
    String ARRANGE = "arrange";

    // 记录人
    String RECORDER = "recorder";

    // 记录时间
    String RECORD_DATE = "recorddate";

    // 同时被危害的鸟类
    String FAULT_BIRDS = "faultBirds";


    /*
    * 增加时
    * */
    // 描述
    String DESCRIBE = "describe";

    // 备注
    String REMARKS = "remarks";

    // 图片列表
    String PIC_LIST = "faultpicList";

    // 故障定位时间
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
    String GEOGRAPHIC = "geographics";

    // 纬度
    String LAT = "lat";

    // 经度
    String LNG = "lng";


    /**
     * The recording user's id uses the same "userId" key as the add-fault contract, unlike
     * RECORDER above.
     */
    String USER_ID = "userId";

    abstract class IFaultDetailsPresenter extends BasePresenter<IFaultDetailsView> {
        public abstract void doGetDetails(String id);
    }

    interface IFaultDetailsView extends BaseView {
        /**
         * The birds list is delivered apart from the details map.
         */
        void onGetDetailsCallback(List<String> pics, HashMap<String, String> details, List<HashMap<String, String>> birds);

        void noRefreshResult();
    }
}
