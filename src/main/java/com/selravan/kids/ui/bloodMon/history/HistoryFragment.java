/*
 * Hosts a blood history screen as a fragment that leaves display to an injected view delegate and
 * data fetching to an injected model. The type and terminal given to newInstance are read back
 * from the arguments in onCreate and handed to the delegate with the model. While alive it listens
 * on the default EventBus and asks the delegate to reload on UPDATE_BLOOD_HISTORY.
 */
package com.selravan.kids.ui.bloodMon.history;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.selravan.kids.baseNew.Event;
import com.selravan.kids.baseNew.Model;
import com.selravan.kids.baseNew.MvpBaseFragment;
import com.selravan.kids.baseNew.ViewDelegate;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.networknew.http.response.GetBloodHistoryResult;
import com.selravan.kids.video.Logger;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public class HistoryFragment extends MvpBaseFragment {

    @Bean(HistoryFragmentViewDelegateImp.class)
    HistoryFragmentViewDelegate viewDelegate;
    @Bean(HistoryFragmentModelImp.class)
    HistoryFragmentModel model;

    /**
     * Stay 0 and null until a setter or the arguments Bundle supplies values.
     */
    private int type=0;
    private TerminallistResult.Terminal mTerminal = null;

    /**
     * Returns the generated HistoryFragment_ subclass; type and terminal are also kept in the
     * arguments Bundle, so a fragment the system recreates gets them back in onCreate.
     */
    public static HistoryFragment_ newInstance(int type, TerminallistResult.Terminal terminal) {
        HistoryFragment_ fragment = new HistoryFragment_();
        fragment.setType(type);
        fragment.setTerminal(terminal);
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putParcelable("terminal", terminal);
        fragment.setArguments(args);
        return fragment;
    }

    public void setType(int type) {
        this.type=type;
    }

    public void setTerminal(TerminallistResult.Terminal terminal) {
        mTerminal = terminal;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Bundle values replace whatever the setters stored; a missing key gives 0 for type and
        // null for the terminal.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            mTerminal = getArguments().getParcelable("terminal");
        }
        // Type and terminal reach the delegate before bindModel and before the base onCreate runs,
        // so both are set by the time the model is attached.
        if(viewDelegate != null){
            viewDelegate.setType(type);
            viewDelegate.setTerminal(mTerminal);
            viewDelegate.bindModel(model);
        }
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The check keeps unregister to an instance that was actually registered in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public ViewDelegate getViewDelegate() {
        return viewDelegate;
    }

    @Override
    public Model getModel() {
        return model;
    }

    @AfterViews
    public void afterViews(){

    }

    /**
     * Lets outside callers push a ready result list straight to the delegate; it is dropped when
     * no delegate is injected.
     */
    public void refishData(List<GetBloodHistoryResult.Result> results){
        if (viewDelegate != null) {
            viewDelegate.refishData(results);
        }
    }

    public void onEvent(Event event){
        Logger.i("onEvent=" + event);
        // Only UPDATE_BLOOD_HISTORY triggers work; any other Event value is just logged.
        switch (event){
            case UPDATE_BLOOD_HISTORY:
                if (viewDelegate != null) {
                    viewDelegate.refishHistory();
                }
                break;
        }
    }
}
