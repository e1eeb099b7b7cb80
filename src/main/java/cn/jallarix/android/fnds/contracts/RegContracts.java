/*
 * Defines registration. The view checks user name, password and mobile, all non-null, through
 * checkInput. The presenter's doReg receives the same three fields in the same order, and the view
 * hears back through onRegisterComplete.
 */
package cn.jallarix.android.fnds.contracts;

import android.support.annotation.NonNull;

import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

public interface RegContracts {

    interface IRegView extends BaseView{

        /**
         * Lets the view validate the fields before doReg sends them.
         */
        boolean checkInput(@NonNull CharSequence userName, @NonNull CharSequence password, @NonNull CharSequence mobile);

        void onRegisterComplete();
    }

    abstract class IRegPresenter extends BasePresenter<IRegView>{

        public abstract void doReg(@NonNull CharSequence userName, @NonNull CharSequence password, @NonNull CharSequence mobile);
    }
}
