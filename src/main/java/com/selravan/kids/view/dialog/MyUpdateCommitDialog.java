package com.selravan.kids.view.dialog;

import android.content.Context;

import com.selravan.kids.R;
import com.selravan.kids.network.socket.response.GetNewAppResult;

/**
 * Asks whether to download the newer app that appInfo points to: Download calls onCommit, cancel
 * calls onCancel.
 */
public class MyUpdateCommitDialog extends MyCommitDialog {

    public interface UpdateCommitDialogCallBack extends CommitDialogCallBack {
    }

    public MyUpdateCommitDialog(Context context, GetNewAppResult appInfo, UpdateCommitDialogCallBack callBack) {
        super(context, context.getString(R.string.update_dialog_title),
                context.getString(R.string.update_dialog_content),
                context.getString(R.string.update_dialog_download), callBack);
    }
}
