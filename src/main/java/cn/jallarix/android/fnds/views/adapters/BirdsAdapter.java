/*
 * Binds a list of string maps to RecyclerView rows showing a bird picture and name. refresh
 * replaces the list and loadMore appends to it, each followed by a full notifyDataSetChanged. Each
 * bound row forwards clicks, with its position and map, to the listener set through
 * setOnAdapterItemClickListener, if there is one.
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

public class BirdsAdapter extends BaseAdapter<BirdsAdapter.BirdsHolder> {

	/**
	 * The list object belongs to the adapter; refresh and loadMore add the callers' map references
	 * into it rather than keeping the callers' list.
	 */
	private List<HashMap<String, String>> mDataSet = new ArrayList<>();
	private OnAdapterItemClickListener mAdapterItemClickListener;

	public BirdsAdapter(Activity context) {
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
	public BirdsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new BirdsHolder(inflateView(R.layout.item_birds, parent));
	}

	@Override
	public void onBindViewHolder(BirdsHolder holder, final int position) {
		// The image comes from the "picList" value and the label from "chineseName".
		final HashMap<String, String> data = mDataSet.get(position);
		setupImage(holder.ivBird, data.get("picList"));
		holder.tvBird.setText(data.get("chineseName"));
		// The handler captures the position and map of this bind. It reads the listener at click
		// time, so a null listener makes a click do nothing.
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

	class BirdsHolder extends RecyclerView.ViewHolder {

		private ImageView ivBird;
		private TextView tvBird;

		public BirdsHolder(View itemView) {
			super(itemView);
			ivBird = (ImageView) itemView.findViewById(R.id.bird_pic);
			tvBird = (TextView) itemView.findViewById(R.id.bird_name);
		}
	}
}
