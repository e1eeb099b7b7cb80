/*
 * Single-choice list dialog over Radio items. The caller may call loading() to show the progress
 * view, then bindData with the items and an optional tag. A tag that matches an item's tag
 * pre-checks that item. Tapping a different row unchecks the previously checked row, checks the
 * tapped one, passes it to the listener and dismisses. mLastPosition in the adapter is the shared
 * state that links these steps.
 */
package cn.jallarix.android.fnds.views.dialogs;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.support.base.BaseAdapter;
import cn.jallarix.android.support.base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class RadioDialog<T extends RadioDialog.Radio> extends BaseDialog {

    private TextView mTitleTv;

    private RecyclerView mRecyclerView;
    private RadioAdapter mRadioAdapter;
    private View mProgress;
    private View mNoData;

    public RadioDialog(@NonNull Context context) {
        super(context, R.layout.dialog_radio);
    }

    @Override
    protected void findViews() {
        mTitleTv = findViewById(R.id.action_title);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The context is cast to Activity, so constructing the dialog with any other context fails
        // here.
        mRecyclerView.setAdapter(mRadioAdapter = new RadioAdapter((Activity) mContext));

        mProgress = findViewById(R.id.dialog_loading);
        mNoData = findViewById(R.id.recycler_no_data);
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        mTitleTv.setText(title);
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        mTitleTv.setText(titleId);
    }

    /**
     * Only shows the progress view; bindData is what hides it again.
     */
    public void loading() {
        mProgress.setVisibility(View.VISIBLE);
    }

    public void bindData(List<T> list, String tag) {
        // A null or empty list hides the list and shows the no-data view, and a later list shows
        // again. The progress view is hidden in both cases.
        if (list != null && list.size() != 0) {
            // set appends to the adapter's list rather than replacing it, so a second bindData
            // call adds its items after the first batch.
            mRadioAdapter.set(list, tag);
            mRecyclerView.setVisibility(View.VISIBLE);
            mNoData.setVisibility(View.GONE);
        } else {

            mRecyclerView.setVisibility(View.GONE);
            mNoData.setVisibility(View.VISIBLE);

        }
        mProgress.setVisibility(View.GONE);
    }

    public void setOnRadioSelectedListener(OnRadioSelectedListener<T> mOnRadioSelectedListener) {
        // A null listener is ignored, so a previously set listener stays in place.
        if (mOnRadioSelectedListener != null) {
            mRadioAdapter.setOnRadioSelectedListener(mOnRadioSelectedListener);
        }
    }

    class RadioAdapter extends BaseAdapter<RadioAdapter.RadioVH> {

        private List<T> mDataSet = new ArrayList<>();
        private OnRadioSelectedListener mOnRadioSelectedListener;
        /**
         * -1 means nothing is checked yet, by a click or by the tag given to set().
         */
        private int mLastPosition = -1;

        public RadioAdapter(Activity activity) {
            super(activity);
        }

        public void setOnRadioSelectedListener(OnRadioSelectedListener<T> mOnRadioSelectedListener) {
            this.mOnRadioSelectedListener = mOnRadioSelectedListener;
        }

        /**
         * Appends the items and redraws the list, then checks the first item whose tag equals the
         * given one and records its index in mLastPosition. A null or empty tag skips the search.
         * A non-empty tag calls isTagEquals on every item until a match is found, so those items
         * need non-null tags.
         */
        public void set(List<T> list, String tag) {
            mDataSet.addAll(list);
            notifyDataSetChanged();
            if (TextUtils.isEmpty(tag)) return;
            for (T t : mDataSet) {
                if (t.isTagEquals(tag)) {
                    t.setCheck(true);
                    mLastPosition = mDataSet.indexOf(t);
                    break;
                }
            }
        }

        @Override
        public RadioVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RadioVH(inflateView(R.layout.item_radio, parent));
        }

        @Override
        public void onBindViewHolder(RadioVH holder, final int position) {
            final T item = mDataSet.get(position);
            holder.ckxText.setText(item.getText());
            holder.ckxText.setChecked(item.isCheck());
            holder.setLinePosition(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: the row at 2 is checked and row 4 is tapped. Row 2 is unchecked and
                    // redrawn, row 4 is toggled to checked, the listener gets (item 4, 4),
                    // mLastPosition becomes 4 and the dialog closes. If row 2 itself is tapped, it
                    // is unchecked and the method returns without calling the listener, leaving
                    // mLastPosition at 2 and the dialog open.
                    if (mLastPosition != -1 && mLastPosition < getItemCount()) {
                        mDataSet.get(mLastPosition).setCheck(false);
                        notifyItemChanged(mLastPosition);
                        if (mLastPosition == position) {
                            return;
                        }
                    }
                    item.setCheck(!item.isCheck());
                    notifyItemChanged(position);
                    if (mOnRadioSelectedListener != null) {
                        mOnRadioSelectedListener.onRadioSelected(item, position);
                    }
                    mLastPosition = position;
                    // Every successful selection closes the dialog.
                    RadioDialog.this.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }


        class RadioVH extends RecyclerView.ViewHolder {
            private CheckBox ckxText;
            private View vLine = null;

            public RadioVH(View itemView) {
                super(itemView);
                ckxText = itemView.findViewById(R.id.text);
                vLine = itemView.findViewById(R.id.line);
            }

            /**
             * Hides the divider on the first row, so dividers appear only between rows.
             */
            public void setLinePosition(int position) {
                if (position == 0) {
                    vLine.setVisibility(View.INVISIBLE);
                } else {
                    vLine.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public interface OnRadioSelectedListener<T> {
        void onRadioSelected(T t, int position);
    }

    /**
     * Item model that T must extend: display text, a tag used to match the preselection, and a
     * check flag that starts false.
     */
    public static class Radio {
        private String text;
        private String tag;
        private boolean isCheck = false;

        public Radio(){}

        public Radio(String show, String tag) {
            this();
            this.text = show;
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public boolean isTagEquals(String tag) {
            // Calls equals on this item's own tag, so it throws when this item's tag is null.
            return this.tag.equals(tag);
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }
    }
}
