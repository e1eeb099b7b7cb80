/*
 * Shows the entries of R.array.habitus as a three-column grid of checkboxes where any number can
 * be ticked. Check state is kept in RadioHabitus objects inside the single HabitusAdapter and
 * toggled by row clicks. On OK the checked texts are joined with "-" and passed to the listener,
 * then the dialog is dismissed.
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
import cn.jallarix.android.support.base.BaseAdapter;
import cn.jallarix.android.support.base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class HabitusPickerDialog extends BaseDialog implements View.OnClickListener {

    private TextView mTitleTv;

    private RecyclerView mRecyclerView;
    private HabitusAdapter mHabitusAdapter;

    private OnHabituPickedListener mOnHabituPickedListener;


    public HabitusPickerDialog(@NonNull Context context) {
        super(context, R.layout.dialog_picker);
    }

    @Override
    protected void findViews() {
        mTitleTv = findViewById(R.id.action_title);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // Change animations are turned off below, so toggling a cell through notifyItemChanged
        // redraws it without a cross-fade.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter is kept in a field because onClick reads the checked text from it.
        mRecyclerView.setAdapter(mHabitusAdapter = new HabitusAdapter(getActivity()));

        // OK is the only click this dialog handles; there is no reset control.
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
            case R.id.ok:
                if (mOnHabituPickedListener != null) {
                    // The listener is called even when nothing is checked, in which case it
                    // receives "".
                    mOnHabituPickedListener.onHabituPicked(mHabitusAdapter.getCheckedText());
                }
                dismiss();
                break;
        }

    }


    class HabitusAdapter extends BaseAdapter<HabitusAdapter.HabitusViewHolder> {

        /**
         * One entry per string in R.array.habitus, in array order, each starting unchecked.
         */
        private List<RadioHabitus> mHabitus = new ArrayList<>();

        public HabitusAdapter(Activity activity) {
            super(activity);
            String[] mHabituArrays = HabitusPickerDialog.this.getActivity().getResources().getStringArray(R.array.habitus);
            for (String habitu : mHabituArrays) {
                mHabitus.add(new RadioHabitus(habitu));
            }
        }

        /**
         * Each checked item is appended as "-text", and then the leading dash is removed. With "a"
         * and "c" checked the builder holds "-a-c" and the method returns "a-c". With nothing
         * checked the length test skips the delete and "" is returned.
         */
        public String getCheckedText() {
            StringBuilder builder = new StringBuilder();
            for (RadioHabitus mHabitu : mHabitus) {
                if (mHabitu.isCheck()) {
                    builder.append("-").append(mHabitu.text);
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(0);
            }
            return builder.toString();
        }

        @Override
        public HabitusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HabitusViewHolder(inflateView(R.layout.item_habitus_dialog, parent));
        }

        @Override
        public void onBindViewHolder(HabitusViewHolder holder, final int position) {
            // The click handler captures both the item and its position. Toggling the flag and
            // notifying that single position makes the rebind redraw the CheckBox from the flag.
            final RadioHabitus item = mHabitus.get(position);
            holder.ckxItem.setChecked(item.isCheck());
            holder.ckxItem.setText(item.text);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setCheck(!item.isCheck());
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mHabitus.size();
        }


        /**
         * Item model: the display text and a check flag that starts false.
         */
        private class RadioHabitus {
            private boolean check = false;
            private String text;

            public RadioHabitus(String text) {
                this.text = text;
            }

            public boolean isCheck() {
                return check;
            }

            public void setCheck(boolean check) {
                this.check = check;
            }
        }


        class HabitusViewHolder extends RecyclerView.ViewHolder {
            private CheckBox ckxItem;

            public HabitusViewHolder(View itemView) {
                super(itemView);
                ckxItem = itemView.findViewById(R.id.check);
            }
        }
    }


    /**
     * With no listener set, OK only dismisses the dialog.
     */
    public void setOnHabituPickedListener(OnHabituPickedListener onHabituPickedListener) {
        mOnHabituPickedListener = onHabituPickedListener;
    }


    public interface OnHabituPickedListener {
        /**
         * Receives the checked texts joined by "-", or "" when nothing is checked.
         */
        void onHabituPicked(String habitus);
    }
}
