package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.network.socket.response.TerminallistResult;

/**
 * The watch's volume screen (extra "terminal"): its title with the watch's name and icon.
 */
public class WatchVolumeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_volume);
        TerminallistResult.Terminal terminal = getTerminal();
        String title = getString(new AppDefault().isPetMode() ? R.string.pet_manage_volume : R.string.manage_volume);
        setupTitleIcon(new UserTerminalDefault(terminal.userterminalid).getInfo(), terminal.terminalid, terminal.userterminalid, title);
        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
