/*
 * Binds a list of string maps to RecyclerView rows with a picture, a colored title, a unit and a
 * date. refresh replaces the list and loadMore appends to it, each followed by a full
 * notifyDataSetChanged. Each bound row passes clicks, with its position and map, to the listener
 * set through setOnAdapterItemClickListener, if there is one.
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
import cn.jallarix.android.support.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DangersAdapter extends BaseAdapter<DangersAdapter.DangerViewHolder> {

	/**
	 * Adapter-owned list; refresh and loadMore copy the callers' map references into it.
	 */
	private List<HashMap<String, String>> mDataSet = new ArrayList<>();
	private OnAdapterItemClickListener mAdapterItemClickListener;

	public DangersAdapter(Activity context) {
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
	public DangerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Uses the item_danger_fault row layout, which FaultsAdapter also inflates.
		return new DangerViewHolder(inflateView(R.layout.item_danger_fault, parent));
	}

	@Override
	public void onBindViewHolder(DangerViewHolder holder, final int position) {
		final HashMap<String, String> data = mDataSet.get(position);

		// The image path comes from "hiddenpicList"; the unit and date come from "units" and
		// "date".
		setupImage(holder.ivPic, data.get("hiddenpicList"));
		String prev = data.get("voltages");
		String post = data.get("title").replaceAll("null", "");
		holder.tvTitle.setText(Utils.formatHtml("<font color='#018EFB'>" + prev + "</font>" + post));
		holder.tvUnit.setText(data.get("units"));
		holder.tvDate.setText(data.get("date"));
		// The position and map are captured at bind time, and the listener is read at click time;
		// a null listener ignores the click.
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

	class DangerViewHolder extends RecyclerView.ViewHolder {

		private ImageView ivPic;
		private TextView tvTitle;
		private TextView tvUnit;
		private TextView tvDate;

		public DangerViewHolder(View itemView) {
			super(itemView);
			ivPic = (ImageView) itemView.findViewById(R.id.item_pic);
			tvTitle = (TextView) itemView.findViewById(R.id.item_title);
			tvUnit = (TextView) itemView.findViewById(R.id.item_unit);
			tvDate = (TextView) itemView.findViewById(R.id.item_date);
		}
	}
}
