/*
 * Lets the user pick the app language from a list and stores it on save. Choosing a row only
 * records a Locale in mLocale and moves the tick. The save button writes mLocale through
 * AppDefault, then returns to the login screen or the main screen with FLAG_ACTIVITY_CLEAR_TOP.
 * Rows line up by index with lgArray: the first four rows are handled by explicit cases, and from
 * row 4 onward each row maps to a language code paired with the country "EQC". Views and the
 * "from" extra are injected through AndroidAnnotations before setupView runs.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_language_new)
public class AppLanguageActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    AppDefault appDefault;
    Locale mLocale;
    /**
     * "login" returns to LoginActivity after saving; any other value, or none, goes to
     * SBMainActivity_.
     */
    @Extra(value = "from")
    String mStartFromwhere;

    @ViewById(R.id.title_bar_title_tv)
    TextView title_bar_title_tv;
    @ViewById(R.id.listview)
    ListView listView;
    /**
     * Filled in setupView; while it is null the adapter reports no rows.
     */
    String[] languageArray = null;
    /**
     * Holds the selected row; its selectPos also tells initLanguageChoose whether a stored
     * language was matched.
     */
    MyAdapter myAdapter;
    /**
     * 英语，法语，德语，泰语，阿拉伯语，丹麦语，希腊语，西班牙语 ，意大利语，荷兰语，葡萄牙语，罗马尼亚语，俄语，越南
     */
    String[] lgArray = {"", "", "", "", "en", "fr", "de", "th", "ar", "da", "el", "es", "it", "nl", "pt", "ro", "ru",
            "vi"};

    @AfterViews
    void setupView() {
        languageArray = new String[]{
                getString(R.string.language_auto), "简体中文", "繁體中文(香港)", "繁體中文(台灣)", "English",
                "Français", "Deutsch", "ไทย", "العربية", "dansk", "ελληνικά", "español", "italiano", "Nederlands",
                "português", "românesc", "русский", "Tiếng Việt"
        };
        appDefault = new AppDefault();
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);

        title_bar_title_tv.setText(R.string.multi_language);
        Button title_bar_right_iv = (Button) findViewById(R.id.title_bar_right_iv);
        title_bar_right_iv.setBackgroundResource(R.drawable.title_next_btn_bg);
        title_bar_right_iv.setVisibility(View.VISIBLE);
        title_bar_right_iv.setText(R.string.language_save);
        title_bar_right_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setAndExit();
            }
        });
        // Marks the row for the stored locale before any user choice.
        initLanguageChoose(appDefault.getLanguageLocale());
    }

    @Click({R.id.title_back_iv, R.id.title_bar_title_tv})
    void goback() {
        finish();
    }

    /**
     * Saves whatever mLocale holds, including null for row 0, then clears the stack above the
     * chosen screen.
     */
    void setAndExit() {
        appDefault.setLanguageLocale(mLocale);
        Intent intent = null;
        if (!"login".equals(mStartFromwhere)) {
            intent = new Intent(this, SBMainActivity_.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Maps a stored locale to a row and sets mLocale to match. For example, ("fr", "EQC") finds
     * "fr" at index 5 and selects row 5; zh with no country selects row 1, and zh_HK selects row
     * 2.
     */
    private void initLanguageChoose(Locale language) {
        mLocale = language;
        String lg = language.getLanguage();
        String cuntry = language.getCountry();
        String countryLocal = Locale.getDefault().getCountry();

        // A locale equal to the system one counts as automatic only when the system country is set
        // and is not EQC, HK or TW. Those cases fall through, so a stored zh_TW equal to the
        // system locale still selects row 3.
        boolean isLgDef = language.equals(Locale.getDefault());
        if (isLgDef
                && !"".equals(countryLocal)
                && !"EQC".equals(countryLocal)
                && !"HK".equals(countryLocal)
                && !"TW".equals(countryLocal)) {
            mLocale = null;
            myAdapter.setSelectPos(0);
        } else if (lg.equals("zh") && TextUtils.isEmpty(cuntry)) {
            myAdapter.setSelectPos(1);
        } else if (lg.equals("zh") && cuntry != null && cuntry.equals("HK")) {
            myAdapter.setSelectPos(2);
        } else if (lg.equals("zh") && cuntry != null && cuntry.equals("TW")) {
            myAdapter.setSelectPos(3);
        } else {

            // Only locales with the country "EQC" match here, so a plain ("fr", "FR") that is not
            // the system locale matches nothing and leaves row 0 selected.
            for (int i = 0; i < lgArray.length; i++) {
                if (lg.equals(lgArray[i]) && cuntry.equals("EQC")) {
                    myAdapter.setSelectPos(i);
                    break;
                }
            }
            // No language the app set: automatic stays selected and means following the system.
            if (myAdapter.selectPos == 0) {
                mLocale = null;
            }
        }

    }

    /**
     * Handles a row tap: sets mLocale and moves the tick, storing nothing until save. Row 3 uses
     * Locale.TRADITIONAL_CHINESE, which is zh_TW. Rows from 5 pair lgArray's code with "EQC", so
     * row 8 gives ("ar", "EQC").
     */
    void saveLanguage(int position) {
        switch (position) {
            // locale configuration
            case 0:
                mLocale = null;
                break;
            case 1: // Simplified Chinese
                mLocale = new Locale(Locale.SIMPLIFIED_CHINESE.getLanguage(), "");
                break;
            case 2: // Traditional Chinese(Hongkong)
                mLocale = new Locale(Locale.TRADITIONAL_CHINESE.getLanguage(), "HK");
                break;
            case 3: // Traditional Chinese(Taiwan)
                mLocale = Locale.TRADITIONAL_CHINESE;
                break;
            case 4: // English
                mLocale = new Locale(Locale.ENGLISH.getLanguage(), "EQC");
                break;
            default:
                mLocale = new Locale(lgArray[position], "EQC");
                break;
        }
        myAdapter.setSelectPos(position);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
    }

    /**
     * One row per languageArray entry, with only the row at selectPos ticked; tapping a row calls
     * saveLanguage with its position.
     */
    class MyAdapter extends BaseAdapter {
        int selectPos = 0;

        public MyAdapter() {
            super();
        }

        /**
         * Redraws the list so the tick moves to the new row.
         */
        public void setSelectPos(int selectPos) {
            this.selectPos = selectPos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return languageArray != null ? languageArray.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return languageArray != null ? languageArray[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AppLanguageActivity.this).inflate(R.layout.item_language, null);
            }
            TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            View it_language_rl = convertView.findViewById(R.id.it_language_rl);
            name_tv.setText(languageArray[position]);
            // A recycled row may still carry the last tick, so the box is set in both directions
            // on every bind.
            if (position == selectPos) {
                checkbox.setChecked(true);
            } else {
                checkbox.setChecked(false);
            }
            // The listener is replaced on each bind so a recycled row reports the position it now
            // shows.
            it_language_rl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveLanguage(position);
                }
            });
            return convertView;
        }

    }
}
