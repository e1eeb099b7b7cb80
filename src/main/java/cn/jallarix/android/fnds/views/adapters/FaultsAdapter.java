/*
 * Binds a list of string maps to RecyclerView rows with a picture, a title, a unit and a record
 * date. refresh replaces the list and loadMore appends to it, each followed by a full
 * notifyDataSetChanged. Clicks on a bound row go, with its position and map, to the optional
 * listener set through setOnAdapterItemClickListener.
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

public class FaultsAdapter extends BaseAdapter<FaultsAdapter.FaultViewHolder> {

	/**
	 * Adapter-owned list; refresh and loadMore copy the callers' map references into it.
	 */
	private List<HashMap<String, String>> mDataSet = new ArrayList<>();
	private OnAdapterItemClickListener mAdapterItemClickListener;

	public FaultsAdapter(Activity context) {
		super(context);
	}

	/**
	 * 普通列表刷新
	 *
	 * @param listData 数据集
	 */
	public void refresh(List<HashMap<String, String>> listData) {
		mDataSet.clear();
		mDataSet.addAll(listData);
		notifyDataSetChanged();
	}

	/**
	 * 更多列表刷新
	 *
	 * @param listData 数据集
	 */
	public void loadMore(List<HashMap<String, String>> listData) {
		mDataSet.addAll(listData);
		notifyDataSetChanged();
	}

	public void setOnAdapterItemClickListener(OnAdapterItemClickListener listener) {
		mAdapterItemClickListener = listener;
	}

	@Override
	public FaultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Same row layout as DangersAdapter, filled from different keys.
		return new FaultViewHolder(inflateView(R.layout.item_danger_fault, parent));
	}

	@Override
	public void onBindViewHolder(FaultViewHolder holder, final int position) {
		final HashMap<String, String> data = mDataSet.get(position);

		setupImage(holder.ivPic, data.get("picList"));
		// The title is the plain concatenation of "voltages" and "lines". Java string
		// concatenation turns a missing key into the text "null", e.g. "10kV" with no lines gives
		// "10kVnull".
		holder.tvTitle.setText(data.get("voltages") + data.get("lines"));
		holder.tvUnit.setText(data.get("units"));
		// The date here comes from "recorddate", not "date".
		holder.tvDate.setText(data.get("recorddate"));
		// Captures the bind-time position and map; without a listener the click does nothing.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mAdapterItemClickListener) {
					mAdapterItemClickListener.onAdapterItemClick(position, data);
				}
			}
		});

	}

	@Override
	public int getItemCount() {
		return mDataSet.size();
	}

	class FaultViewHolder extends RecyclerView.ViewHolder {

		private ImageView ivPic;
		private TextView tvTitle;
		private TextView tvUnit;
		private TextView tvDate;

		public FaultViewHolder(View itemView) {
			super(itemView);
			ivPic = (ImageView) itemView.findViewById(R.id.item_pic);
			tvTitle = (TextView) itemView.findViewById(R.id.item_title);
			tvUnit = (TextView) itemView.findViewById(R.id.item_unit);
			tvDate = (TextView) itemView.findViewById(R.id.item_date);
		}
	}
}
