package com.selravan.kids.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;

import common.utils.PromptUtil;

/**
 * Edits a member's relation and phone number. The relation field follows the watch's name; the
 * account line shows username when there is one. The contacts button opens the phone's contact
 * picker with request code 100; the activity puts the picked number in with setContent. OK with a
 * number closes the dialog and hands relation, "" (no e-mail) and number to the callback.
 */
public class MyEditDialog2 extends Dialog implements View.OnClickListener {

    public interface EditDialogCallBack2 {
        void inputOver(String name, String email, String phone);
    }

    /** Request code of the contact picker, answered in the activity's onActivityResult. */
    private static final int REQUEST_PICK_CONTACT = 100;

    private final Context context;
    private final EditDialogCallBack2 callBack;
    private final InputMethodManager inputMethodManager;
    private final EditText relationEt;
    private final EditText phoneEt;

    public MyEditDialog2(Context context, EditDialogCallBack2 callBack, InputMethodManager inputMethodManager, String terminalName, String title, String username) {
        super(context);
        this.context = context;
        this.callBack = callBack;
        this.inputMethodManager = inputMethodManager;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_member_family);
        ((TextView) findViewById(R.id.edit_title_tv)).setText(title);
        ((TextView) findViewById(R.id.edit_terminal_name_tv)).setText(terminalName + context.getString(R.string.de));
        TextView usernameTv = (TextView) findViewById(R.id.edit_username_tv);
        if (TextUtils.isEmpty(username)) {
            usernameTv.setVisibility(View.GONE);
        } else {
            usernameTv.setText(username);
        }
        relationEt = (EditText) findViewById(R.id.edit_relation_et);
        phoneEt = (EditText) findViewById(R.id.edit_phone_et);
        findViewById(R.id.edit_contacts_btn).setOnClickListener(this);
        findViewById(R.id.edit_ok_btn).setOnClickListener(this);
        findViewById(R.id.edit_cancel_btn).setOnClickListener(this);
    }

    /**
     * Fills the fields; a null relation keeps the one typed.
     */
    public void setContent(String relation, String phone) {
        if (relation != null) {
            relationEt.setText(relation);
        }
        phoneEt.setText(phone);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_contacts_btn) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            ((Activity) context).startActivityForResult(intent, REQUEST_PICK_CONTACT);
        } else if (id == R.id.edit_ok_btn) {
            String phone = phoneEt.getText().toString().trim();
            if (phone.length() == 0) {
                PromptUtil.toast(context, R.string.family_phone_empty);
                return;
            }
            dismiss();
            callBack.inputOver(relationEt.getText().toString().trim(), "", phone);
        } else {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(phoneEt.getWindowToken(), 0);
        }
        super.dismiss();
    }
}
