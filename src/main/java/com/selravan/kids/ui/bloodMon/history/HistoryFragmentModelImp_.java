/*
 * Subclass of HistoryFragmentModelImp that holds a Context and is built through getInstance_,
 * which creates a new instance on each call.
 */
package com.selravan.kids.ui.bloodMon.history;

import android.content.Context;

public final class HistoryFragmentModelImp_
    extends HistoryFragmentModelImp
{

    private Context context_;

    private HistoryFragmentModelImp_(Context context) {
        context_ = context;
        init_();
    }

    public static HistoryFragmentModelImp_ getInstance_(Context context) {
        return new HistoryFragmentModelImp_(context);
    }

    /**
     * Swaps the held Context and reruns init_, which is empty.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
