/*
 * Defines the login exchange. The view validates the non-null id and password with checkInput, the
 * presenter's doLogin takes the same pair, and onLoginComplete reports the end.
 */
package cn.jallarix.android.fnds.contracts;

import android.support.annotation.NonNull;

import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

public interface LoginContracts {

    interface ILoginView extends BaseView{

        boolean checkInput(@NonNull CharSequence id, @NonNull CharSequence pwd);

        void onLoginComplete();
    }

    abstract class ILoginPresenter extends BasePresenter<ILoginView>{

        public abstract void doLogin(@NonNull CharSequence id, @NonNull CharSequence pwd);
    }
}
