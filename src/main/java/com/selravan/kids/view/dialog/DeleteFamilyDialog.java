/*
 * Flattens the groups into one list of members and a parallel list of labels, so a checked row's
 * position is also that member's index. The single-choice ListView is built in the constructor.
 * The delete button reads the checked position and does nothing when no row is checked.
 */
package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selravan.kids.R;
import com.selravan.kids.bean.FamilyMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every member of the family screen's groups for one to be chosen. Delete with a member
 * chosen closes the dialog and hands that member to the listener; cancel just closes.
 */
public class DeleteFamilyDialog extends Dialog implements View.OnClickListener {

    public interface OnSingleChooseListener {
        void onChoosed(FamilyMember member);
    }

    private final OnSingleChooseListener listener;
    /**
     * Same order as the adapter's labels; onClick relies on this shared index.
     */
    private final List<FamilyMember> members = new ArrayList<FamilyMember>();
    private final ListView listView;

    public DeleteFamilyDialog(Context context, ArrayList<ArrayList<FamilyMember>> groups, OnSingleChooseListener listener) {
        super(context);
        this.listener = listener;
        // Done in the constructor, before setContentView, so the views exist as soon as the dialog
        // is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delete_family);
        List<String> labels = new ArrayList<String>();
        for (ArrayList<FamilyMember> group : groups) {
            for (FamilyMember m : group) {
                members.add(m);
                // Falls back to phonename when displayName is null or empty; the label is the
                // name, two spaces, then the number.
                String name = TextUtils.isEmpty(m.displayName) ? m.phonename : m.displayName;
                labels.add(name + "  " + m.phonenumber);
            }
        }
        listView = (ListView) findViewById(R.id.delete_family_listview);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, labels));
        findViewById(R.id.delete_family_ok_btn).setOnClickListener(this);
        findViewById(R.id.delete_family_cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.delete_family_ok_btn) {
            int position = listView.getCheckedItemPosition();
            // With no row checked, the button does nothing and the dialog stays open.
            if (position == ListView.INVALID_POSITION) {
                return;
            }
            dismiss();
            listener.onChoosed(members.get(position));
        } else {
            // Cancel, or any other click, closes the dialog without telling the listener.
            dismiss();
        }
    }
}
