/*
 * Lists a watch's silence periods from the server and lets the user delete one after a
 * confirmation dialog. A single list, silences, backs the adapter: loadSilences refills it in
 * place and notifies the adapter, and a successful delete calls loadSilences again instead of
 * editing the list locally. Every request goes through one NetworkModel created in onCreate. The
 * user key, user id and watch are also set in onCreate, so they must be in place before any
 * request.
 */
package com.selravan.kids.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.DeleteSilenceParams;
import com.selravan.kids.network.socket.request.QuerySilenceParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.QuerySilenceResult;
import com.selravan.kids.network.socket.response.TerminallistResult;

import common.utils.PromptUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch's silence periods (class time: the watch keeps quiet). Lists them and deletes one
 * after a confirmation.
 */
public class SilenceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The watch whose periods are shown; its terminalid goes into both the query and the delete
     * request.
     */
    private TerminallistResult.Terminal terminal;
    private NetworkModel networkModel;
    /**
     * Read once from AppDefault in onCreate; later changes in AppDefault are not seen by this
     * screen.
     */
    private String userid, userkey;
    /**
     * Final and shared with the adapter, which reads it by position. It is cleared and refilled,
     * never replaced, so the adapter keeps seeing current data.
     */
    private final List<QuerySilenceResult.Data> silences = new ArrayList<QuerySilenceResult.Data>();
    private SilenceAdapter adapter;
    private TextView emptyTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silence);
        terminal = getTerminal();
        AppDefault appDefault = new AppDefault();
        userid = appDefault.getUserid();
        userkey = appDefault.getUserkey();
        networkModel = new NetworkModel();

        setupTitleIcon(new UserTerminalDefault(terminal.userterminalid).getInfo(), terminal.terminalid,
                terminal.userterminalid, getString(R.string.silence_title));
        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
        emptyTv = (TextView) findViewById(R.id.silence_empty_tv);
        ListView listView = (ListView) findViewById(R.id.silence_listview);
        // With setEmptyView the list shows emptyTv whenever the adapter count is 0, including
        // before the first reply.
        listView.setEmptyView(emptyTv);
        adapter = new SilenceAdapter(this);
        listView.setAdapter(adapter);

        loadSilences();
    }

    private void loadSilences() {
        showProgress();
        networkModel.loadDataFromServer(new SocketRequest(new QuerySilenceParams(userkey, terminal.terminalid),
                new NetworkListener<QuerySilenceResult>() {
                    @Override
                    public void onSuccess(QuerySilenceResult result) {
                        // Progress is hidden first on both paths, so a failed or rejected reply
                        // never leaves the spinner on.
                        hideProgress();
                        // A nonzero code leaves the list as it was.
                        if (result.code == 0) {
                            silences.clear();
                            // A null result list counts as empty: the old rows are cleared and the
                            // empty text shows.
                            if (result.result != null) {
                                silences.addAll(result.result);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                    }
                }));
    }

    private void confirmDelete(final QuerySilenceResult.Data silence) {
        // The item is captured as final so that the positive button deletes the row that was
        // tapped.
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete)
                .setMessage(getString(R.string.confirm_delete))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSilence(silence);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void deleteSilence(QuerySilenceResult.Data silence) {
        showProgress();
        // Unlike the query, the delete also sends the user id, along with the silenceid of the
        // chosen period.
        networkModel.loadDataFromServer(new SocketRequest(new DeleteSilenceParams(userkey, userid, terminal.terminalid, silence.silenceid),
                new NetworkListener<BasicResult>() {
                    @Override
                    public void onSuccess(BasicResult result) {
                        hideProgress();
                        if (result.code == 0) {
                            PromptUtil.toast(getApplicationContext(), R.string.delete_success);
                            // The list is reloaded from the server instead of removing the row
                            // locally, so it matches what the server kept; this shows the progress
                            // again.
                            loadSilences();
                        } else {
                            // A rejected delete shows the same no-connection message as a network
                            // error.
                            PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered, so any other view reaching this listener does nothing.
        if (v.getId() == R.id.title_bar_left_iv) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        networkModel.onStop();
    }

    /**
     * An inner class, so it reads the activity's silences list directly; getCount and getView
     * follow its current size.
     */
    private class SilenceAdapter extends BaseAdapter {
        private final LayoutInflater layoutInflater;

        SilenceAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return silences.size();
        }

        @Override
        public Object getItem(int position) {
            return silences.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the text and the listener below are set again on each bind.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_silence, parent, false);
            }
            final QuerySilenceResult.Data silence = silences.get(position);
            ((TextView) convertView.findViewById(R.id.silence_time_tv)).setText(silence.begintime + "~" + silence.endtime);
            // A new listener on each bind replaces the old one, so a recycled row deletes the
            // period it shows now, not the one it showed before.
            convertView.findViewById(R.id.silence_delete_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(silence);
                }
            });
            return convertView;
        }
    }
}
