/*
 * Builds one system-notice row in the chat list from a CustomData message. The three-argument
 * constructor supplies the terminal and adapter; initView then inflates the left-aligned text
 * layout, sets a fixed avatar and title prefix, and picks the title, category icon and extra
 * widgets from the message type. Most types mark the notice read as soon as it is bound, while a
 * pending follow-phone request instead shows confirm and cancel buttons that report to the hosting
 * ChatActivity. Fence, SOS and type 9 notices open PushMsgDetailActivity on tap, and a long press
 * on the content offers deletion through the adapter.
 */
package com.selravan.kids.view.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.ChatActivity;
import com.selravan.kids.activities.PushMsgDetailActivity;
import com.selravan.kids.bean.AbstractorMessage;
import com.selravan.kids.bean.CustomData;
import com.selravan.kids.config.ImageUriFactory;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.chat.ChatDialog;
import com.selravan.kids.mvp.chat.ChatMessageAdapter;
import com.selravan.kids.mvp.chat.ChatUtil;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.SimpleDraweeView;

public class ChatTextView extends RelativeLayout {
    Context mContext;
    View mView;
    private QueryUserTerminalInfoResult.Data info;
    private TerminallistResult.Terminal terminal;
    /**
     * Keyed by the terminal's userterminalid; info is read from it once, at construction.
     */
    UserTerminalDefault userTerminalDefault;
    ChatMessageAdapter mAdapter;

    /**
     * Only this constructor sets terminal and mAdapter, which the tap-through to the detail screen
     * and the delete action both read; the attribute-set constructors leave them null.
     */
    public ChatTextView(Context context, TerminallistResult.Terminal terminal, ChatMessageAdapter adapter) {
        super(context);
        this.terminal = terminal;
        userTerminalDefault = new UserTerminalDefault(terminal.userterminalid);
        info = userTerminalDefault.getInfo();
        mContext = context;
        mAdapter = adapter;
    }

    public ChatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ChatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void initView(final AbstractorMessage abstractorMessage) {
        // The cast accepts only CustomData; any other message type throws ClassCastException.
        final CustomData msg = (CustomData) abstractorMessage;
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.chatting_item_text_left, null);
        TextView chat_item_sendtime_tv = (TextView) mView
                .findViewById(R.id.chat_item_sendtime_tv);
        // Unlike the chat rows, a notice always shows its send time, with no date flag to hide it.
        chat_item_sendtime_tv.setText(msg.displayTime);
        chat_item_sendtime_tv.setVisibility(View.VISIBLE);

        Uri uri = null;
        // The avatar and the title prefix below are both chosen by comparing productName with the
        // same fixed name, so the two choices always agree.
        String productName = "度度-新热艾";
        if (productName.equals("BLUE-IDEA-TAKIT") ) {
            uri = ImageUriFactory.getResUri(R.drawable.reai_chat_bear);
        } else {
            uri = ImageUriFactory.getResUri(R.drawable.about_image);
        }

        SimpleDraweeView chat_item_userhead_iv = (SimpleDraweeView) mView
                .findViewById(R.id.chat_item_userhead_iv);
        chat_item_userhead_iv.setImageURI(uri);

        ImageView msg_category_iv = (ImageView) mView.findViewById(R.id.msg_category_iv);
        TextView warning_msg_title_tv = (TextView) mView.findViewById(R.id.warning_msg_title_tv);
        String preText = "";
        if (productName.equals("BLUE-IDEA-TAKIT") ) {
            preText = mContext.getString(R.string.sblw_remind);
        }else{
            preText = mContext.getString(R.string.sblw_sblw_remind);
        }

