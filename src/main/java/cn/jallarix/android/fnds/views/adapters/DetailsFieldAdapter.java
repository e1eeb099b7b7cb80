package cn.jallarix.android.fnds.views.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.support.base.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Two-column list of label/value rows. Each row map must store its label under KEY and its value
 * under VAL.
 */
public class DetailsFieldAdapter extends BaseAdapter<DetailsFieldAdapter.DetailsFieldViewHolder> {

    private List<HashMap<String, String>> mDataSet;

    public static final String KEY = "key";
    public static final String VAL = "val";

    public DetailsFieldAdapter(Activity context) {
        super(context);
        mDataSet = new ArrayList<>();
    }

    public DetailsFieldAdapter(Activity context, List<HashMap<String, String>> data) {
        super(context);
        // The given list is kept, not copied. The caller's later changes show after a notify, and
        // set() refills that same list from another one.
        mDataSet = data;
    }

    /**
     * 普通列表刷新
     *
     * @param listData 数据集
     */
    public void set(List<HashMap<String, String>> listData) {
        // The list already held is kept as it is; clearing it first would empty it.
        if (listData != mDataSet) {
            mDataSet.clear();
            mDataSet.addAll(listData);
        }
        notifyDataSetChanged();
    }

    @Override
    public DetailsFieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailsFieldViewHolder(inflateView(R.layout.item_details_field, parent));
    }

    @Override
    public void onBindViewHolder(DetailsFieldViewHolder holder, int position) {
        HashMap<String, String> data = mDataSet.get(position);

        holder.tvField.setText(data.get(KEY));
        holder.tvContent.setText(data.get(VAL));
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    class DetailsFieldViewHolder extends RecyclerView.ViewHolder {
        private TextView tvField;
        private TextView tvContent;

        public DetailsFieldViewHolder(View itemView) {
            super(itemView);

            tvField = (TextView) itemView.findViewById(R.id.details_field_name);
            tvContent = (TextView) itemView.findViewById(R.id.details_field_content);
        }
    }
}
