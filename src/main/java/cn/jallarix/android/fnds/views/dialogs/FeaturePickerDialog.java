/*
 * Lets the user tick any number of options in each of several feature groups and reports the picks
 * as display text plus a JSON-style string. findViews builds one FeatureAdapter per entry of
 * R.array.feature and stores each as the tag of a vertical tab. Selecting a tab swaps that adapter
 * into the shared RecyclerView, so each group's check state lives in its own adapter and survives
 * tab switches. Each adapter also shows its overlay view while any of its items is checked. OK
 * walks every adapter to build both strings and then dismisses; reset clears every adapter and
 * leaves the dialog open.
 */
package cn.jallarix.android.fnds.views.dialogs;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.utils.BirdsFilterUtils;
import cn.jallarix.android.support.base.BaseAdapter;
import cn.jallarix.android.support.base.BaseDialog;
import cn.jallarix.android.support.widgets.tab.VerticalTabLayout;

import java.util.ArrayList;
import java.util.List;

public class FeaturePickerDialog extends BaseDialog implements View.OnClickListener {

    private TextView mTitleTv;
    private FeatureAdapter[] mFeatureAdapters;
    private OnFeaturePickedListener mOnFeaturePickedListener;

    public FeaturePickerDialog(@NonNull Context context) {
        super(context, R.layout.dialog_picker_feature);
    }

    @Override
    protected void findViews() {
        mTitleTv = findViewById(R.id.action_title);
        VerticalTabLayout leftVtl = findViewById(R.id.vtl_left);

        // Its length sets how many adapters are built, and the loop indexes mFeatureArrayIds and
        // mFeatureShrouds with the same i. R.array.feature must therefore hold exactly seven
        // entries. Fewer entries fail at mFeatureShrouds[6], and more fail at mFeatureArrayIds[7].
        String[] mFeatures = getContext().getResources().getStringArray(R.array.feature);
        int[] mFeatureArrayIds = {
                R.array.feature_head,
                R.array.feature_neck,
                R.array.feature_chest,
                R.array.feature_wing,
                R.array.feature_waist,
                R.array.feature_claw,
                R.array.feature_tail
        };
        // Each overlay view is stored at the same index as its group's string-array id, and its
        // adapter toggles it.
        View[] mFeatureShrouds = new View[mFeatures.length];
        mFeatureShrouds[0] = findViewById(R.id.iconography_head);
        mFeatureShrouds[1] = findViewById(R.id.iconography_neck);
        mFeatureShrouds[2] = findViewById(R.id.iconography_chest);
        mFeatureShrouds[3] = findViewById(R.id.iconography_wing);
        mFeatureShrouds[4] = findViewById(R.id.iconography_waist);
        mFeatureShrouds[5] = findViewById(R.id.iconography_claw);
        mFeatureShrouds[6] = findViewById(R.id.iconography_tail);

        mFeatureAdapters = new FeatureAdapter[mFeatures.length];

        for (int i = 0; i < mFeatures.length; i++) {
            // The constructor first fills the adapter from R.array.habitus, and setItems on the
            // next line clears that list and replaces it with the group's own array.
            mFeatureAdapters[i] = new FeatureAdapter(getActivity());
            mFeatureAdapters[i].setItems(getContext().getResources().getStringArray(mFeatureArrayIds[i]));
            mFeatureAdapters[i].setShroudsView(mFeatureShrouds[i]);
            mFeatureAdapters[i].setFeature(mFeatures[i]);
            // The tag carries the adapter, and the tab listener reads it back to attach it to the
            // RecyclerView.
            leftVtl.addTab(leftVtl.newTab().setText(mFeatures[i]).setTag(mFeatureAdapters[i]));
        }

        final RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Change animations are turned off on the next line, so toggling one cell rebinds it
        // without a cross-fade.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // This listener is the only code that sets the RecyclerView's adapter, so it is registered
        // before the first tab is selected.
        leftVtl.setOnTabSelectedListener(new VerticalTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(VerticalTabLayout.Tab tab, int position) {
                recyclerView.setAdapter((RecyclerView.Adapter) tab.getTag());
            }

            @Override
            public void onTabReleased(VerticalTabLayout.Tab tab, int position) {

            }
        });
        leftVtl.setSelectedTab(0);

