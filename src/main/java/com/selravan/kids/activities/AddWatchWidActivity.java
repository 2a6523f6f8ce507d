package com.selravan.kids.activities;

import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Adding a watch of the models that are added by their WID: the screen's title and its notice.
 */
@EActivity(R.layout.activity_add_watch_wid)
public class AddWatchWidActivity extends BaseActivity {
    @ViewById(R.id.title_bar_title_tv)
    TextView title_bar_title_tv;

    @AfterViews
    void setupViews() {
        title_bar_title_tv.setText(R.string.add_watch_title);
    }

    @Click(R.id.title_bar_left_iv)
    void back() {
        finish();
    }
}
