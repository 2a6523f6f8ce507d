/*
 * Collects the details of a new watch, checks them and sends one add request through a
 * NetworkModel that is created in setupViews and stopped in onStop. setupViews decides once, from
 * the code, whether the form is for a pet watch. That flag picks which dialog chooseGender opens,
 * and which of gender or pettype submit sends; the other one goes out as 0. The country code label
 * starts with a default and is replaced by the country picker's result. submit checks the fields
 * in order, stops at the first failure with a toast, and keeps a progress indicator up until the
 * server or an error answers.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.AddTerminalParams;
import com.selravan.kids.network.socket.response.AddTerminalResult;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.SelectPetTypeCallBack;
import com.selravan.kids.view.dialog.SelectPetTypeDialog;
import com.selravan.kids.view.dialog.SetGenderDialog;

import common.utils.PromptUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import org.greenrobot.eventbus.EventBus;

/**
 * The details of a watch being added, after its code (extra "imei", 16 characters) was scanned or
 * typed: name, relation, phone number with country code, gender (or pet type for a pet watch),
 * height and weight. Submit sends them as "addterminal"; when the server adds the watch, the main
 * screens reload their list (StringMessage "1") and this screen closes; a refusal shows the
 * server's message.
 */
@EActivity(R.layout.activity_fill_watch_info)
public class FillWatchInfoActivity extends BaseActivity {
    /**
     * Request code for the country picker; onActivityResult takes a result only when it comes back
     * with this code together with the picker's result code RESULT_COUNTRY.
     */
    private static final int REQUEST_COUNTRY = 10000;
    private static final int RESULT_COUNTRY = 10001;
    /**
     * Height bounds, inclusive: a non-empty height outside 30..200 stops submit, while an empty
     * field parses to 0 and skips the check.
     */
    static final int MIN_HEIGHT = 30;
    static final int MAX_HEIGHT = 200;
    /**
     * Weight bounds, inclusive, applied like the height bounds: 5..185, with 0 meaning the field
     * was left empty.
     */
    static final int MIN_WEIGHT = 5;
    static final int MAX_WEIGHT = 185;

    @Extra("imei")
    String imei;

    @ViewById(R.id.title_bar_title_tv)
    TextView title_bar_title_tv;
    @ViewById(R.id.fill_imei_tv)
    TextView fill_imei_tv;
    @ViewById(R.id.fill_name_et)
    EditText fill_name_et;
    @ViewById(R.id.fill_relation_et)
    EditText fill_relation_et;
    @ViewById(R.id.fill_country_code_tv)
    TextView fill_country_code_tv;
    @ViewById(R.id.fill_number_et)
    EditText fill_number_et;
    @ViewById(R.id.fill_gender_desc_tv)
    TextView fill_gender_desc_tv;
    @ViewById(R.id.fill_gender_tv)
    TextView fill_gender_tv;
    @ViewById(R.id.fill_height_et)
    EditText fill_height_et;
    @ViewById(R.id.fill_weight_et)
    EditText fill_weight_et;

    private boolean petWatch;
    /** 0 not chosen, 1 male, 2 female */
    private int gender;
    /**
     * Index chosen in SelectPetTypeDialog, also used to pick the shown name from petNames; starts
     * at 0.
     */
    private int pettype;
    private NetworkModel networkModel;

    @AfterViews
    void setupViews() {
        networkModel = new NetworkModel();
        // Needs imei to be injected from the extras already, which FillWatchInfoActivity_ does
        // before the layout is set.
        petWatch = AppDefault.isPetCid(imei);
        title_bar_title_tv.setText(R.string.fill_watch_info_title);
        fill_imei_tv.setText(imei);
        fill_country_code_tv.setText("+86");
        fill_gender_desc_tv.setText(petWatch ? R.string.info_pet : R.string.gender);
        // For a pet watch the label starts on pet_name_dog while pettype is 0; otherwise it reads
        // not set while gender is 0.
        fill_gender_tv.setText(petWatch ? R.string.pet_name_dog : R.string.terminal_info_not_set);
    }

    @Click(R.id.title_bar_left_iv)
    void back() {
        finish();
    }

    @Click(R.id.fill_country_code_tv)
    void chooseCountry() {
        startActivityForResult(new Intent(getApplicationContext(), RChooseCountryActivity_.class), REQUEST_COUNTRY);
    }

