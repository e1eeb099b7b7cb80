/*
 * Base RecyclerView adapter that holds the owning Activity, inflates item layouts and loads images
 * from server-relative paths with Glide; the view type constants give subclasses shared item
 * kinds.
 */
package cn.jallarix.android.support.base;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;

import com.bumptech.glide.Glide;

public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected static final int ITEM_VIEW_TYPE_HEADER = 1;
    protected static final int ITEM_VIEW_TYPE_FOOTER = 2;
    protected static final int ITEM_VIEW_TYPE_TAB = 3;
    protected static final int ITEM_VIEW_TYPE_NO_TASK = 4;
    protected static final int ITEM_VIEW_TYPE_NORMAL = 0;
    protected static final int ITEM_VIEW_TYPE_SEARCH = -1;

    private Activity mContext;

    public BaseAdapter(Activity context) {
        this.mContext = context;
    }

    public Activity getContext() {
        return this.mContext;
    }

    protected View inflateView(@LayoutRes int layoutRes, ViewGroup parent) {
        // attachToRoot is false so RecyclerView attaches the row itself, while the parent's layout
        // params still apply.
        return mContext.getLayoutInflater().inflate(layoutRes, parent, false);
    }

    protected void setupImage(ImageView iv_label, String val) {
        // A null or empty val loads nothing, so a reused view keeps its earlier image.
        if (!TextUtils.isEmpty(val)) {
            // The regex matches a single backslash: a path img\a.png becomes img/a.png and is
            // appended to the server_path string.
            String url = APP.optString(R.string.server_path) + val.replaceAll("\\\\", "/");
            Glide.with(mContext)
                    .load(url)
                    .into(iv_label);
        }
    }
}
