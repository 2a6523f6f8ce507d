/*
 * Builds its three buttons and cancel in the constructor and routes every click through one
 * onClick, which closes the dialog before the callback runs. setBtnName can label the buttons at
 * any time after construction.
 */
package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selravan.kids.R;

/**
 * A title over two or three action buttons (buttonCount) and cancel. A button closes the dialog
 * and calls its onClick1/2/3.
 */
public class MyMultiDialog extends Dialog implements View.OnClickListener {

    public interface MultiDialogCallBack {
        void onClick1();

        void onClick2();

        void onClick3();
    }

    private final MultiDialogCallBack callBack;
    private final Button btn1;
    private final Button btn2;
    private final Button btn3;

    public MyMultiDialog(Context context, String title, MultiDialogCallBack callBack, int buttonCount) {
        super(context);
        this.callBack = callBack;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_multi_family);
        ((TextView) findViewById(R.id.multi_title_tv)).setText(title);
        btn1 = (Button) findViewById(R.id.multi_btn1);
        btn2 = (Button) findViewById(R.id.multi_btn2);
        btn3 = (Button) findViewById(R.id.multi_btn3);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        // Only a count above 2 shows the third button; 2 or less hides it, so onClick3 cannot be
        // reached.
        btn3.setVisibility(buttonCount > 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.multi_cancel_btn).setOnClickListener(this);
    }

    /**
     * Labels of the buttons; name3 may be null for a two-button dialog.
     */
    public void setBtnName(String name1, String name2, String name3) {
        btn1.setText(name1);
        btn2.setText(name2);
        // A null third name keeps the label the layout already gives the button.
        if (name3 != null) {
            btn3.setText(name3);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before any callback runs. Cancel matches none of the branches
        // below, so it only closes.
        dismiss();
        int id = v.getId();
        if (id == R.id.multi_btn1) {
            callBack.onClick1();
        } else if (id == R.id.multi_btn2) {
            callBack.onClick2();
        } else if (id == R.id.multi_btn3) {
            callBack.onClick3();
        }
    }
}
