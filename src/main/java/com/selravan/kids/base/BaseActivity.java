package com.selravan.kids.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.baseNew.ThemedActivity;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.ImageUtils;

/**
 * Base of the app's screens: the progress dialog, the watch passed between screens (extra
 * "terminal"), the shared title bar, and the hooks for MyHandler and MyResultReceiver. It reports
 * to MyApplication whether it is in the foreground.
 */
public class BaseActivity extends ThemedActivity {
    public static final String EXTRA_TERMINAL = "terminal";

    /**
     * Set when the screen is destroyed, for callbacks that may arrive later.
     */
    protected boolean isDestroyed;
    private boolean progressShow;

    /**
     * Messages sent through MyHandler.
     */
    protected void handleMessage(Message msg) {
    }

    /**
     * Results sent through MyResultReceiver.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public void showProgress() {
        super.showProgress();
        progressShow = true;
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        progressShow = false;
    }

    public boolean isProgressShow() {
        return progressShow;
    }

    /**
     * The watch this screen was started for, or null.
     */
    public TerminallistResult.Terminal getTerminal() {
        return getIntent().getParcelableExtra(EXTRA_TERMINAL);
    }

    public void startActivityWithTerminal(Class<?> cls, TerminallistResult.Terminal terminal) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(EXTRA_TERMINAL, terminal);
        startActivity(intent);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Fills the title bar: the title, and the watch's name and head icon where the layout has
     * them.
     */
    public void setupTitleIcon(QueryUserTerminalInfoResult.Data info, String terminalid, String userterminalid, String title) {
        View titleView = findViewById(R.id.title_bar_title_tv);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
        if (info == null) {
            return;
        }
        View nameView = findViewById(R.id.title_bar_terminal_name_tv);
        if (nameView instanceof TextView) {
            ((TextView) nameView).setText(info.name);
        }
        View iconView = findViewById(R.id.title_bar_terminal_icon_iv);
        if (iconView instanceof ImageView) {
            Bitmap icon = ImageUtils.getImageBitmap(this, terminalid, userterminalid, info.gender, info.pettype);
            if (icon != null) {
                ((ImageView) iconView).setImageBitmap(icon);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setIsRunningForeground(getClass(), true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.getInstance().setIsRunningForeground(getClass(), false);
    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
    }
}
