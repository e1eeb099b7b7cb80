/*
 * Lets the user pick up to three colors from a fixed two-column grid and returns them as one
 * string when OK is pressed. The names come from the colors string array and are paired by index
 * with swatch drawables. Check state sits in each RadioColor, with a running count in the adapter.
 * On OK, getCheckedText joins the checked names, passes them to OnColorPickedListener if one is
 * set, and then closes the dialog.
 */
package cn.jallarix.android.fnds.views.dialogs;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.support.base.BaseAdapter;
import cn.jallarix.android.support.base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerDialog extends BaseDialog implements View.OnClickListener {
    private TextView mTitleTv;
    private RecyclerView mRecyclerView;
    private ColorsAdapter mColorsAdapter;

    private OnColorPickedListener mOnColorPickedListener;

    public ColorPickerDialog(@NonNull Context context) {
        super(context, R.layout.dialog_picker);
    }

    @Override
    protected void findViews() {
        mTitleTv = findViewById(R.id.action_title);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setAdapter(mColorsAdapter = new ColorsAdapter(getActivity()));

        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        mTitleTv.setText(title);
    }

    @Override
    public void setTitle(@StringRes int title) {
        mTitleTv.setText(title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            if (mOnColorPickedListener != null) {
                // When no color is checked, the listener receives an empty string.
                mOnColorPickedListener.onColorPicked(mColorsAdapter.getCheckedText());
            }
            // The dialog closes on OK whether or not a listener is set.
            dismiss();
        }
    }

    public void setOnColorPickedListener(OnColorPickedListener mOnColorPickedListener) {
        this.mOnColorPickedListener = mOnColorPickedListener;
    }

    class ColorsAdapter extends BaseAdapter<ColorsAdapter.ColorsViewHolder> {
        private List<RadioColor> mColors = new ArrayList<>();
        /**
         * Number of RadioColor entries currently checked, kept between 0 and 3 by the click
         * handler.
         */
        private int mSelectCount = 0;

        public ColorsAdapter(Activity activity) {
            super(activity);

            String[] colors = activity.getResources().getStringArray(R.array.colors);
            // Index i of this array is the swatch for colors[i], so the string array must list
            // names in this order and have no more than these nine entries.
            int[] colorRes = {
                    R.drawable.blocks_color_black,
                    R.drawable.blocks_color_white,
                    R.drawable.blocks_color_red,
                    R.drawable.blocks_color_gray,
                    R.drawable.blocks_color_orange,
                    R.drawable.blocks_color_green,
                    R.drawable.blocks_color_yellow,
                    R.drawable.blocks_color_blue,
                    R.drawable.blocks_color_brownness
            };

            // Every color starts unchecked.
            for (int i = 0; i < colors.length; i++) mColors.add(new RadioColor(colors[i], colorRes[i]));
        }

        /**
         * Joins the names of the checked colors with "-".
         */
        public String getCheckedText() {
            StringBuilder colorStr = new StringBuilder();
            // Names follow the list order, not the order in which they were tapped.
            for (RadioColor color : mColors) {
                if (color.isCheck()) {
                    colorStr.append("-");
                    colorStr.append(color.text);
                }
            }

            if (colorStr.length() > 0) {
                // Drops the leading separator: checking red then blue yields "-red-blue" and then
                // "red-blue".
                colorStr.deleteCharAt(0);
            }
            return colorStr.toString();
        }

        @Override
        public ColorsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorsViewHolder(inflateView(R.layout.item_filter_color, parent));
        }

        @Override
        public void onBindViewHolder(ColorsViewHolder radioViewHolder, final int position) {
            final RadioColor color = mColors.get(position);
            radioViewHolder.vBlocks.setBackgroundResource(color.res);
            radioViewHolder.tvText.setText(color.text);
            radioViewHolder.vCheck.setVisibility(color.isCheck() ? View.VISIBLE : View.INVISIBLE);

            radioViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // at most three colors may be checked at once
                    if (!color.isCheck()) {
                        // A fourth unchecked color is ignored with no redraw, and the count stays
                        // at 3.
                        if (mSelectCount == 3) return;
                        mSelectCount++;
                    } else {
                        mSelectCount--;
                    }
                    // The count is updated before the flip, so mSelectCount always matches the
                    // number of checked colors.
                    color.setCheck(!color.isCheck());
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mColors.size();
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

        /**
         * text is the name shown and returned by getCheckedText, and res is the drawable used as
         * the swatch background.
         */
        private class RadioColor {
            String text;
            @DrawableRes
            int res;
            private boolean check;

            public RadioColor(String text, int res) {
                this.text = text;
                this.res = res;
            }

            public boolean isCheck() {
                return check;
            }

            public void setCheck(boolean check) {
                this.check = check;
            }
        }
    }

    public interface OnColorPickedListener {
        void onColorPicked(String colors);
    }
}
