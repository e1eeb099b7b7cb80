/*
 * Defines the add-bird screen's MVP contract: the keys for the submitted bird record, and a
 * presenter whose calls each answer through a matching view callback. Order, family and genus
 * lookups form a chain. The family call takes an order id and the genus call takes a family id, so
 * each list depends on the choice made in the previous one.
 */
package cn.jallarix.android.fnds.contracts;

import cn.jallarix.android.fnds.views.dialogs.RadioDialog;
import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

import java.util.HashMap;
import java.util.List;

public interface AddBirdContracts {
    // 鸟类信息
    String ORDER = "birdsHead"; // 目
    String FAMILY = "family"; // 科
    /**
     * Genus is sent under the key "belong", and order above under "birdsHead", so these keys do
     * not match their constant names.
     */
    String GENUS = "belong"; // 属
    String CHINESE_NAME = "chineseName"; // 中文名
    String ENGLISH_NAME = "englishName"; // 英文名
    String TRIVIAL_NAME = "trivialName"; // 拉丁学名
    String PROTECTION = "protection"; // 保护级别
    String HABITUS = "habitus"; // 体型
    String COLOR = "color"; // 颜色
    String SCOPE = "scope"; // 分布范围
    String PECULIARITY = "peculiarity"; // 特征
    String FEATURE = "feature"; // 特征位置
    String MEASURES = "measures"; // 种群现状及保护措施
    String IS_COMMON = "isCommon"; // 是否常见
    String GEOGRAPHICAL_PICS = "geographicalPics";
    String MOVE_START_MONTH = "moveStartMonth"; // 移动开始时间
    /**
     * The end month uses "moveLastMonth", which does not mirror the start key's wording.
     */
    String MOVE_END_MONTH = "moveLastMonth"; // 移动结束时间
    String REMARKS = "remarks"; // 备注
    String SOUND = "sound"; // 鸣声
    String USER_ID = "userId"; // 提交人
    String PIC_LIST = "picList";

    // 故障信息
    String FAULT_TYPE = "faultType"; // 故障类型

    abstract class IAddBirdPresenter extends BasePresenter<IAddBirdView> {
        /**
         * requestCode comes back unchanged in onGetPullDownCallback, so the view can tell which
         * picker the options belong to.
         */
        public abstract void doGetPullDown(String type, int requestCode);

        public abstract void doGetBirdOrder();

        public abstract void doGetBirdFamily(String orderId);

        public abstract void doGetBirdGenus(String familyId);

        /**
         * The map is keyed by the constants above. The only answer is a success flag in
         * onSubmitBirdCallback.
         */
        public abstract void doSubmitBird(HashMap<String, Object> data);

        /**
         * The result reaches onGetBirdSoundCallback as a single string.
         */
        public abstract void doGetBirdSound(String birdName);
    }

    interface IAddBirdView extends BaseView {
        void onGetPullDownCallback(List<RadioDialog.Radio> radios, int requestCode);

        void onGetBirdOrderCallback(List<RadioDialog.Radio> radios);

        void onGetBirdFamilyCallback(List<RadioDialog.Radio> radios);

        void onGetBirdGenusCallback(List<RadioDialog.Radio> radios);

        void onSubmitBirdCallback(boolean isSuccessful);

        void onGetBirdSoundCallback(String result);
    }
}
