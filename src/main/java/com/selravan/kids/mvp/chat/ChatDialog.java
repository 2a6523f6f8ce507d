package com.selravan.kids.mvp.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selravan.kids.R;

/**
 * The long-press menu of a chat row: an optional first item (onClick1) and "delete" (onClick2).
 * Either item closes the menu.
 */
public class ChatDialog extends Dialog implements View.OnClickListener {

    public interface CallBack {
        void onClick1();

        void onClick2();
    }

    private final String firstItem;
    private final CallBack callBack;

    /**
     * With deleteOnly the menu holds only "delete".
     */
    public ChatDialog(Context context, boolean deleteOnly, CallBack callBack) {
        this(context, deleteOnly ? null : "", callBack);
    }

    /**
     * firstItem labels the first item; null leaves it out.
     */
    public ChatDialog(Context context, String firstItem, CallBack callBack) {
        super(context);
        this.firstItem = firstItem;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_chat);
        TextView item1 = (TextView) findViewById(R.id.chat_dialog_item1_tv);
        if (firstItem == null) {
            item1.setVisibility(View.GONE);
        } else {
            item1.setText(firstItem);
            item1.setOnClickListener(this);
        }
        findViewById(R.id.chat_dialog_delete_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.chat_dialog_item1_tv) {
            callBack.onClick1();
        } else {
            callBack.onClick2();
        }
    }
}
