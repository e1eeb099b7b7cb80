/*
 * Lists messages for the user in a ListView. The list is backed by an in-memory list holding one
 * hard-coded notice, added while the views are set up, and an anonymous adapter reads straight
 * from it.
 */
package cn.jallarix.android.fnds.views.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.support.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MsgActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;

    /**
     * The adapter reads this list on every call, so entries added later appear only after the list
     * view has been told to refresh.
     */
    private List<String> msgList=new ArrayList<>();


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_msg;
    }

    @Override
    protected void findViews() {
        super.setActionLeftBtn(R.mipmap.ic_back, this);
        super.setActionTitleText(R.string.app_msg);

        listView=(ListView)findViewById(R.id.msg_list);
        msgList.add("图音识鸟已上线");

        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return msgList.size();
            }

            @Override
            public Object getItem(int position) {
                return msgList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is inflated fresh and convertView is ignored, so no row depends on a
                // view bound for an earlier position.
                View view = getLayoutInflater().inflate(R.layout.activity_msg_item, null);
                String msg = msgList.get(position);


                TextView  sitem = (TextView)view.findViewById(R.id.msg_item_text);
                sitem.setText(msg);
                // TextView.setTextSize(float) takes scaled pixels, so the 15 here is in sp.
                sitem.setTextSize(15.0f);

                return view;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_bar_left_btn:
                onBackPressed();
                break;
        }
    }
}
