/*
 * Shows the newest call held by JCManager and lets the user answer or hang it up. Every CALL_ADD,
 * CALL_UPDATE or CALL_REMOVE event on EventBus re-reads that call through showCall. The screen
 * finishes as soon as a refresh finds no call left, so it closes with the last call.
 */
package com.selravan.kids.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.justalk.cloud.lemon.MtcCall;
import com.selravan.kids.R;
import com.selravan.kids.activities.SBMainActivity;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.video.JCEvent.JCEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The call in progress (JCManager's newest call): who, its state, answer (a ringing incoming
 * call) and hang up. Closes when the call ends.
 */
public class CallActivity extends BaseActivity {
    private TextView peerTv;
    private TextView stateTv;
    private View answerBtn;
    /**
     * The call on screen, re-read by every showCall; both buttons act on it and skip the call
     * action while it is null.
     */
    private JCManager.CallItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        peerTv = (TextView) findViewById(R.id.call_peer_tv);
        stateTv = (TextView) findViewById(R.id.call_state_tv);
        answerBtn = findViewById(R.id.call_answer_btn);
        answerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    // Answering posts no event itself; the refresh below shows the new state if
                    // the client already reports it, and the CALL_UPDATE posted on talking
                    // refreshes again.
                    JCManager.getInstance().call.answer(item);
                }
                showCall();
            }
        });
        findViewById(R.id.call_hang_up_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    // term removes the item and posts CALL_REMOVE; finish here closes the screen
                    // even when an older call is still held.
                    JCManager.getInstance().call.term(item);
                }
                finish();
            }
        });
        // Registered before the first showCall and unregistered in onDestroy, so events update the
        // views for the screen's whole life, also while it is in the background.
        EventBus.getDefault().register(this);
        showCall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(JCEvent event) {
        // When the shown call is removed, the refresh moves to the next newest call, or finishes
        // when none is left.
        if (event.getEventType() == JCEvent.EventType.CALL_ADD
                || event.getEventType() == JCEvent.EventType.CALL_UPDATE
                || event.getEventType() == JCEvent.EventType.CALL_REMOVE) {
            showCall();
        }
    }

    private void showCall() {
        item = JCManager.getInstance().call.getActiveCallItem();
        // Also reached at start when the call ended before the screen opened.
        if (item == null) {
            finish();
            return;
        }
        // The selected watch is shown by its name.
        boolean selectedWatch = item.peer.equals(SBMainActivity.videoterminalid)
                && !TextUtils.isEmpty(SBMainActivity.peerDisplayName);
        peerTv.setText(selectedWatch ? SBMainActivity.peerDisplayName : item.peer);
        // The state is read from the live session each time; a call not yet talking is labelled by
        // its direction, incoming or calling.
        int state = item.getState();
        if (state == MtcCall.STATE_TALKING) {
            stateTv.setText(R.string.call_state_talking);
        } else if (item.incoming) {
            stateTv.setText(R.string.call_state_incoming);
        } else {
            stateTv.setText(R.string.call_state_calling);
        }
        // Only an incoming call that is still ringing shows the answer button; once talking, or
        // for an outgoing call, it is gone.
        answerBtn.setVisibility(item.incoming && state == MtcCall.STATE_PENDING ? View.VISIBLE : View.GONE);
    }
}
