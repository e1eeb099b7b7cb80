/*
 * Keeps a list of local picture paths shown as grid cells, each with a delete button. add and
 * addAll skip paths already in the list and notify only when something was added, and getImages
 * returns the list the adapter itself holds. Each cell is a quarter of the window width less 44dp
 * wide, and 80% of that tall.
 */
package cn.jallarix.android.fnds.views.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.support.base.BaseAdapter;
import cn.jallarix.android.support.utils.DisplayUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends BaseAdapter<PictureAdapter.PictureHolder> {

    private List<String> mPictureList = new ArrayList<>();
    private ImageLoader mImageLoader;
    private int mWindowWidth;
    public static final int GRID_COUNT = 4;

    public PictureAdapter(Activity context) {
        super(context);
        mImageLoader = ImageLoader.getInstance();
        // The window width is read once here and used for every cell created afterwards.
        mWindowWidth = DisplayUtils.getWindowSize()[0];
    }

    public List<String> getImages() {
        return mPictureList;
    }

    public void add(String path) {
        // Duplicates are found by string equality, so the same file written two different ways
        // counts as two pictures.
        if (!mPictureList.contains(path)) {
            mPictureList.add(path);
            notifyDataSetChanged();
        }
    }

    public void addAll(List<String> paths) {
        // One notify covers the whole batch, and none is sent when every path was already present.
        boolean add = false;
        for (String path : paths) {
            if (!mPictureList.contains(path)) {
                add = true;
                mPictureList.add(path);
            }
        }
        if (add) {
            notifyDataSetChanged();
        }
    }

    @Override
    public PictureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PictureHolder(inflateView(R.layout.item_picture, parent));
    }

    @Override
    public void onBindViewHolder(PictureHolder holder, final int position) {
        mImageLoader.displayImage("file://" + mPictureList.get(position), holder.mImg);

        holder.mDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the entry at the position captured when this cell was bound, then
                // refreshes the whole grid.
                mPictureList.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPictureList.size();
    }

    class PictureHolder extends RecyclerView.ViewHolder {

        ImageButton mDel;
        ImageView mImg;

        public PictureHolder(View itemView) {
            super(itemView);

            mDel = (ImageButton) itemView.findViewById(R.id.del);
            mImg = (ImageView) itemView.findViewById(R.id.picture);

            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // If dip2px(44) gives 132px on a 1080px window, the width is (1080 - 132) / 4 = 237px
            // and the height is 237 * 0.8 = 189.6, truncated to 189px.
            lp.width = (mWindowWidth - DisplayUtils.dip2px(44.0F)) / GRID_COUNT;
            lp.height = (int) (lp.width * 0.8);
            itemView.setLayoutParams(lp);
        }
    }
}
