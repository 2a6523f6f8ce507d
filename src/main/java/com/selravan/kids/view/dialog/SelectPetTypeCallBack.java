package com.selravan.kids.view.dialog;

/**
 * Answer of SelectPetTypeDialog: the chosen pet type, 0..7 in the order of the pet names.
 */
public interface SelectPetTypeCallBack {
    void selected(int type);
}
