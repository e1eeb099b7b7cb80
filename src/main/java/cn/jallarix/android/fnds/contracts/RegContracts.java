package cn.jallarix.android.fnds.contracts;

import android.support.annotation.NonNull;

import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

public interface RegContracts {

    interface IRegView extends BaseView{

        /**
         * The checked fields differ from doReg's: name is not checked here, and cpwd is never
         * passed to the presenter.
         */
        boolean checkInput(@NonNull CharSequence id, @NonNull CharSequence pwd, @NonNull CharSequence cpwd);

        void onLoginComplete();
    }

    abstract class IRegPresenter extends BasePresenter<IRegView>{

        public abstract void doReg(@NonNull CharSequence name, @NonNull CharSequence id, @NonNull CharSequence pwd);
    }
}
