/*
 * Shows, on one watch's screen, a dialog for the newest still-open follow request and sends the
 * owner's choice to the server. attach hands over a screen, onApplyMessage finds the request and
 * opens the dialog, and its buttons call answer, which sends AuthPhoneParams through a
 * NetworkModel whose requests detach cancels. answer and both of its replies check activity first,
 * because detach sets it to null while a reply may still be on its way.
 */
package com.selravan.kids.mvp.authphone;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.bean.CustomData;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.mvp.chat.ChatUtil;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.AuthPhoneParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.MyCommitDialog;

import common.utils.PromptUtil;

/**
 * The prompt for one watch: OK allows the request, Cancel refuses it ("authphone"); the answer
 * is then written to the authphone table.
 */
public class AuthPhoneDelegateImpl implements AuthPhoneDelegate {
    private final String terminalid;
    /**
     * Tags each request sent through it, so onStop in detach cancels only this delegate's
     * requests.
     */
    private final NetworkModel networkModel = new NetworkModel();
    private BaseActivity activity;
    /**
     * The dialog now shown, or null; only one at a time, since onApplyMessage clears the old one
     * before it builds a new one.
     */
    private MyCommitDialog dialog;

    public AuthPhoneDelegateImpl(String terminalid) {
        this.terminalid = terminalid;
    }

    @Override
    public void attach(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void detach() {
        // Dismisses first, while the dialog's screen is still held, then cancels the requests
        // still open before the screen is dropped.
        clear();
        networkModel.onStop();
        activity = null;
    }

    @Override
    public void clear() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public void onApplyMessage(String userid, String terminalName) {
        if (activity == null) {
            return;
        }
        CustomData request = null;
        // newest first
        for (CustomData data : ChatUtil.getAuthPhoneData(activity, userid, terminalid, terminalName, 0)) {
            // Status 0 marks an unanswered request; answered ones are passed over, and when none
            // is open no dialog appears.
            if (data.status == 0) {
                request = data;
                break;
            }
        }
        if (request == null) {
            return;
        }
        clear();
        // A final copy so the anonymous callbacks can capture the chosen request.
        final CustomData apply = request;
        dialog = new MyCommitDialog(activity, activity.getString(R.string.follow_notice), apply.content, new CommitDialogCallBack() {
            @Override
            public void onCommit() {
                answer(apply, 1);
            }

            @Override
            public void onCancel() {
                answer(apply, 0);
            }
        });
        // Not cancelable, so the back key cannot close it; it closes only through a choice in
        // onCommit or onCancel.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * ispass is 1 to allow and 0 to refuse; apply supplies the phone, imei and logid that name the
     * request on the server.
     */
    private void answer(final CustomData apply, final int ispass) {
        if (activity == null) {
            return;
        }
        AppDefault appDefault = new AppDefault();
        activity.showProgress();
        networkModel.loadDataFromServer(new SocketRequest<>(new AuthPhoneParams(appDefault.getUserkey(), appDefault.getUserid(),
                apply.phone, apply.imei, ispass, apply.logid), new NetworkListener<BasicResult>() {
            @Override
            public void onSuccess(BasicResult response) {
                if (activity == null) {
                    return;
                }
                activity.hideProgress();
                if (response.code == 0) {
                    // processLocalAuthPhoneData gets a Terminal with only terminalid filled, the
                    // one field this delegate holds.
                    TerminallistResult.Terminal terminal = new TerminallistResult.Terminal();
                    terminal.terminalid = terminalid;
                    ChatUtil.processLocalAuthPhoneData(apply.logid, apply.imei, apply.phone, ispass, activity, terminal);
                } else {
                    // With a non-zero code nothing is written locally, so the request is still
                    // open in the table.
                    PromptUtil.toast(activity, R.string.chat_auth_failed);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (activity == null) {
                    return;
                }
                activity.hideProgress();
                PromptUtil.toast(activity, R.string.app_no_connection);
            }
        }));
    }
}
