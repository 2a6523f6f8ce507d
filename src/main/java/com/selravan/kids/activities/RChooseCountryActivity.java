/*
 * Builds one row map per country from two resource arrays, shows them through a SimpleAdapter, and
 * sends the tapped row's name and code back to the caller before closing.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Dial country list. A tapped row answers 10001 with its "name" and "number" (such as "+86");
 * going back answers nothing. Views and clicks are bound by RChooseCountryActivity_, the class to
 * start.
 */
@EActivity(R.layout.activity_choose_country_new)
public class RChooseCountryActivity extends BaseActivity {

    @ViewById(R.id.title_bar_title_tv)
    TextView title_bar_title_tv;

    @AfterViews
    void setupView() {
        title_bar_title_tv.setText(R.string.regist_choice_country);
        // Two arrays of the same length: the names and their dial codes.
        final String[] names = getResources().getStringArray(R.array.country_names);
        final String[] numbers = getResources().getStringArray(R.array.country_numbers);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        // The loop is bounded by names, so numbers needs at least as many entries, or this throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < names.length; i++) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("name", names[i]);
            row.put("number", numbers[i]);
            rows.add(row);
        }
        ListView country_lv = (ListView) findViewById(R.id.country_lv);
        // The keys "name" and "number" fill country_name_tv and country_number_tv of each row, in
        // that order.
        country_lv.setAdapter(new SimpleAdapter(this, rows, R.layout.item_choose_country,
                new String[]{"name", "number"}, new int[]{R.id.country_name_tv, R.id.country_number_tv}));
        country_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are in array order, so the list position indexes both arrays directly.
                Intent intent = new Intent();
                intent.putExtra("name", names[position]);
                intent.putExtra("number", numbers[position]);
                // The caller must check for 10001, not RESULT_OK, to read the chosen country.
                setResult(10001, intent);
                finish();
            }
        });
    }

    @Click(R.id.title_bar_left_iv)
    void finishActivity() {
        // No result is set, so the caller receives RESULT_CANCELED with no data.
        finish();
    }
}
