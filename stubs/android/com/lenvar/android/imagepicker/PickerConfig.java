// Stand-in for the image picker library's PickerConfig: the settings of one picker opening, made by
// its Builder. The stand-in picker is the system's, so it keeps only what it acts on: the most
// images to pick and the listener; the image loader, colour and theme only style the library's own
// gallery screen.
package com.lenvar.android.imagepicker;

public final class PickerConfig {
    public enum ImagePickerTheme { THEME_DRAK }

    private final int mMaxPick;
    private final OnPickCompleteListener mListener;

    private PickerConfig(Builder b) {
        mMaxPick = b.maxPick;
        mListener = b.listener;
    }

    public int getMaxPick() {
        return mMaxPick;
    }

    public OnPickCompleteListener getOnPickCompleteListener() {
        return mListener;
    }

    public static final class Builder {
        private int maxPick;
        private OnPickCompleteListener listener;

        public Builder(ImageLoader imageLoader) {
        }

        public Builder setMaxPick(int maxPick) {
            this.maxPick = maxPick;
            return this;
        }

        public Builder setStyleColor(int styleColor) {
            return this;
        }

        public Builder setTheme(ImagePickerTheme theme) {
            return this;
        }

        public Builder setOnPickCompleteListener(OnPickCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public PickerConfig build() {
            return new PickerConfig(this);
        }
    }
}
