/*
 * Defines the bird-detail screen's contract: the keys read from a bird record, and one fetch by
 * bird id answered with pictures, a field map, geographic pictures and a list of field maps, or
 * with noRefreshResult.
 */
package cn.jallarix.android.fnds.contracts;

import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

import java.util.HashMap;
import java.util.List;

public interface BirdDetailsContracts {
    String CHINESE_NAME = "chineseName";
    String ENGLISH_NAME = "englishName";
    String TRIVIAL_NAME = "trivialName";
    /**
     * RECORDER and USER_ID both read the "userId" field, so they return the same value.
     */
    String RECORDER = "userId";
    String RECORD_DATE = "recordDate";
    String URL = "url";
    String SPECIES = "species";
    String HABITUS = "habitus";
    String COLOR = "color";
    String SCOPE = "scope";
    String PECULIARITY = "peculiarity";
    String PROTECTION = "protection";
    String MEASURES = "measures";
    String OBSERVATION_COUNT = "observationCount";
    String REMARKS = "remarks";
    String USER_ID = "userId";
    String GEOGRAPHICAL_PICS = "geographicalPics";
    String SOUND = "sound";
    String FAULT_TYPE = "faultType"; // 故障类型
    String PIC_LIST = "picList";
    String FEATURE = "feature"; // 特征位置
    /**
     * These feature keys match the English keys that BirdsFilterUtils.getFeatureKey maps to and
     * from Chinese part names.
     */
    String FEATURE_HEAD = "head";
    String FEATURE_NECK = "neck";
    String FEATURE_CHEST = "chest";
    String FEATURE_WING = "wing";
    String FEATURE_WAIST = "waist";
    String FEATURE_CLAW = "claw";
    String FEATURE_TAIL = "tail";

    abstract class IBirdDetailsPresenter extends BasePresenter<IBirdDetailsView> {
        public abstract void doGetDetails(String birdId);
    }

    interface IBirdDetailsView extends BaseView {
        /**
         * A single callback carries all four parts, so the view fills the whole screen at once.
         */
        void onGetDetailsCallback(List<String> pics, HashMap<String, String> details, List<String> geographicalPics, List<HashMap<String, String>> detailsFields);

        void noRefreshResult();
    }
}
