package cn.jallarix.android.fnds.views.listeners;

import java.util.HashMap;

/**
 * Reports item clicks from list adapters. Receivers read the "id" key from the map.
 */
public interface OnAdapterItemClickListener {
  /**
   * @param position 点击的位置
   * @param item
   *   key:
   *   id          标题id
   */
  void onAdapterItemClick(int position, HashMap<String, String> item);
}
