/*
 * Contract for image recognition. The presenter uploads an image and separately asks for
 * recognition of an image path, and each answer arrives as a string in its own view callback. A
 * third call sends a path with coordinates and a bird name.
 */
package cn.jallarix.android.fnds.contracts;

import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

public interface DiscernClipContracts {
    abstract class IDiscernClipPresenter extends BasePresenter<IDiscernClipView> {
        /**
         * Its answer reaches onUploadImageCallback as a raw string, and the view must read it to
         * get the url for doUploadInfo.
         */
        public abstract void doUploadImage(String path);

        public abstract void doDiscernImage(String path);

        /**
         * Takes the url that doUploadImage returned. IDiscernClipView has no callback for this
         * call.
         */
        public abstract void doUploadInfo(String path, double lng, double lat, String birdName);
    }

    interface IDiscernClipView extends BaseView {
        void onUploadImageCallback(String result);

        /**
         * Recognition output is passed through as a single string.
         */
        void onDiscernImageCallback(String result);
    }
}
