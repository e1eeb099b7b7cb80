/*
 * Defines how the home screen's presenter and view talk. The five doGet requests (faults, birds,
 * dangers, devices and news) each take the current count. Each is answered by its own onGet
 * callback with a list of string maps. doGetMapList is answered by a list the same way.
 * doGetMapDetail asks by an int id and gets back a single MapDetail object.
 */
package cn.jallarix.android.fnds.contracts;

import cn.jallarix.android.fnds.beans.MapDetail;
import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

import java.util.HashMap;
import java.util.List;

public interface HomeContracts {

    /**
     * Key strings for the fields of each news row map.
     */
    String NEWS_UNIT = "unit";
    String NEWS_CONTENT = "content";
    String NEWS_PERSON = "person";
    String NEWS_DATE = "date";

    /**
     * Key strings for rows of the map list: longitude, latitude, image, text, id and a count.
     */
    String LNG = "lng";
    String LAT = "lat";
    String IMG = "img";
    String TEXT = "text";
    String ID = "id";
    String COUNT = "count";

    interface IHomeView extends BaseView{

        void onGetFaultsCallback(List<HashMap<String, String>> data);

        void onGetBirdsCallback(List<HashMap<String, String>> data);

        void onGetDangersCallback(List<HashMap<String, String>> datas);

        void onGetDevicesCallback(List<HashMap<String, String>> data);

        void onGetNewsCallback(List<HashMap<String, String>> data);

        void onGetMapListCallback(List<HashMap<String, String>> data);

        void onGetMapDetailCallback(MapDetail detail);
    }

    abstract class IHomePresenter extends BasePresenter<IHomeView>{

        public abstract void doGetFaults(int currentCount);

        public abstract void doGetBirds(int currentCount);

        public abstract void doGetDangers(int currentCount);

        public abstract void doGetDevices(int currentCount);

        public abstract void doGetNews(int currentCount);

        public abstract void doGetMapList();

        public abstract void doGetMapDetail(int id);
    }
}
