/*
 * Contract for recognizing a bird from an audio file: the presenter takes the file path and the
 * view receives the result as one string.
 */
package cn.jallarix.android.fnds.contracts;

import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

public interface DiscernAudioContracts {
    abstract class IDiscernAudioPresenter extends BasePresenter<IDiscernAudioView> {
        public abstract void doDiscernAudio(String path);
    }

    interface IDiscernAudioView extends BaseView {
        void onDiscernAudioCallback(String result);
    }
}
