/*
 * Implements DeleteTerminalDelegate for one activity, which supplies the dialog, the progress
 * indicator, the strings and the toasts. Both the delete request and the watcher queries go
 * through a single NetworkModel, so one onStop call reaches all of them. setTerminals must come
 * before getWatchers or getAllWatchers, because a watcher reply only updates terminals that are in
 * the stored list. The isowner flags are written into those same Terminal objects, so the caller's
 * list shows them.
 */
package com.selravan.kids.mvp.delterminal;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.DeleteTerminalParams;
import com.selravan.kids.network.socket.request.QueryWatcherListParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.QueryWatcherListResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.MyCommitDialog;

import org.greenrobot.eventbus.EventBus;

import common.utils.PromptUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Deleting asks for confirmation, then sends DeleteTerminalParams; on code 0 it posts
 * StringMessage "1", so the main screen reloads the watch list from the server. getWatchers reads
 * a watch's watcher list (QueryWatcherListParams) and sets the watch's isowner flag for this user
 * from it.
 */
public class DeleteTerminalDelegateImpl implements DeleteTerminalDelegate {
    private final BaseActivity activity;
    private final NetworkModel networkModel = new NetworkModel();
    /**
     * Never null, because setTerminals turns null into an empty list. The caller's list is kept as
     * given, not copied.
     */
    private List<TerminallistResult.Terminal> terminals = new ArrayList<>();

    public DeleteTerminalDelegateImpl(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setTerminals(List<TerminallistResult.Terminal> terminals) {
        this.terminals = terminals == null ? new ArrayList<TerminallistResult.Terminal>() : terminals;
    }

    @Override
    public void doDelete(final TerminallistResult.Terminal terminal, String name, String imei) {
        // Nothing is sent until the user confirms. Cancelling closes the dialog with no request.
        // The name is used only in the question text.
        new MyCommitDialog(activity, activity.getString(R.string.delete_watch),
                activity.getString(R.string.confirm_delete_watch) + " " + name + "?", new CommitDialogCallBack() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onCommit() {
                delete(terminal);
            }
        }).show();
    }

    private void delete(TerminallistResult.Terminal terminal) {
        AppDefault appDefault = new AppDefault();
        // The progress indicator stays up until one of the two callbacks below hides it.
        activity.showProgress();
        DeleteTerminalParams params = new DeleteTerminalParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid);
        networkModel.loadDataFromServer(new SocketRequest<>(params, new NetworkListener<BasicResult>() {
            @Override
            public void onSuccess(BasicResult response) {
                activity.hideProgress();
                // Only code 0 counts as deleted. Any other code shows the failure toast and posts
                // no event, so the list is left as it is.
                if (response.code == 0) {
                    PromptUtil.toast(activity.getApplicationContext(), R.string.delete_success);
                    EventBus.getDefault().post(new StringMessage("1"));
                } else {
                    PromptUtil.toast(activity.getApplicationContext(), R.string.delete_failed);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The progress must be hidden here too, or it would stay on screen after a network
                // error.
                activity.hideProgress();
                PromptUtil.toast(activity.getApplicationContext(), R.string.app_no_connection);
            }
        }));
    }

    @Override
    public void onStop() {
        networkModel.onStop();
    }

    @Override
    public void getWatchers(final String terminalid) {
        // Only the user key and the watch id are sent, while a delete also sends the user id.
        QueryWatcherListParams params = new QueryWatcherListParams(new AppDefault().getUserkey(), terminalid);
        networkModel.loadDataFromServer(new SocketRequest<>(params, new NetworkListener<QueryWatcherListResult>() {
            @Override
            public void onSuccess(QueryWatcherListResult response) {
                // A failing code, a missing result or a network error leaves every isowner flag
                // unchanged and shows nothing.
                if (response.code != 0 || response.result == null) return;
                String username = new AppDefault().getUsername();
                for (TerminallistResult.Terminal terminal : terminals) {
                    // terminalid is the id captured by this call, so each reply changes only its
                    // own watch, even when getAllWatchers has many replies outstanding.
                    if (!terminalid.equals(terminal.terminalid)) continue;
                    for (QueryWatcherListResult.Data watcher : response.result) {
                        // Watchers are matched by username. If no watcher matches, the flag keeps
                        // its old value. If several match, the last one in the reply wins.
                        if (username != null && username.equals(watcher.username)) terminal.isowner = watcher.isowner;
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        }));
    }

    @Override
    public void getAllWatchers() {
        // Sends one request per watch, and the replies may arrive in any order. An empty list
        // sends nothing.
        for (TerminallistResult.Terminal terminal : terminals) {
            getWatchers(terminal.terminalid);
        }
    }
}
