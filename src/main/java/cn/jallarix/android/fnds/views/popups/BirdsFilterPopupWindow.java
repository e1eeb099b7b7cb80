/*
 * Builds a full-height popup for filtering birds across four ViewPager pages: a colour grid that
 * allows at most three picks, a single-choice somatotype row, a habitus checklist, and
 * per-body-part feature checklists switched by a vertical tab bar. Every page reports toggles
 * through one shared listener, which keeps mLabelList in step and redraws it as removable chips in
 * a LabelsView beside an "(n/66)" counter. Tapping a chip routes back to the page that made it,
 * using the chip's tag and position, and unchecks that item there. The confirm button collects
 * every page's selection into a string map and hands it to OnFilterOkListener with the chip count.
 * All views and adapters are created in a Runnable posted from findViews, so those fields stay
 * null until it has run.
 */
package cn.jallarix.android.fnds.views.popups;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.utils.BirdsFilterUtils;
import cn.jallarix.android.fnds.views.adapters.FilterPagerAdapter;
import cn.jallarix.android.support.base.BaseAdapter;
import cn.jallarix.android.support.base.BasePopupWindow;
import cn.jallarix.android.support.widgets.tab.VerticalTabLayout;

import com.donkingliang.labels.LabelsView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BirdsFilterPopupWindow extends BasePopupWindow
        implements View.OnClickListener, LabelsView.LabelTextProvider<BirdsFilterPopupWindow.Label> {

    /**
     * Tags start at 7 because tags 0 to 6 are taken by the feature adapters, which use their own
     * index as tag. The chip click handler sends any tag that is not one of these three into
     * mFeatureAdapters.
     */
    private static final int TAG_COLORS = 7;
    private static final int TAG_SOMATOTYPE = 8;
    private static final int TAG_HABITUS = 9;

    /**
     * Shows "(n/66)", where n is mLabelList.size(). It is rewritten after every add, remove or
     * reset.
     */
    private TextView mFilterCount;

    /**
     * Chip data in display order, newest first. It is the single source for the chip count and for
     * the count passed to the OK listener.
     */
    private List<Label> mLabelList;
    private LabelsView mLabelView;

    private CheckItemAdapter mHabitusAdapter;
    private SomatotypeViewHolder mSomatotypeViewHolder;
    private ColorsAdapter mColorsAdapter;
    /**
     * One adapter per body part, indexed the same way as the feature string array and by the chip
     * tag. It is filled in the posted setup Runnable.
     */
    private CheckItemAdapter[] mFeatureAdapters;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private OnFilterOkListener mOnFilterOkListener;


    public void setOnFilterOkListener(OnFilterOkListener onFilterOkListener) {
        mOnFilterOkListener = onFilterOkListener;
    }

    /**
     * The height is MATCH_PARENT, and with clipping disabled the window is allowed to extend past
     * the screen bounds instead of being squeezed to fit.
     */
    public BirdsFilterPopupWindow(Context context) {
        super(context, R.layout.popup_birds_filter);
        setAnimationStyle(R.style.FilterPopAnimStyle);
        shieldSysBack();
        offContentOnClick();
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setClippingEnabled(false);
    }

    @Override
    protected void findViews() {
        // The list is created here, outside the posted Runnable, so it exists before any view
        // callback can read or change it.
        mLabelList = new ArrayList<>();

        // The setup work runs later on the content view's message queue, not inside findViews.
        // Until it runs, mColorsAdapter, mSomatotypeViewHolder, mHabitusAdapter and
        // mFeatureAdapters are all null. The progress bar at the end of the Runnable is hidden
        // only once everything has been wired.
        getContentView().post(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.title_bar_left_btn).setOnClickListener(BirdsFilterPopupWindow.this);
                findViewById(R.id.title_bar_right_btn).setOnClickListener(BirdsFilterPopupWindow.this);
                mFilterCount = findViewById(R.id.filter_count);
                mLabelView = findViewById(R.id.labels);
                mTabLayout = findViewById(R.id.tl_tabs);
                mViewPager = findViewById(R.id.vp_filter);
                findViewById(R.id.filter_close).setOnClickListener(BirdsFilterPopupWindow.this);

                // Chip removal goes the other way from the shared checked-change listener. The
                // page's uncheck(...) methods never call that listener, so this handler must
                // remove the chip and the Label object itself.
                mLabelView.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
                    @Override
                    public void onLabelClick(TextView label, Object data, int position) {
                        // Each case uses Label.position differently. For colours, habitus and
                        // features it is the adapter row. For somatotype it is the view id of the
                        // check mark, which SomatotypeViewHolder.uncheck(int) switches on.
                        if (data instanceof Label) {
                            switch (((Label) data).tag) {
                                case TAG_COLORS:
                                    mColorsAdapter.uncheck(((Label) data).position);
                                    break;
                                case TAG_SOMATOTYPE:
                                    mSomatotypeViewHolder.uncheck(((Label) data).position);
                                    break;
                                case TAG_HABITUS:
                                    mHabitusAdapter.uncheck(((Label) data).position);
                                    break;
                                default:
                                    // The bounds and null check keep a tag that matches no feature
                                    // adapter from throwing. In that case only the chip itself is
                                    // removed.
                                    if (mFeatureAdapters.length > ((Label) data).tag
                                            && mFeatureAdapters[((Label) data).tag] != null) {
                                        mFeatureAdapters[((Label) data).tag].uncheck(((Label) data).position);
                                    }
                                    break;
                            }
                        }
                        // The chip view is removed directly rather than by calling setLabels
                        // again. mLabelList.remove(data) matches the same Label instance, because
                        // Label does not override equals.
                        mLabelView.removeView(label);
                        mLabelList.remove(data);
                        mFilterCount.setText("(" + mLabelList.size() + "/66)");
                    }
                });

                // The one listener is shared by all four pages. Every toggle from any page ends
                // with a full redraw of the chips and the counter.
                OnAdapterItemCheckedChangeListener onAdapterItemCheckedChangeListener
                        = new OnAdapterItemCheckedChangeListener() {
                    @Override
                    public void onAdapterItemCheckedChanged(Label label, boolean checked) {
                        if (!checked) {
                            for (int i = 0; i < mLabelList.size(); i++) {
                                // On uncheck, the first Label with the same text is removed. Texts
                                // must be unique across pages, or the wrong chip could go. Feature
                                // labels are prefixed with "<feature>-" to keep them apart from
                                // habitus ones.
                                if (mLabelList.get(i).text.equals(label.text)) {
                                    mLabelList.remove(i);
                                    break;
                                }
                            }
                        } else {
                            // New selections go to index 0, so the most recent pick is shown
                            // first.
                            mLabelList.add(0, label);
                        }
                        mFilterCount.setText("(" + mLabelList.size() + "/66)");
                        mLabelView.setLabels(mLabelList, BirdsFilterPopupWindow.this);
                    }
                };



                /*
                 *
                 * 选颜色的适配器和其UI
                 *
                 * */


                View filterColors = View.inflate(getContext(), R.layout.view_filter_colors, null);
                RecyclerView rvColors = filterColors.findViewById(R.id.recycler_view);
                rvColors.setHasFixedSize(true);
                // Two columns for the colour swatches. The habitus and feature grids below use
                // three.
                rvColors.setLayoutManager(new GridLayoutManager(getContext(), 2));
                SimpleItemAnimator animator = (SimpleItemAnimator) rvColors.getItemAnimator();
                // Turning off change animations stops notifyItemChanged from cross-fading a row
                // when its check mark toggles. The cast assumes the RecyclerView's default item
                // animator is a SimpleItemAnimator.
                animator.setSupportsChangeAnimations(false);
                // The popup's Context must be an Activity, or this cast throws. The same cast is
                // used for every adapter below.
                mColorsAdapter = new ColorsAdapter((Activity) getContext());
                mColorsAdapter.setOnAdapterItemCheckedChangeListener(onAdapterItemCheckedChangeListener);
                rvColors.setAdapter(mColorsAdapter);



                /*
                 *
                 * 选体型的适配器和其UI
                 *
                 * */


                View filterSomatotype = View.inflate(getContext(), R.layout.view_filter_somatotype, null);
                // Somatotype is not a list. It is a fixed layout of five options handled by a
                // plain view-holder object that shares the same listener.
                mSomatotypeViewHolder = new SomatotypeViewHolder(filterSomatotype);
                mSomatotypeViewHolder.setOnAdapterItemCheckedChangeListener(onAdapterItemCheckedChangeListener);


                /*
                 *
                 * 选生活习性的适配器和其UI
                 *
                 * */


                View filterHabitus = View.inflate(getContext(), R.layout.view_filter_habitus, null);
                RecyclerView rvHabitus = filterHabitus.findViewById(R.id.recycler_view);
                rvHabitus.setHasFixedSize(true);
                rvHabitus.setLayoutManager(new GridLayoutManager(getContext(), 3));
                animator = (SimpleItemAnimator) rvHabitus.getItemAnimator();
                animator.setSupportsChangeAnimations(false);
                // TAG_HABITUS routes a removed habitus label back to this adapter.
                mHabitusAdapter = new CheckItemAdapter((Activity) getContext(), TAG_HABITUS);
                // Habitus gets neither a shrouds view nor a feature name, so its getCheckToJson
                // produces the dash-joined form rather than a JSON array.
                mHabitusAdapter.setItems(getContext().getResources().getStringArray(R.array.habitus));
                mHabitusAdapter.setOnAdapterItemCheckedChangeListener(onAdapterItemCheckedChangeListener);
                rvHabitus.setAdapter(mHabitusAdapter);


                /*
                 *
                 * 选各肢体特征的适配器和其UI
                 *
                 * */


                View filterFeature = View.inflate(getContext(), R.layout.view_filter_feature, null);
                VerticalTabLayout vtlFeature = filterFeature.findViewById(R.id.vtl_left);
                String[] feature
                        = getContext().getResources().getStringArray(R.array.feature);
                // This array is index-aligned with the feature string array and with shroudsView.
                // Entry i supplies the items for tab i.
                int[] featureArrayIds = new int[] {
                        R.array.feature_head,
                        R.array.feature_neck,
                        R.array.feature_chest,
                        R.array.feature_wing,
                        R.array.feature_waist,
                        R.array.feature_claw,
                        R.array.feature_tail};
                // shroudsView is sized from the feature array, but indices 0 to 6 are written, and
                // the loop below reads featureArrayIds[i]. The code therefore works only when the
                // feature array holds exactly seven entries.
                View[] shroudsView = new View[feature.length];
                shroudsView[0] = filterFeature.findViewById(R.id.iconography_head);
                shroudsView[1] = filterFeature.findViewById(R.id.iconography_neck);
                shroudsView[2] = filterFeature.findViewById(R.id.iconography_chest);
                shroudsView[3] = filterFeature.findViewById(R.id.iconography_wing);
                shroudsView[4] = filterFeature.findViewById(R.id.iconography_waist);
                shroudsView[5] = filterFeature.findViewById(R.id.iconography_claw);
                shroudsView[6] = filterFeature.findViewById(R.id.iconography_tail);
                mFeatureAdapters = new CheckItemAdapter[feature.length];
                for (int i = 0; i < feature.length; i++) {
                    // The adapter's tag is its index i, which is how a feature chip finds its
                    // adapter again through mFeatureAdapters[tag].
                    mFeatureAdapters[i] = new CheckItemAdapter((Activity) getContext(), i);
                    mFeatureAdapters[i].setItems(getContext().getResources().getStringArray(featureArrayIds[i]));
                    mFeatureAdapters[i].setShroudsView(shroudsView[i]);
                    mFeatureAdapters[i].setFeature(feature[i]);
                    mFeatureAdapters[i].setOnAdapterItemCheckedChangeListener(onAdapterItemCheckedChangeListener);
                    // Each tab carries its adapter as its tag. Selecting the tab swaps that
                    // adapter into the single shared RecyclerView.
                    vtlFeature.addTab(vtlFeature.newTab().setText(feature[i]).setTag(mFeatureAdapters[i]));
                }

                // All seven feature adapters take turns on this one RecyclerView. Check state
                // lives in each adapter's FilterItem list, so picks survive switching tabs.
                final RecyclerView rvFeature = filterFeature.findViewById(R.id.recycler_view);
                rvFeature.setHasFixedSize(true);
                rvFeature.setLayoutManager(new GridLayoutManager(getContext(), 3));
                animator = (SimpleItemAnimator) rvFeature.getItemAnimator();
                animator.setSupportsChangeAnimations(false);

                vtlFeature.setOnTabSelectedListener(new VerticalTabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(VerticalTabLayout.Tab tab, int position) {
                        // This is the only place rvFeature gets an adapter.
                        rvFeature.setAdapter((RecyclerView.Adapter) tab.getTag());
                    }

                    @Override
                    public void onTabReleased(VerticalTabLayout.Tab tab, int position) {
                    }
                });
                // Selecting tab 0 is what gives rvFeature its first adapter. Without it, the
                // feature list starts empty.
                vtlFeature.setSelectedTab(0);


                // The order of this list sets the page order that the TabLayout shows: colours,
                // somatotype, habitus, features.
                FilterPagerAdapter filterPagerAdapter
                        = new FilterPagerAdapter(Arrays.asList(filterColors, filterSomatotype, filterHabitus, filterFeature));
                mViewPager.setAdapter(filterPagerAdapter);
                mTabLayout.setupWithViewPager(mViewPager);
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Three buttons share this handler. Each branch below uses adapters created in the posted
        // setup Runnable.
        switch (v.getId()) {
            case R.id.filter_close:
                dismiss();
                break;
            case R.id.title_bar_left_btn:
                // Reset unchecks every page directly. None of these calls reach the shared
                // listener, so the chips, the list and the counter are cleared by hand below.
                mColorsAdapter.uncheck();
                mSomatotypeViewHolder.uncheck();
                mHabitusAdapter.uncheck();
                for (CheckItemAdapter i : mFeatureAdapters) {
                    i.uncheck();
                }
                mFilterCount.setText("(0/66)");
                mLabelView.removeAllViews();
                mLabelList.clear();
                break;
            case R.id.title_bar_right_btn:
                // Each key is added only when its page has a selection. With nothing picked, the
                // listener gets an empty map.
                HashMap<String, String> postParams = new HashMap<>();
                String json;

                // The colour string is dash-joined, such as "a-b" for two picks. An empty string
                // means none were picked.
                json = mColorsAdapter.getCheckToJson();
                if (json.length() > 0) {
                    postParams.put("colors", json);
                }

                // getCheckClickId returns 0 when no somatotype is checked. Otherwise the checked
                // mark's view tag is turned into a value by BirdsFilterUtils.
                int checkedId = mSomatotypeViewHolder.getCheckClickId();
                if (checkedId != 0) {
                    json = BirdsFilterUtils.getSomatotypeIndex(mSomatotypeViewHolder.getCheckByClickId(checkedId).getTag().toString());
                    // A result of "-1" from getSomatotypeIndex leaves the somatotype key out.
                    if (!json.equals("-1")) {
                        postParams.put("somatotype", json);
                    }
                }

                json = mHabitusAdapter.getCheckToJson();
                if (json.length() > 0) {
                    postParams.put("habitus", json);
                }

                // The result is a JSON object with one key per feature adapter, whose value is
                // that adapter's array. Example: two adapters, one with a pick, give
                // {"k1":["x"],"k2":[]}. Every adapter is written even when it has nothing checked.
                StringBuilder featuresJson = new StringBuilder("{");
                for (CheckItemAdapter j : mFeatureAdapters) {
                    featuresJson.append("\"" + BirdsFilterUtils.getFeatureKey(j.getFeature()) + "\":");
                    featuresJson.append(j.getCheckToJson());
                    featuresJson.append(",");
                }

                // This removes the trailing comma. With no adapters the builder is just "{", so
                // nothing is removed and the result is "{}".
                if (featuresJson.length() > 1) {
                    featuresJson.deleteCharAt(featuresJson.length() - 1);
                }
                featuresJson.append("}");

                // BirdsFilterUtils.isFeatureNone decides whether the assembled object counts as a
                // selection. When it does not, the "feature" key is omitted.
                if (!BirdsFilterUtils.isFeatureNone(featuresJson.toString())) {
                    postParams.put("feature", featuresJson.toString());
                }

                if (mOnFilterOkListener != null) {
                    // The count is the number of chips, not the number of map entries. For
                    // example, two colours and one feature item give count 3 but only two keys.
                    mOnFilterOkListener.onFilterOkClick(postParams, mLabelList.size());
                }

                dismiss();
                break;
        }
    }


    /**
     * A shared checked flag for the colour and list items. It starts false, and only user clicks
     * and the uncheck methods change it.
     */
    private class Select {
        private boolean check = false;

        public Select() {

        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }


    /*
     *
     * 选颜色的适配器部分 ↓
     *
     * */


    class ColorsAdapter extends BaseAdapter<ColorsAdapter.ColorsViewHolder> {

        /**
         * One entry per colour name, each paired by index with a swatch drawable.
         */
        private List<FilterColor> mColors;
        /**
         * Counts the checked colours so onClick can refuse a fourth pick. Every path that changes
         * a colour's check state keeps it in step.
         */
        private int mSelectCount;

        private OnAdapterItemCheckedChangeListener mOnAdapterItemCheckedChangeListener;


        public ColorsAdapter(Activity activity) {
            super(activity);
            mColors = new ArrayList<>();

            String[] colors = activity.getResources().getStringArray(R.array.colors);
            int[] colorsRes = new int[] {R.drawable.blocks_color_black, R.drawable.blocks_color_white,
                    R.drawable.blocks_color_red, R.drawable.blocks_color_gray,
                    R.drawable.blocks_color_orange, R.drawable.blocks_color_green,
                    R.drawable.blocks_color_yellow, R.drawable.blocks_color_blue,
                    R.drawable.blocks_color_brownness};

            // The loop runs over the names, so the colors string array must not be longer than the
            // nine swatch ids, or colorsRes[i] throws.
            for (int i = 0; i < colors.length; i++) {
                mColors.add(new FilterColor(colors[i], colorsRes[i]));
            }
        }

        /**
         * Clears every colour and resets the counter to 0 without calling the listener. Callers
         * clear the chips themselves.
         */
        public void uncheck() {
            for (FilterColor i : mColors) {
                if (i.isCheck()) {
                    i.setCheck(false);
                }
            }
            mSelectCount = 0;
            notifyDataSetChanged();
        }

        public void uncheck(int clickPosition) {
            if (clickPosition < mColors.size()) {
                // keep the selection limit in step with the checked colors
                if (mColors.get(clickPosition).isCheck()) {
                    mSelectCount--;
                }
                mColors.get(clickPosition).setCheck(false);
                notifyItemChanged(clickPosition);
            }
        }

        /**
         * Joins checked colour names in list order, each preceded by "-", then drops the first
         * dash. Checked "a" and "c" give "-a-c", then "a-c". No picks give "".
         */
        public String getCheckToJson() {
            StringBuilder builder = new StringBuilder();
            for (FilterColor i : mColors) {
                if (i.isCheck()) {
                    builder.append("-");
                    builder.append(i.text);
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(0);
            }
            return builder.toString();
        }

        public void setOnAdapterItemCheckedChangeListener(OnAdapterItemCheckedChangeListener onAdapterItemCheckedChangeListener) {
            mOnAdapterItemCheckedChangeListener = onAdapterItemCheckedChangeListener;
        }

        @Override
        public ColorsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorsViewHolder(inflateView(R.layout.item_filter_color, parent));
        }

        @Override
        public void onBindViewHolder(final ColorsViewHolder holder, final int position) {
            final FilterColor item = mColors.get(position);
            holder.vBlocks.setBackgroundResource(item.res);
            holder.tvText.setText(item.text);
            holder.vCheck.setVisibility(item.isCheck() ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking is capped at three. With mSelectCount at 3, tapping an unchecked
                    // colour returns before any state change or callback, so no chip is added.
                    if (!item.isCheck()) {
                        if (mSelectCount == 3) {
                            return;
                        } else {
                            mSelectCount++;
                        }
                    } else {
                        mSelectCount--;
                    }
                    // The flag flips after the counter is adjusted, so the listener below receives
                    // the new state.
                    item.setCheck(!item.isCheck());
                    notifyItemChanged(position);

                    // The Label keeps this row's position, so tapping the chip can call
                    // uncheck(position) on this adapter.
                    if (mOnAdapterItemCheckedChangeListener != null) {
                        mOnAdapterItemCheckedChangeListener.onAdapterItemCheckedChanged(
                                new Label(item.text, TAG_COLORS, position),
                                item.isCheck());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mColors.size();
        }

        /**
         * A colour entry: its display name, which is also the chip text and the value sent, and
         * the drawable for its swatch.
         */
        private class FilterColor extends Select {
            String text;
            @DrawableRes
            int res;

            public FilterColor(String text, int res) {
                this.text = text;
                this.res = res;
            }
        }

        class ColorsViewHolder extends RecyclerView.ViewHolder {

            private View vBlocks;
            private View vCheck;
            private TextView tvText;


            public ColorsViewHolder(View itemView) {
                super(itemView);
                vBlocks = itemView.findViewById(R.id.blocks);
                vCheck = itemView.findViewById(R.id.check);
                tvText = itemView.findViewById(R.id.text);
            }
        }
    }


    /*
     *
     * 选体型的适配器部分
     *
     * */


    class SomatotypeViewHolder implements View.OnClickListener {

        /**
         * Each field is the check mark for one of the five options. A mark's visibility is the
         * option's checked state; no separate flag is kept.
         */
        private View vSparrowCheck, vCentreCheck1, vTurtledoveCheck, vCentreCheck2, vCormorantCheck;

        private OnAdapterItemCheckedChangeListener mOnAdapterItemCheckedChangeListener;

        public void setOnAdapterItemCheckedChangeListener(OnAdapterItemCheckedChangeListener onAdapterItemCheckedChangeListener) {
            mOnAdapterItemCheckedChangeListener = onAdapterItemCheckedChangeListener;
        }

        /**
         * Click listeners sit on the option views, while the check marks are separate views.
         * getCheckClickId and getCheckByClickId translate between the two id sets.
         */
        SomatotypeViewHolder(View view) {
            vSparrowCheck = view.findViewById(R.id.check_sparrow);
            vCentreCheck1 = view.findViewById(R.id.check_centre_1);
            vTurtledoveCheck = view.findViewById(R.id.check_turtledove);
            vCentreCheck2 = view.findViewById(R.id.check_centre_2);
            vCormorantCheck = view.findViewById(R.id.check_cormorant);
            view.findViewById(R.id.sparrow).setOnClickListener(this);
            view.findViewById(R.id.centre1).setOnClickListener(this);
            view.findViewById(R.id.turtledove).setOnClickListener(this);
            view.findViewById(R.id.centre2).setOnClickListener(this);
            view.findViewById(R.id.cormorant).setOnClickListener(this);
        }

        /**
         * Only the first visible mark found by getCheckClickId is hidden. onClick keeps at most
         * one mark visible, so this clears the selection.
         */
        public void uncheck() {
            if (getCheckClickId() != 0) {
                getCheckByClickId(getCheckClickId()).setVisibility(View.INVISIBLE);
            }
        }

        /**
         * The argument is a check-mark view id, not an option id, because that is what chips store
         * as Label.position.
         */
        public void uncheck(int checkId) {
            switch (checkId) {
                case R.id.check_centre_1:
                    vCentreCheck1.setVisibility(View.INVISIBLE);
                    break;
                case R.id.check_centre_2:
                    vCentreCheck2.setVisibility(View.INVISIBLE);
                    break;
                case R.id.check_cormorant:
                    vCormorantCheck.setVisibility(View.INVISIBLE);
                    break;
                case R.id.check_sparrow:
                    vSparrowCheck.setVisibility(View.INVISIBLE);
                    break;
                case R.id.check_turtledove:
                    vTurtledoveCheck.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }

        /**
         * Marks are checked in a fixed order, and the click id of the first visible one is
         * returned. 0 means nothing is selected, which onClick and the OK button both rely on.
         */
        public int getCheckClickId() {
            if (vSparrowCheck.getVisibility() == View.VISIBLE) {
                return R.id.sparrow;
            } else if (vCentreCheck1.getVisibility() == View.VISIBLE) {
                return R.id.centre1;
            } else if (vTurtledoveCheck.getVisibility() == View.VISIBLE) {
                return R.id.turtledove;
            } else if (vCentreCheck2.getVisibility() == View.VISIBLE) {
                return R.id.centre2;
            } else if (vCormorantCheck.getVisibility() == View.VISIBLE) {
                return R.id.cormorant;
            } else {
                return 0;
            }
        }

        /**
         * Maps an option's click id to its check-mark view. It returns null for 0 or any other id,
         * so callers check for 0 first.
         */
        public View getCheckByClickId(int clickId) {
            switch (clickId) {
                case R.id.centre1:
                    return vCentreCheck1;
                case R.id.centre2:
                    return vCentreCheck2;
                case R.id.cormorant:
                    return vCormorantCheck;
                case R.id.sparrow:
                    return vSparrowCheck;
                case R.id.turtledove:
                    return vTurtledoveCheck;
                default:
                    return null;
            }
        }

        @Override
        public void onClick(View v) {
            // This keeps the choice single. When a different option is already checked, its mark
            // is hidden first and its chip is reported as unchecked, before the tapped option
            // toggles below.
            if (getCheckClickId() != 0 && getCheckClickId() != v.getId()) {
                View view = getCheckByClickId(getCheckClickId());
                view.setVisibility(View.INVISIBLE);
                if (mOnAdapterItemCheckedChangeListener != null) {
                    mOnAdapterItemCheckedChangeListener.onAdapterItemCheckedChanged(
                            new Label(view.getTag().toString(), TAG_SOMATOTYPE, view.getId()),
                            view.getVisibility() == View.VISIBLE);
                }
            }

            // The tapped option toggles, so tapping the checked option again clears it. Each
            // branch reports the mark's text tag and view id as the chip.
            switch (v.getId()) {
                case R.id.sparrow:
                    vSparrowCheck.setVisibility((vSparrowCheck.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.INVISIBLE);
                    if (mOnAdapterItemCheckedChangeListener != null) {
                        mOnAdapterItemCheckedChangeListener.onAdapterItemCheckedChanged(
                                new Label(vSparrowCheck.getTag().toString(), TAG_SOMATOTYPE, vSparrowCheck.getId()),
                                vSparrowCheck.getVisibility() == View.VISIBLE);
                    }
                    break;
                case R.id.centre1:
                    vCentreCheck1.setVisibility((vCentreCheck1.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.INVISIBLE);
                    if (mOnAdapterItemCheckedChangeListener != null) {
                        mOnAdapterItemCheckedChangeListener.onAdapterItemCheckedChanged(
                                new Label(vCentreCheck1.getTag().toString(), TAG_SOMATOTYPE, vCentreCheck1.getId()),
                                vCentreCheck1.getVisibility() == View.VISIBLE);
                    }
                    break;
                case R.id.turtledove:
                    vTurtledoveCheck.setVisibility((vTurtledoveCheck.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.INVISIBLE);
                    if (mOnAdapterItemCheckedChangeListener != null) {
                        mOnAdapterItemCheckedChangeListener.onAdapterItemCheckedChanged(
                                new Label(vTurtledoveCheck.getTag().toString(), TAG_SOMATOTYPE,  vTurtledoveCheck.getId()),
                                vTurtledoveCheck.getVisibility() == View.VISIBLE);
                    }
                    break;
                case R.id.centre2:
                    vCentreCheck2.setVisibility((vCentreCheck2.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.INVISIBLE);
                    if (mOnAdapterItemCheckedChangeListener != null) {
                        mOnAdapterItemCheckedChangeListener.onAdapterItemCheckedChanged(
                                new Label(vCentreCheck2.getTag().toString(), TAG_SOMATOTYPE,  vCentreCheck2.getId()),
                                vCentreCheck2.getVisibility() == View.VISIBLE);
                    }
                    break;
                case R.id.cormorant:
                    vCormorantCheck.setVisibility((vCormorantCheck.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.INVISIBLE);
                    if (mOnAdapterItemCheckedChangeListener != null) {
                        mOnAdapterItemCheckedChangeListener.onAdapterItemCheckedChanged(
                                new Label(vCormorantCheck.getTag().toString(), TAG_SOMATOTYPE,  vCormorantCheck.getId()),
                                vCormorantCheck.getVisibility() == View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /*
     *
     * 选其他的适配器部分
     *
     * */


    class CheckItemAdapter extends BaseAdapter<CheckItemAdapter.CheckItemViewHolder> {

        /**
         * Adapter state. mTag is the chip tag handed to every Label. mFeature, when set, prefixes
         * chip text and switches getCheckToJson to the JSON array form. mShroudsView is shown
         * while any item is checked.
         */
        private List<FilterItem> mItems;
        private String mFeature;
        private int mTag;
        private View mShroudsView;
        private OnAdapterItemCheckedChangeListener mOnAdapterItemCheckedChangeListener;

        public CheckItemAdapter(Activity activity, int tag) {
            super(activity);
            mItems = new ArrayList<>();
            mTag = tag;
        }

        /**
         * Replaces all items with unchecked entries built from the strings and redraws the list.
         */
        public void setItems(String[] items) {
            mItems.clear();
            for (String i : items) {
                mItems.add(new FilterItem(i));
            }
            notifyDataSetChanged();
        }

        public void setItems(List<FilterItem> items) {
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Scans every item and stops at the first checked one. The shrouds view uses it to decide
         * its visibility.
         */
        public boolean isHaveChecked() {
            for (FilterItem i : mItems) {
                if (i.isCheck()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Clears all items and hides the shrouds view without calling the listener.
         */
        public void uncheck() {
            for (FilterItem i : mItems) {
                if (i.isCheck()) {
                    i.setCheck(false);
                }
            }
            if (mShroudsView != null) {
                mShroudsView.setVisibility(View.INVISIBLE);
            }
            notifyDataSetChanged();
        }

        /**
         * Positions beyond the list are ignored. The shrouds view is hidden only when this was the
         * last checked item in the adapter.
         */
        public void uncheck(int position) {
            if (position < mItems.size()) {
                mItems.get(position).setCheck(false);
                notifyItemChanged(position);
                if (mShroudsView != null) {
                    if (!isHaveChecked()) {
                        mShroudsView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        /**
         * There are two output forms. Feature adapters, which have a shrouds view or feature name,
         * give a JSON array of strings. Others, such as habitus, give a dash-joined string.
         */
        public String getCheckToJson() {
            if (mShroudsView != null || mFeature != null) {
                StringBuilder builder = new StringBuilder("[");
                for (FilterItem j : mItems) {
                    if (j.isCheck()) {
                        builder.append("\"" + j.text + "\",");
                    }
                }
                // This drops the trailing comma after the last quoted item. With no picks the
                // builder is "[", length 1, so the result is "[]".
                if (builder.length() > 1) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                builder.append("]");
                return builder.toString();
            } else {
                // Same dash-joining as the colour adapter: picks "a" and "b" give "a-b", none give
                // "". The OK button skips the key on "".
                StringBuilder builder = new StringBuilder();
                for (FilterItem i : mItems) {
                    if (i.isCheck()) {
                        builder.append("-");
                        builder.append(i.text);
                    }
                }
                if (builder.length() > 0) {
                    builder.deleteCharAt(0);
                }
                return builder.toString();
            }
        }

        public void setOnAdapterItemCheckedChangeListener(OnAdapterItemCheckedChangeListener onAdapterItemCheckedChangeListener) {
            mOnAdapterItemCheckedChangeListener = onAdapterItemCheckedChangeListener;
        }

        public void setShroudsView(View shroudsView) {
            mShroudsView = shroudsView;
        }

        public void setFeature(String feature) {
            mFeature = feature;
        }

        public String getFeature() {
            return mFeature;
        }

        @Override
        public CheckItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CheckItemViewHolder(inflateView(R.layout.item_filter_check, parent));
        }

        @Override
        public void onBindViewHolder(CheckItemViewHolder holder, final int position) {
            final FilterItem item = mItems.get(position);
            holder.ckxItem.setChecked(item.isCheck());
            holder.ckxItem.setText(item.text);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the colour grid, there is no cap on how many items can be checked
                    // here.
                    item.setCheck(!item.isCheck());
                    notifyItemChanged(position);
                    if (mShroudsView != null) {
                        // After the toggle the shrouds view is recomputed over all items, so it
                        // stays visible while any other item is still checked.
                        mShroudsView.setVisibility(isHaveChecked() ? View.VISIBLE : View.INVISIBLE);
                    }
                    // Feature chips read "<feature>-<item>" so identical item names under
                    // different body parts stay distinct when the shared listener matches chips by
                    // text.
                    if (mOnAdapterItemCheckedChangeListener != null) {
                        mOnAdapterItemCheckedChangeListener.onAdapterItemCheckedChanged(
                                new Label(mFeature != null ? mFeature + "-" + item.text : item.text, mTag, position),
                                item.isCheck());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class CheckItemViewHolder extends RecyclerView.ViewHolder {
            private CheckBox ckxItem;

            public CheckItemViewHolder(View itemView) {
                super(itemView);
                ckxItem = itemView.findViewById(R.id.check);
            }
        }
    }

    /**
     * The single callback every page uses to report a toggle. checked is the item's state after
     * the change.
     */
    interface OnAdapterItemCheckedChangeListener {
        void onAdapterItemCheckedChanged(Label label, boolean checked);
    }



    /*
     *
     * LabelsView 的相关实现
     *
     * */


    @Override
    public CharSequence getLabelText(TextView label, int position, Label data) {
        // Chips show only the Label's text. The tag and position travel as the chip's data for the
        // click handler.
        return data.text;
    }

    /**
     * Chip data: text is what is shown and matched on removal, tag picks the source page or
     * feature adapter, and position locates the item there.
     */
    class Label {
        String text;
        int tag;
        int position;

        /**
         * This constructor leaves position at 0. Every Label created here uses the three-argument
         * form.
         */
        public Label(String text, int tag) {
            this.text = text;
            this.tag = tag;
        }

        public Label(String text, int tag, int position) {
            this.text = text;
            this.tag = tag;
            this.position = position;
        }
    }


    /**
     * Receives the collected parameters and the number of chips when the user confirms. The popup
     * is dismissed right after.
     */
    public interface OnFilterOkListener {
        void onFilterOkClick(HashMap<String, String> params, int count);
    }

    /**
     * A checkable row in a CheckItemAdapter. Its text is both the label shown and the value
     * written by getCheckToJson.
     */
    private class FilterItem extends Select {

        String text;

        public FilterItem(String text) {
            this.text = text;
        }

    }
}
