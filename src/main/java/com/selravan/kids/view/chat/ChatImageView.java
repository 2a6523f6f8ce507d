/*
 * Builds one image-message row for the chat list. initView stores the message, handler and
 * adapter, inflates the left-aligned image layout, binds it, and adds it to this layout. Binding
 * shows the send time and avatar, then sets views by status: a spinner for 0, a resend button for
 * 1, and for 2 a thumbnail that opens a detail screen on tap and offers deletion on long press.
 * The handler and adapter saved in initView are later read by the resend listener and the delete
 * callback.
 */
package com.selravan.kids.view.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.ChatImageMessageDetail;
import com.selravan.kids.bean.AbstractorMessage;
import com.selravan.kids.bean.ChatMsg;
import com.selravan.kids.mvp.chat.ChatDialog;
import com.selravan.kids.mvp.chat.ChatMessageAdapter;
import com.selravan.kids.mvp.chat.ChatUtil;
import com.selravan.kids.view.ImageUtils;
import com.selravan.kids.view.SimpleDraweeView;

import common.utils.NetUtil;

public class ChatImageView extends RelativeLayout {
    private View mView;
    private Context mContext;
    /**
     * Set in initView and read by ReSendListener, which ignores taps while it is null.
     */
    private Handler mHandler;
    private ChatMsg chatMsg;
    /**
     * Adapter that owns the row list; the delete callback removes the message from it and
     * refreshes it.
     */
    ChatMessageAdapter mAdapter;

    public ChatImageView(Context context) {
        super(context);
        mContext = context;
    }

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ChatImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void initView(final AbstractorMessage abstractorMessage,
                         Handler handler, ChatMessageAdapter adapter) {
        // The cast means initView accepts only ChatMsg instances; any other AbstractorMessage
        // throws ClassCastException.
        chatMsg = (ChatMsg) abstractorMessage;
        mHandler = handler;
        mAdapter = adapter;
        // Inflating with a null parent drops the layout root's own layout parameters, which is why
        // explicit full-width, wrap-height parameters are passed to addView below.
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.chatting_item_img_left, null);
        bindDataImage(mView, chatMsg);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        addView(mView, layoutParams);
    }

    /**
     * 绑定图片数据
     */
    private View bindDataImage(View view, final ChatMsg chatMsg) {
        // The send time is shown only when the message's showDate flag is set; otherwise it is set
        // to GONE and takes no space.
        TextView chat_item_sendtime_tv = (TextView) view
                .findViewById(R.id.chat_item_sendtime_tv);
        if (chatMsg.showDate) {
            chat_item_sendtime_tv.setText(chatMsg.displayTime);
            chat_item_sendtime_tv.setVisibility(View.VISIBLE);
        } else {
            chat_item_sendtime_tv.setVisibility(View.GONE);
        }
        SimpleDraweeView chat_item_userhead_iv = (SimpleDraweeView) view
                .findViewById(R.id.chat_item_userhead_iv);
        chat_item_userhead_iv.setImageURI(chatMsg.headUri);
        View chat_item_resend_iv = view.findViewById(R.id.chat_item_resend_iv);
        final ImageView chat_img_msg_iv = (ImageView) view.findViewById(R.id.chat_img_msg_iv);
        View chat_item_loading_pb = view.findViewById(R.id.chat_item_loading_pb);
        View remote_camera_iv = view.findViewById(R.id.remote_camera_iv);
        // Only statuses 0, 1 and 2 change the row; any other value keeps the layout's default
        // visibilities.
        switch (chatMsg.status) {
            case 0:
                chat_item_loading_pb.setVisibility(View.VISIBLE);
                chat_item_resend_iv.setVisibility(View.GONE);
                break;
            case 1:
                chat_item_loading_pb.setVisibility(View.GONE);
                chat_item_resend_iv.setVisibility(View.VISIBLE);
                // The listener captures this message and uses the outer handler and context when
                // tapped.
                chat_item_resend_iv.setOnClickListener(new ReSendListener(
                        chatMsg));
                break;
            case 2:
                chat_item_loading_pb.setVisibility(View.GONE);
                chat_item_resend_iv.setVisibility(View.GONE);
                chat_img_msg_iv.setVisibility(View.VISIBLE);
                // The message content serves as the image path, both for this 128 by 128 thumbnail
                // decode and for the imagePath extra sent to the detail screen.
                Bitmap bitmap = ImageUtils.getImageBitmap(128, 128, chatMsg.content);
                chat_img_msg_iv.setImageBitmap(bitmap);
                chat_img_msg_iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ChatImageMessageDetail.class);

                        // getLocationOnScreen fills this two-element array with the thumbnail's x
                        // and y in screen pixels, which are sent with its width and height so
                        // ChatImageMessageDetail learns where the tapped thumbnail sits and how
                        // large it is.
                        int[] location = new int[2];

                        chat_img_msg_iv.getLocationOnScreen(location);

                        intent.putExtra("imagePath", chatMsg.content);
                        intent.putExtra("locationX", location[0]);
                        intent.putExtra("locationY", location[1]);
                        intent.putExtra("width", v.getWidth());
                        intent.putExtra("height", v.getHeight());

                        // overridePendingTransition has to follow startActivity directly for the
                        // fade animations to apply, and the cast requires the context to be an
                        // Activity.
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


                    }
                });
                chat_img_msg_iv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new ChatDialog(mContext, true, new ChatDialog.CallBack() {
                            @Override
                            public void onClick1() {

                            }

                            @Override
                            public void onClick2() {
                                // The stored message and its content file are deleted first. Then
                                // the message is removed from the adapter and the list refreshed,
                                // and updateClearMessage runs last.
                                ChatUtil.deleteMsg(chatMsg.content, chatMsg._id, mContext);
                                mAdapter.removeMessage(chatMsg);
                                mAdapter.notifyDataSetChanged();
                                mAdapter.updateClearMessage();
                            }
                        }).show();
                        // Returning true consumes the long press, so the click listener does not
                        // also open the detail screen.
                        return true;
                    }
                });
                // A duration value of 2 shows the remote_camera_iv badge; every other value hides
                // it.
                if (chatMsg.duration == 2) {
                    remote_camera_iv.setVisibility(View.VISIBLE);
                } else {
                    remote_camera_iv.setVisibility(View.GONE);
                }

                break;
        }
        return view;
    }


    /**
     * Forwards to the adapter so the inner listener can trigger a rebind of the whole list.
     */
    private void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }


    class ReSendListener implements OnClickListener {
        private ChatMsg msg;

        public ReSendListener(ChatMsg msg) {
            this.msg = msg;
        }

        @Override
        public void onClick(View v) {
            // Resend needs both a handler and a network connection; without either, the tap is
            // ignored and the status stays 1.
            if (mHandler != null && NetUtil.checkNet(mContext)) {
                // Setting status 0 before notifying makes the rebound row show the spinner during
                // the retry. Received messages retry through ChatUtil.getVoice and sent ones
                // through ChatUtil.sendVoice.
                msg.status = 0;
                notifyDataSetChanged();
                if (msg.isReceived) {
                    ChatUtil.getVoice(mContext, msg, mHandler);
                } else {
                    ChatUtil.sendVoice(mContext, msg, mHandler);
                }
            }
        }
    }


}
