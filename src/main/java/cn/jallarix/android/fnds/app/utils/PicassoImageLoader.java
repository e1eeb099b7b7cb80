/*
 * Lets the image picker load local files through Picasso, showing a placeholder while each image
 * loads.
 */
package cn.jallarix.android.fnds.app.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import cn.jallarix.android.fnds.R;

import com.lenvar.android.imagepicker.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PicassoImageLoader implements ImageLoader {

    @Override
    public void displayImage(@NonNull Context context, @NonNull ImageView imageView, @NonNull String imagePath) {
        // resize without centerCrop or centerInside scales to exactly 164 by 131, ignoring the
        // source aspect ratio.
        Picasso.with(context).load(new File(imagePath)).placeholder(R.drawable.ic_defaut_pic).resize(164, 131).into(imageView);
    }
}
