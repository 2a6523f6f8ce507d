/*
 * Fills a single-choice list from petNames in onCreate, checks the row of the current type and
 * answers the tapped row's position. The order of petNames is therefore the type numbering in both
 * directions.
 */
package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selravan.kids.R;

/**
 * List of the pet types. The type is the row index: 0 dog, 1 cat, 2 pig, 3 alpaca, 4 rabbit,
 * 5 bird, 6 article, 7 normal (the order of TerminalInfoActivity's pet names). A tap answers
 * the type and closes the list.
 */
public class SelectPetTypeDialog extends Dialog {
    /**
     * A current type outside 0..7 opens the list with no row checked.
     */
    private final int pettype;
    private final SelectPetTypeCallBack callBack;

    public SelectPetTypeDialog(Context context, int pettype, SelectPetTypeCallBack callBack) {
        super(context);
        this.pettype = pettype;
        this.callBack = callBack;
    }

    /** The pet names, indexed by pet type. */
    public static String[] petNames(Context c) {
        // Returns a new array on each call; reordering it renumbers every pet type.
        return new String[]{c.getString(R.string.pet_name_dog), c.getString(R.string.pet_name_cat),
                c.getString(R.string.pet_name_pig), c.getString(R.string.pet_name_alpaca),
                c.getString(R.string.pet_name_rabbit), c.getString(R.string.pet_name_bird),
                c.getString(R.string.pet_name_article), c.getString(R.string.pet_name_normal)};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_pet_type);
        Context c = getContext();
        String[] names = petNames(c);
        ListView listView = (ListView) findViewById(R.id.pet_type_listview);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(c, android.R.layout.simple_list_item_single_choice, names));
        // Guards setItemChecked against a type outside the list, such as -1 or 8, which leaves
        // every row unchecked.
        if (pettype >= 0 && pettype < names.length) {
            listView.setItemChecked(pettype, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes first, then answers the position, which is the type: tapping the third
                // row answers 2.
                dismiss();
                callBack.selected(position);
            }
        });
    }
}
