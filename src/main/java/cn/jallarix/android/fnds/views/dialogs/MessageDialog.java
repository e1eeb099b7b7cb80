/*
 * Displays a message's content, date, person and unit in a dialog sized to 70% of the first value
 * of DisplayUtils.getWindowSize() and wrapped to its content height. The no-argument show does
 * nothing, so the dialog appears only through show(content, date, person, unit), which fills the
 * four text views and then calls the base show. OK dismisses it.
 */
package cn.jallarix.android.fnds.views.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.support.base.BaseDialog;
import cn.jallarix.android.support.utils.DisplayUtils;

/**
 * 消息弹框
 */
public class MessageDialog extends BaseDialog{

    private TextView tvContent;
    private TextView tvUnit;
    private TextView tvPerson;
    private TextView tvDate;

    public MessageDialog(@NonNull Context context) {
        // The width is truncated to an int; for example, a first value of 1080 gives (int)(756.0)
        // = 756.
        super(context,R.layout.dialog_message,new ViewGroup.LayoutParams((int)(DisplayUtils.getWindowSize()[0]*0.7), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void findViews() {
        tvContent=(TextView)findViewById(R.id.msg_content);
        tvDate=(TextView)findViewById(R.id.msg_date);
        tvPerson=(TextView)findViewById(R.id.msg_person);
        tvUnit=(TextView)findViewById(R.id.msg_unit);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Left empty so that the dialog can only be shown after its four fields have been filled
     * through the overload below.
     */
    @Deprecated
    @Override
    public void show() {

    }

    /**
     * 显示消息弹框内容
     */
    public void show(String content,String date,String person,String unit){
        tvContent.setText(content);
        tvDate.setText(date);
        tvPerson.setText(person);
        tvUnit.setText(unit);

        // Calls the base class show directly, because this class's own no-argument show does
        // nothing.
        super.show();
    }
}
