/*
 * Defines the version check. doCheckVersion takes no input, and the view receives the release
 * description, a force flag and the APK download URL.
 */
package cn.jallarix.android.fnds.contracts;

import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

public interface UpdateContract {

    interface IUpdateView extends BaseView{

        void checkVersionCallback(String desc, boolean force, String apkUrl);
    }

    abstract class IUpdatePresenter extends BasePresenter<IUpdateView>{

        public abstract void doCheckVersion();
    }
}