        final LinearLayout ok_cancle_btn_ll = (LinearLayout) mView.findViewById(R.id.ok_cancle_btn_ll);
        Button ok_btn = (Button) mView.findViewById(R.id.ok_btn);
        Button cancel_btn = (Button) mView.findViewById(R.id.cancel_btn);
        // The buttons and the map icon start hidden and are made visible only by the cases that
        // need them.
        ok_cancle_btn_ll.setVisibility(View.GONE);
        final ImageView mapIv = (ImageView) mView.findViewById(R.id.map_varus_angle_iv);
        mapIv.setVisibility(View.GONE);
        // Holds the code sent to the detail screen: 61 for arriving in a fence, 62 for leaving, 7
        // for SOS and 9 for type 9. It stays 0 for all other types, which never get the tap
        // listener.
        int type = 0;
        // Types without a case here, such as 8, keep the layout's default title and icon and are
        // not marked read.
        switch (msg.type) {
            // The refusal check is a prefix match against either of two refusal texts; content
            // starting with neither shows the approval icon.
            case 1://授权结果
                //如果内容和这相等,拒绝,否则,通过
                if (msg.content.startsWith("管理员已拒绝")
                        || msg.content.startsWith("Guarding rights refused")) {
                    msg_category_iv.setBackgroundResource(R.drawable.authpass_refuse);
                } else {
                    msg_category_iv.setBackgroundResource(R.drawable.authpass);
                }
                // Every title is the prefix, one space, then the category string.
                warning_msg_title_tv.setText(preText + " " + mContext.getString(R.string.apply_result));
                // Marking read happens during binding, so a notice counts as read as soon as its
                // row is built.
                ChatUtil.markRead(msg, mContext);
                break;

            case 2://跟随手机
                warning_msg_title_tv.setText(preText + " " + mContext.getString(R.string.follow_notice));
                msg_category_iv.setBackgroundResource(R.drawable.authphone_untreated);
                // Status 0 means the request still waits for an answer, so the buttons appear and
                // the message is not marked read; any other status hides the buttons and marks it
                // read.
                if (msg.status == 0) {
                    ok_cancle_btn_ll.setVisibility(View.VISIBLE);
                    // Both buttons pass the message to ChatActivity.anthPhone, 1 for confirm and 0
                    // for cancel; the cast requires the context to be a ChatActivity.
                    ok_btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ChatActivity) mContext).anthPhone(msg, 1);

                        }
                    });

                    cancel_btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ChatActivity) mContext).anthPhone(msg, 0);


                        }
                    });
                } else {
                    ok_cancle_btn_ll.setVisibility(View.GONE);
                    ChatUtil.markRead(msg, mContext);
                }
                break;
            case 3://主管理员切换
                warning_msg_title_tv.setText(preText + " " + mContext.getString(R.string.transfer_admin));
                msg_category_iv.setBackgroundResource(R.drawable.ownerchange);
                // The content is replaced on the message object itself, so it keeps this fixed
                // text after binding and the content view below shows it.
                msg.content = mContext.getString(R.string.main_Transfer_info);
                ChatUtil.markRead(msg, mContext);
                break;
            case 4://充电状态
                warning_msg_title_tv.setText(preText + " " + mContext.getString(R.string.chager_notice));
                msg_category_iv.setBackgroundResource(R.drawable.ischager);
                ChatUtil.markRead(msg, mContext);
                break;
            case 5://低电量
                warning_msg_title_tv.setText(preText + " " + mContext.getString(R.string.low_battery_notice));
                msg_category_iv.setBackgroundResource(R.drawable.islowbat);
                ChatUtil.markRead(msg, mContext);
                break;
            case 6://围栏
                // A notice of 1 means arrival; any other value, including 0, takes the leaving
                // branch.
                if (msg.notice == 1) {//到达
                    warning_msg_title_tv.setText(preText + " " + mContext.getString(R.string.arrived_notice));
                    msg_category_iv.setBackgroundResource(R.drawable.pushfencing_come);
                    type = 61;
                    mapIv.setVisibility(View.VISIBLE);
                } else {//离开
                    warning_msg_title_tv.setText(preText + " " + mContext.getString(R.string.leave_notice));
                    msg_category_iv.setBackgroundResource(R.drawable.pushfencing_gone);
                    type = 62;
                    mapIv.setVisibility(View.VISIBLE);
                }
                ChatUtil.markRead(msg, mContext);
                break;
            case 7://SOS
                warning_msg_title_tv.setText(preText + " " + mContext.getString(R.string.sos_notice));
                msg_category_iv.setBackgroundResource(R.drawable.sosmsg);
                type = 7;
                mapIv.setVisibility(View.VISIBLE);
                ChatUtil.markRead(msg, mContext);
                break;
            case 9:
                warning_msg_title_tv.setText(preText + " " + mContext.getString(R.string.detach_notice));
                msg_category_iv.setBackgroundResource(R.drawable.push_antioff);
                type = 9;
                mapIv.setVisibility(View.VISIBLE);
                ChatUtil.markRead(msg, mContext);
                break;

        }

        // A copy is needed because the anonymous listener can only capture effectively final
        // locals, and type is reassigned in the switch.
        final int finalType = type;
        // Only fence, SOS and type 9 rows are tappable, the same types that show the map icon.
        if (msg.type == 6 ||
                msg.type == 7 ||
                msg.type == 9) {
            mView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,
                            PushMsgDetailActivity.class);
                    // The detail screen receives the type code, the message's coordinates,
                    // description, time and fencingid, plus both terminal ids.
                    intent.putExtra("type", finalType);
                    intent.putExtra("origilng", msg.origilng);
                    intent.putExtra("origilat", msg.origilat);
                    intent.putExtra("desc", msg.content);
                    intent.putExtra("time", msg.time);
                    intent.putExtra("terminalid", terminal.terminalid);
                    intent.putExtra("userterminalid", terminal.userterminalid);
                    intent.putExtra("fencingid", msg.fencingid);
                    mContext.startActivity(intent);
                }
            });
        }

        TextView warning_msg_content_tv = (TextView) mView.findViewById(R.id.msg_content_tv);
        warning_msg_content_tv.setText(msg.content);
        // The delete dialog is attached to the content text only, not to the whole row.
        warning_msg_content_tv.setOnLongClickListener(new View.OnLongClickListener() {

                                                          @Override
                                                          public boolean onLongClick(View v) {
                                                              new ChatDialog(mContext, true, new ChatDialog.CallBack() {
                                                                  @Override
                                                                  public void onClick1() {

                                                                  }

                                                                  @Override
                                                                  public void onClick2() {
                                                                      // Notices are deleted by their uri and _id through
                                                                      // deleteCustomMsg, then removed from the adapter,
                                                                      // which is refreshed before updateClearMessage runs.
                                                                      ChatUtil.deleteCustomMsg(msg.uri, msg._id, mContext);
                                                                      mAdapter.removeMessage(msg);
                                                                      mAdapter.notifyDataSetChanged();
                                                                      mAdapter.updateClearMessage();
                                                                  }
                                                              }).show();
                                                              // Returning false leaves the long press unconsumed,
                                                              // unlike the image and voice rows.
                                                              return false;
                                                          }
                                                      }
        );

        // Because the row was inflated with a null parent, its root parameters were dropped; here
        // it is added filling its parent in both directions.
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        addView(mView, layoutParams);

    }

}