    @Click(R.id.fill_gender_rl)
    void chooseGender() {
        if (petWatch) {
            // The dialog opens on the current pettype; the callback stores the new index and shows
            // the matching name from petNames, so the index must lie within that array.
            new SelectPetTypeDialog(this, pettype, new SelectPetTypeCallBack() {
                @Override
                public void selected(int type) {
                    pettype = type;
                    fill_gender_tv.setText(SelectPetTypeDialog.petNames(FillWatchInfoActivity.this)[type]);
                }
            }).show();
        } else {
            // The dialog gets the label itself. On commit, gender is read back from the label's
            // text: text equal to the male string gives 1, and any other text gives 2. Cancel
            // leaves gender as it was, which is 0 if nothing was ever committed.
            new SetGenderDialog(this, gender, fill_gender_tv, new CommitDialogCallBack() {
                @Override
                public void onCommit() {
                    gender = getString(R.string.male).equals(fill_gender_tv.getText().toString()) ? 1 : 2;
                }

                @Override
                public void onCancel() {
                }
            }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as leaving the picker with back or getting no data intent, keeps
        // the current country code.
        if (requestCode == REQUEST_COUNTRY && resultCode == RESULT_COUNTRY && data != null) {
            fill_country_code_tv.setText(data.getStringExtra("number"));
        }
    }

    @Click(R.id.fill_submit_btn)
    void submit() {
        // Only the name is required; number and relation may be sent empty.
        String name = fill_name_et.getText().toString().trim();
        if (name.isEmpty()) {
            PromptUtil.toast(getApplicationContext(), R.string.input_empty);
            return;
        }
        // Example: "250" gives 250 > 200 and shows height_out_of_range, while "" gives 0 and is
        // sent as 0.
        int height = parse(fill_height_et);
        if (height != 0 && (height < MIN_HEIGHT || height > MAX_HEIGHT)) {
            PromptUtil.toast(getApplicationContext(), R.string.height_out_of_range);
            return;
        }
        int weight = parse(fill_weight_et);
        if (weight != 0 && (weight < MIN_WEIGHT || weight > MAX_WEIGHT)) {
            PromptUtil.toast(getApplicationContext(), R.string.weight_out_of_range);
            return;
        }
        AppDefault appDefault = new AppDefault();
        // The label holds the code with its plus sign, so "+86" goes out as "86".
        String areacode = fill_country_code_tv.getText().toString().replace("+", "");
        // Locale.US keeps the digits ASCII whatever the device language; the time is in the
        // device's default time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // A pet watch sends gender 0 and the chosen pettype; any other watch sends the chosen
        // gender and pettype 0.
        AddTerminalParams params = new AddTerminalParams(imei, imei, appDefault.getUserid(), appDefault.getUserkey(),
                fill_number_et.getText().toString().trim(), name, fill_relation_et.getText().toString().trim(),
                height, weight, petWatch ? 0 : gender, time, petWatch ? pettype : 0, areacode);
        // Both callbacks hide the indicator before anything else, so it never stays up after an
        // answer.
        showProgress();
        networkModel.loadDataFromServer(new SocketRequest<>(params, new NetworkListener<AddTerminalResult>() {
            @Override
            public void onSuccess(AddTerminalResult response) {
                hideProgress();
                // Code 0 means success: the StringMessage "1" goes to EventBus subscribers before
                // finish closes the screen. Any other code shows desc, or add_failed when desc is
                // null or empty.
                if (response.code == 0) {
                    PromptUtil.toast(getApplicationContext(), R.string.add_watch_success);
                    EventBus.getDefault().post(new StringMessage("1"));
                    finish();
                } else {
                    PromptUtil.toast(getApplicationContext(), TextUtils.isEmpty(response.desc) ? getString(R.string.add_failed) : response.desc);
                }
            }

            @Override
            public void onError(VolleyError error) {
                hideProgress();
                // A network failure shows only the no-connection message; the form keeps its
                // values, so the user can submit again.
                PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
            }
        }));
    }

    /** The number typed into the field; 0 when it is empty. */
    private static int parse(EditText editText) {
        // Text that is not a whole number, such as "1.5", makes Integer.parseInt throw
        // NumberFormatException.
        String text = editText.getText().toString().trim();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs whenever another screen such as the country picker covers this one, and also after
        // finish.
        networkModel.onStop();
    }
}
