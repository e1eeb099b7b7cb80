/*
 * Shows a list of study articles under a fixed header image in a RecyclerView, where adapter
 * position 0 is always the header and positions 1..n map to mDataSet entries 0..n-1. Callers
 * replace the rows with refresh or append to them with loadMore. Each row is bound from a string
 * map by fixed keys, and a tap reports the data-set index and its map to the registered
 * OnAdapterItemClickListener.
 */
package cn.jallarix.android.fnds.views.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.views.listeners.OnAdapterItemClickListener;
import cn.jallarix.android.support.base.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every data index is shifted by one because the header takes position 0, so any new position
 * arithmetic must subtract one before indexing mDataSet.
 */
public class StudyAdapter extends BaseAdapter<RecyclerView.ViewHolder> {
    private OnAdapterItemClickListener mAdapterItemClickListener;

    private List<HashMap<String, String>> mDataSet = new ArrayList<>();

    public StudyAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Copies the given entries into the adapter's own list instead of keeping the caller's list.
     */
    public void refresh(List<HashMap<String, String>> dataSet) {
        mDataSet.clear();
        mDataSet.addAll(dataSet);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows and redraws the whole list.
     */
    public void loadMore(List<HashMap<String, String>> dataSet) {
        mDataSet.addAll(dataSet);
        notifyDataSetChanged();
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener mAdapterItemClickListener) {
        this.mAdapterItemClickListener = mAdapterItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header is an ImageView built in code; every other position inflates item_study.
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            return new StudyHeader(new ImageView(getContext()));
        }
        return new StudyViewHolder(inflateView(R.layout.item_study, parent));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StudyViewHolder){
            // Only rows of this holder type reach here, so position is at least 1; position 3, for
            // example, reads mDataSet index 2.
            final HashMap<String, String> item = mDataSet.get(position - 1);
            final StudyViewHolder studyViewHolder = (StudyViewHolder) holder;
            setupImage(studyViewHolder.ivPic, item.get("url"));
            studyViewHolder.tvTitle.setText(item.get("title"));
            studyViewHolder.tvContent.setText(item.get("content"));
            studyViewHolder.tvReadCount.setText(item.get("readingVolume"));
            studyViewHolder.tvPraiseCount.setText(item.get("likes"));
            studyViewHolder.tvShareCount.setText(item.get("shareAmount"));

            // Passes the adapter position, which includes the header, so the last row is judged
            // against getItemCount().
            studyViewHolder.setLinePosition(position);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdapterItemClickListener != null) {
                        // Reports the data-set index, not the adapter position, so a listener gets
                        // 0 for the first article.
                        mAdapterItemClickListener.onAdapterItemClick(position - 1, item);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty data set still yields a count of 1 and shows
        // the header alone.
        return mDataSet.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return ITEM_VIEW_TYPE_HEADER;

        return ITEM_VIEW_TYPE_NORMAL;
    }

    class StudyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;
        TextView tvTitle;
        TextView tvContent;
        TextView tvReadCount;
        TextView tvPraiseCount;
        TextView tvShareCount;

        View vLine;

        public StudyViewHolder(View itemView) {
            super(itemView);

            ivPic = itemView.findViewById(R.id.item_pic);
            tvTitle = itemView.findViewById(R.id.item_title);
            tvContent = itemView.findViewById(R.id.item_content);
            tvReadCount = itemView.findViewById(R.id.item_read);
            tvPraiseCount = itemView.findViewById(R.id.item_praise);
            tvShareCount = itemView.findViewById(R.id.item_share);

            vLine = itemView.findViewById(R.id.line);
        }

        /**
         * Hides the divider only on the last adapter position; with two articles getItemCount() is
         * 3, so position 2 hides it. INVISIBLE keeps its space in the layout.
         */
        public void setLinePosition(int position) {
            if (position == getItemCount() - 1) {
                vLine.setVisibility(View.INVISIBLE);
            } else {
                vLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the ic_header image at full width, with its height following the image's aspect ratio
     * through adjustViewBounds.
     */
    class StudyHeader extends RecyclerView.ViewHolder {
        public StudyHeader(ImageView itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            itemView.setAdjustViewBounds(true);
            itemView.setImageResource(R.mipmap.ic_header);
        }
    }
}
