/*
 * Builds one family-list row in code. The constructor inflates a titled group layout into itself,
 * then inflates and appends one member line per FamilyMember. Each line's long press is wired back
 * to the owning FamilyActivity. The group's title comes from the first member's category only.
 */
package com.selravan.kids.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.FamilyActivity;
import com.selravan.kids.bean.FamilyMember;

import java.util.ArrayList;

/**
 * One row of the family list: a group of members of one category under the group's title, one
 * line per member. A long press on a member opens FamilyActivity's menu for it.
 */
public class FamilyListItem extends LinearLayout {

    public FamilyListItem(final FamilyActivity activity, ArrayList<FamilyMember> group, boolean chatEnable) {
        super(activity);
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // attachToRoot true makes the group layout this view's child, so the findViewById calls
        // below search it.
        inflater.inflate(R.layout.list_item_family, this, true);
        TextView title = (TextView) findViewById(R.id.family_group_title_tv);
        LinearLayout members = (LinearLayout) findViewById(R.id.family_group_members_ll);
        // An empty group keeps the layout's default title and gets no member lines.
        if (!group.isEmpty()) {
            title.setText(groupTitle(group.get(0).category));
        }
        for (final FamilyMember member : group) {
            // attachToRoot false applies the container's layout params without adding the row; it
            // is added once its text and listener are set.
            View row = inflater.inflate(R.layout.list_item_member_family, members, false);
            TextView name = (TextView) row.findViewById(R.id.family_member_name_tv);
            TextView relation = (TextView) row.findViewById(R.id.family_member_relation_tv);
            TextView phone = (TextView) row.findViewById(R.id.family_member_phone_tv);
            // The contact name (or "me") first, else the relation label.
            name.setText(TextUtils.isEmpty(member.displayName) ? member.phonename : member.displayName);
            relation.setText(member.phonename);
            phone.setText(member.phonenumber);
            row.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the press, so no other click or long-click handling
                    // follows.
                    activity.onLongClick(member);
                    return true;
                }
            });
            members.addView(row);
        }
    }

    /**
     * Category 1 admin, 2 watchers, 3 white list; 0, 4 or any other value falls to friends.
     */
    private static int groupTitle(int category) {
        switch (category) {
        case 1:
            return R.string.family_group_admin;
        case 2:
            return R.string.family_group_watchers;
        case 3:
            return R.string.family_group_white_list;
        default:
            return R.string.family_group_friends;
        }
    }
}
