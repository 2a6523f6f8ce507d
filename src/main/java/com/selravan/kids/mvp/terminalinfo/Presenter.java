package com.selravan.kids.mvp.terminalinfo;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selravan.kids.R;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.QueryUserTerminalInfoParams;
import com.selravan.kids.network.socket.request.UpdateUserTerminalInfoParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Loads and saves the user's record of one watch (userterminalid). attachView loads it; every
 * load or update ends in showTerminalInfo or showToast. A saved record is also cached in
 * UserTerminalDefault and announced with StringMessage "3", so the main and settings screens
 * show it again.
 */
public class Presenter {
    private final String userterminalid;
    private final Context context;
    private final NetworkModel networkModel = new NetworkModel();
    private ITerminalInfoView view;

    public Presenter(String userterminalid, Context context) {
        this.userterminalid = userterminalid;
        this.context = context;
    }

    public void attachView(ITerminalInfoView view) {
        this.view = view;
        queryTerminalInfo();
    }

    public void detachView() {
        view = null;
    }

    public void onStop() {
        networkModel.onStop();
    }

    private void queryTerminalInfo() {
        QueryUserTerminalInfoParams params = new QueryUserTerminalInfoParams(new AppDefault().getUserkey(), userterminalid);
        networkModel.loadDataFromServer(new SocketRequest<>(params, new NetworkListener<QueryUserTerminalInfoResult>() {
            @Override
            public void onSuccess(QueryUserTerminalInfoResult response) {
                List<QueryUserTerminalInfoResult.Data> list = response.result;
                if (response.code == 0 && list != null && !list.isEmpty() && list.get(0) != null) {
                    new UserTerminalDefault(userterminalid).setInfo(list.get(0));
                    showInfo(copy(list.get(0)));
                } else {
                    showMessage(response.desc);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Without the server the cached record is shown, with the no-connection message.
                showInfo(copy(new UserTerminalDefault(userterminalid).getInfo()));
                showMessage(null);
            }
        }));
    }

    /**
     * Sends the whole record. On success it is cached and shown; on failure the message is shown
     * with the record as it was before the edit.
     */
    public void updateTerminalInfo(final QueryUserTerminalInfoResult.Data info) {
        UpdateUserTerminalInfoParams params = new UpdateUserTerminalInfoParams(new AppDefault().getUserkey(), userterminalid,
                info.birthday, info.grade, info.mobile, info.name, info.relation,
                info.height, info.weight, info.gender, info.pettype, info.areacode);
        networkModel.loadDataFromServer(new SocketRequest<>(params, new NetworkListener<BasicResult>() {
            @Override
            public void onSuccess(BasicResult response) {
                if (response.code == 0) {
                    new UserTerminalDefault(userterminalid).setInfo(copy(info));
                    EventBus.getDefault().post(new StringMessage("3"));
                    showInfo(info);
                } else {
                    showInfo(copy(new UserTerminalDefault(userterminalid).getInfo()));
                    showMessage(TextUtils.isEmpty(response.desc) ? context.getString(R.string.modify_failed) : response.desc);
                }
            }

            @Override
            public void onError(VolleyError error) {
                showInfo(copy(new UserTerminalDefault(userterminalid).getInfo()));
                showMessage(null);
            }
        }));
    }

    /**
     * The view edits the record it is shown, so it never gets the cached instance itself.
     */
    private static QueryUserTerminalInfoResult.Data copy(QueryUserTerminalInfoResult.Data data) {
        Gson gson = new Gson();
        return data == null ? null : gson.fromJson(gson.toJson(data), QueryUserTerminalInfoResult.Data.class);
    }

    private void showInfo(QueryUserTerminalInfoResult.Data data) {
        if (view != null && data != null) {
            view.showTerminalInfo(data);
        }
    }

    /** null or empty: the no-connection message. */
    private void showMessage(String message) {
        if (view != null) {
            view.showToast(TextUtils.isEmpty(message) ? context.getString(R.string.app_no_connection) : message);
        }
    }
}