        findViewById(R.id.reset).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        mTitleTv.setText(title);
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        mTitleTv.setText(titleId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The JSON string is built in tab order, one key per group. Suppose groups X and Y use
            // keys kx and ky, X has "a" and "b" checked and Y has nothing checked. Then json is
            // {"kx":["a","b"],"ky":[]} and show is "X-a；X-b；".
            case R.id.ok:
                if (mOnFeaturePickedListener != null) {
                    StringBuilder show = new StringBuilder();
                    StringBuilder json = new StringBuilder();
                    json.append("{");
                    for (FeatureAdapter mFeatureAdapter : mFeatureAdapters) {
                        json.append("\"" + BirdsFilterUtils.getFeatureKey(mFeatureAdapter.getFeature()) + "\":");
                        json.append(mFeatureAdapter.getCheckToJson());
                        json.append(",");

                        show.append(mFeatureAdapter.getCheckToText());
                    }
                    // Drops the trailing comma left by the last group. The length is greater than
                    // 1 whenever at least one adapter exists.
                    if (json.length() > 1) {
                        json.deleteCharAt(json.length() - 1);
                    }
                    json.append("}");
                    // When BirdsFilterUtils.isFeatureNone accepts the built string, the listener
                    // receives null for both arguments instead of the strings.
                    if (!BirdsFilterUtils.isFeatureNone(json.toString())) {
                        mOnFeaturePickedListener.onFeaturePicked(show.toString(), json.toString());
                    }else {
                        mOnFeaturePickedListener.onFeaturePicked(null,null);
                    }
                }
                // The dialog dismisses on OK even when no listener is set.
                dismiss();
                break;
            case R.id.reset:
                // Reset only clears checks and hides overlays; it does not call the listener or
                // close the dialog.
                for (FeatureAdapter mFeatureAdapter : mFeatureAdapters) {
                    mFeatureAdapter.unchecked();
                }
                break;
        }

    }


    /**
     * Adapter for a single group. It holds that group's items with their check flags, the group's
     * label and the overlay view that mirrors whether anything is checked.
     */
    class FeatureAdapter extends BaseAdapter<FeatureAdapter.FeatureViewHolder> {

        private List<RadioFeature> mFeatures = new ArrayList<>();
        /**
         * Can be null, and every use checks for that.
         */
        private View mShroudsView;
        private String mFeature;

        public FeatureAdapter(Activity activity) {
            super(activity);
            String[] mHabituArrays = FeaturePickerDialog.this.getActivity().getResources().getStringArray(R.array.habitus);
            for (String habitu : mHabituArrays) {
                mFeatures.add(new RadioFeature(habitu));
            }
        }

        public void setItems(String[] items) {
            mFeatures.clear();
            for (String item : items) {
                mFeatures.add(new RadioFeature(item));
            }
            notifyDataSetChanged();
        }

        public void setShroudsView(View mShroudsView) {
            this.mShroudsView = mShroudsView;
        }

        public void setFeature(String mFeature) {
            this.mFeature = mFeature;
        }

        public String getFeature() {
            return mFeature;
        }

        /**
         * Returns true as soon as one item is checked, and false for an empty list.
         */
        public boolean isHaveChecked() {
            for (RadioFeature item : mFeatures) {
                if (item.isCheck()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Each checked item adds "label-text；". For example, label X with "a" and "b" checked
         * gives "X-a；X-b；", and with nothing checked it gives "".
         */
        public String getCheckToText() {
            StringBuilder builder = new StringBuilder();
            for (RadioFeature item : mFeatures) {
                if (item.isCheck()) {
                    builder.append(mFeature).append("-").append(item.text).append("；");
                }
            }
            return builder.toString();
        }

        /**
         * Produces a JSON-style array of the checked texts in list order: "a" and "b" checked
         * gives ["a","b"], and nothing checked gives []. The length test trims the trailing comma
         * only when at least one item was appended.
         */
        public String getCheckToJson() {
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            for (RadioFeature item : mFeatures) {
                if (item.isCheck()) {
                    builder.append("\"" + item.text + "\",");
                }
            }
            if (builder.length() > 1) {
                builder.deleteCharAt(builder.length() - 1);
            }
            return builder.append("]").toString();
        }

        /**
         * Resets every flag, hides the overlay and rebinds all cells so the checkboxes redraw
         * unticked.
         */
        public void unchecked() {
            for (RadioFeature item : mFeatures) {
                if (item.isCheck()) {
                    item.setCheck(false);
                }
            }
            if (mShroudsView != null) {
                mShroudsView.setVisibility(View.INVISIBLE);
            }
            notifyDataSetChanged();
        }

        @Override
        public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FeatureViewHolder(inflateView(R.layout.item_habitus_dialog, parent));
        }

        @Override
        public void onBindViewHolder(FeatureViewHolder holder, final int position) {
            // The CheckBox only displays the state; the click handler on the whole row flips the
            // RadioFeature flag and rebinds that position.
            final RadioFeature item = mFeatures.get(position);
            holder.ckxItem.setChecked(item.isCheck());
            holder.ckxItem.setText(item.text);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setCheck(!item.isCheck());
                    notifyItemChanged(position);
                    if (mShroudsView != null) {
                        // Rescans the whole group after each toggle, so the overlay stays visible
                        // until the last checked item is unticked.
                        mShroudsView.setVisibility(isHaveChecked() ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mFeatures.size();
        }


        /**
         * Item model: the display text and a check flag that starts false.
         */
        private class RadioFeature {
            private boolean check = false;
            private String text;

            public RadioFeature(String text) {
                this.text = text;
            }

            public boolean isCheck() {
                return check;
            }

            public void setCheck(boolean check) {
                this.check = check;
            }
        }


        class FeatureViewHolder extends RecyclerView.ViewHolder {
            private CheckBox ckxItem;

            public FeatureViewHolder(View itemView) {
                super(itemView);
                ckxItem = itemView.findViewById(R.id.check);
            }
        }
    }


    /**
     * With no listener set, OK only dismisses the dialog.
     */
    public void setOnFeaturePickedListener(OnFeaturePickedListener onFeaturePickedListener) {
        mOnFeaturePickedListener = onFeaturePickedListener;
    }


    /**
     * show is the concatenated "label-text；" pieces and json is the object string. Both are null
     * when isFeatureNone accepts the result.
     */
    public interface OnFeaturePickedListener {
        void onFeaturePicked(String show, String json);
    }
}
