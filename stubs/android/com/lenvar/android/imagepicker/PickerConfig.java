// Stand-in for the image picker library's PickerConfig: the settings of one picker opening (image
// loader, most images to pick, colour, theme, listener), made by its Builder.
package com.lenvar.android.imagepicker;

public final class PickerConfig {
    public enum ImagePickerTheme { THEME_DRAK, THEME_LIGHT }

    private final ImageLoader mImageLoader;
    private final int mMaxPick;
    private final int mStyleColor;
    private final ImagePickerTheme mTheme;
    private final OnPickCompleteListener mListener;

    private PickerConfig(Builder b) {
        mImageLoader = b.imageLoader;
        mMaxPick = b.maxPick;
        mStyleColor = b.styleColor;
        mTheme = b.theme;
        mListener = b.listener;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public int getMaxPick() {
        return mMaxPick;
    }

    public int getStyleColor() {
        return mStyleColor;
    }

    public ImagePickerTheme getTheme() {
        return mTheme;
    }

    public OnPickCompleteListener getOnPickCompleteListener() {
        return mListener;
    }

    public static final class Builder {
        private final ImageLoader imageLoader;
        private int maxPick = 1;
        private int styleColor;
        private ImagePickerTheme theme = ImagePickerTheme.THEME_DRAK;
        private OnPickCompleteListener listener;

        public Builder(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
        }

        public Builder setMaxPick(int maxPick) {
            this.maxPick = Math.max(1, maxPick);
            return this;
        }

        public Builder setStyleColor(int styleColor) {
            this.styleColor = styleColor;
            return this;
        }

        public Builder setTheme(ImagePickerTheme theme) {
            this.theme = theme;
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
