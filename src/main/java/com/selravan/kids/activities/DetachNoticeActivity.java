/*
 * Builds the detach notice list from the content provider, then marks the notices read. The query
 * and the update share one selection and one set of args, so the rows marked are those for this
 * watch and account. The text is built once in onCreate, and the list does not follow later
 * changes to the table.
 */
package com.selravan.kids.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.component.MyContentProvider;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch's detach notices (extra "terminal"): the rows of the detachnotice table for this
 * account and watch, newest first, each "<watch name> <de> <detach_notice_desc>" with its time.
 * Opening the list marks them read.
 */
public class DetachNoticeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detach_notice);
        TerminallistResult.Terminal terminal = getTerminal();
        QueryUserTerminalInfoResult.Data info = new UserTerminalDefault(terminal.userterminalid).getInfo();
        setupTitleIcon(info, terminal.terminalid, terminal.userterminalid, getString(R.string.detach_notice_title));
        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);

        String userid = new AppDefault().getUserid();
        String[] args = new String[]{terminal.terminalid, userid};
        // Without stored info the watch name is empty, and each line's second part starts with
        // R.string.de.
        String name = info != null ? info.name : "";
        List<String> notices = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MyContentProvider.DETACH_NOTICE_URI,
                new String[]{"time"}, "terminalid = ? and userid = ?", args, "_id desc");
        // A null cursor leaves the list empty, so the empty view shows.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                notices.add(cursor.getString(0) + "\n" + name + getString(R.string.de) + getString(R.string.detach_notice_desc));
            }
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("isread", 1);
        // Marking happens after the list is built, and every matching row is set read, including
        // rows that already were.
        getContentResolver().update(MyContentProvider.DETACH_NOTICE_URI, values, "terminalid = ? and userid = ?", args);

        ListView listView = (ListView) findViewById(R.id.detach_notice_listview);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, notices));
        listView.setEmptyView(findViewById(R.id.detach_notice_empty_tv));
    }

    @Override
    public void onClick(View v) {
        // Only the back icon uses this listener.
        finish();
    }
}
