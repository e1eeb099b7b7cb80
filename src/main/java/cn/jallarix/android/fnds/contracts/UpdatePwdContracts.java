/*
 * Defines the password change. The view checks the new and old passwords with checkInput, doUpdate
 * takes them in the same order (new first, then old), and onComplete reports the end.
 */
package cn.jallarix.android.fnds.contracts;

import android.support.annotation.NonNull;

import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

public interface UpdatePwdContracts {

    interface IUpdatePwdView extends BaseView{

        boolean checkInput(@NonNull CharSequence newPwd, @NonNull CharSequence oldPwd);

        void onComplete();
    }

    abstract class IUpdatePwdPresenter extends BasePresenter<IUpdatePwdView>{

        public abstract void doUpdate(@NonNull CharSequence newPwd, @NonNull CharSequence oldPwd);
    }
}
