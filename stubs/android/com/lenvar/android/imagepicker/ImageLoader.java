// Stand-in for the image picker library's ImageLoader: how the app loads a local image into a view
// of the library's gallery. The stand-in picker has no gallery of its own (the system picker shows
// the images), so it never calls it.
package com.lenvar.android.imagepicker;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, ImageView imageView, String imagePath);
}
