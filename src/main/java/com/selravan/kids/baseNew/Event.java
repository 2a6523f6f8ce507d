package com.selravan.kids.baseNew;

/**
 * 方便模块间的通信,专门用于定义项目事件，用来区分不同的事件
 * Eventbus默认使用事件对象区别事件，数量少还可以，若项目太大，事件对象也会非常多
 */

public enum Event {
    /**
     * Events are told apart by constant, not by class. Inserting a constant shifts the ordinal of
     * every later one, so anything that stores or sends ordinal() would see different values.
     */
    REFRESH_LIST,// 刷新列表
    BACK_HOMEACTIVITY,
    LOGIN_ERROR,
    CLEAR_CHAT_LOG,
    /**
     * CLEAR_CHAT_LOG_1, _3 and _6 are distinct constants; a subscriber matching CLEAR_CHAT_LOG
     * does not receive them.
     */
    CLEAR_CHAT_LOG_1,
    CLEAR_CHAT_LOG_3,
    CLEAR_CHAT_LOG_6,
    REFRESH_TERMINAL_LIST,//重新获取数据
    PAY_SUCCESS,
    PAY_ERROR,
    WX_BIND_SUCCESS,
    WX_UPDATE_SUCCESS,
    SHOW_WELFARE,//点击领取福利
    HOME_ACT_ClOS,//关闭首页
    DIARY_REFRESH,//AI日记刷新
    PIPI_DOT_REFRESH,//刷新逛ＩＤＩＡ页面的小红点
    SELECT_STORE_FRAGMENT,//选中逛ＩＤＩＡ页面
    /**
     * Separate from SELECT_STORE_FRAGMENT, as REFRESH_DEAR_FRAGMENT2 is from
     * REFRESH_DEAR_FRAGMENT; each must be handled on its own.
     */
    SELECT_STORE_FRAGMENT2,//选中逛ＩＤＩＡ页面
    SELECT_ME_FRAGMENT,//选中我的页面
    GOOD_FUTURE_REFRESH,//好未来刷新
    EXIT_OR_CLOSE_CHAT_ROOM,//退出或者解散房间
    SET_UNDISTURBED_CHAT_ROOM,//设置免打扰
    SET_CHAT_ROOM_OPEN,
    REFRESH_CHAT_ROOM_INFO,//刷新聊天房间信息
    PULL_UP_REFRESH_CHAT_ROOM_INFO,//刷新聊天房间信息
    SELECT_DEAR_FRAGMENT,//选中ＤＥＡ
    ADD_ACTIVE_TASK_SCORE,//增加活互任务分数
    REFRESH_DEAR_FRAGMENT,//刷新亲亲活动列表
    CHAT_ROOM_DISBAND,//房间解散
    SELECT_HOME_FRAGMENT,//回到选中家页面
    GET_CALL_SCORE,//打电话得分
    GET_CHAT_MESSAGE_SCORE,//发送聊天消息得分
    GET_STEP_5000_SCORE,//运动步数达5000得分
    GET_SPORTS_RANK_SCORE,//运动排行榜得分
    GET_ROOM_CHAT_SCORE,//聊天房间回复亲亲内容得分
    GET_INVITE_SCORE,//每日邀请得分
    REFRESH_CLICK_NUM,//刷新列表点击的条目数
    AD_FINISHED,//广告结束时发送
    START_JION_ROOM,//加入聊天房间
    SET_CHAT_ROOM_NAME,//设置房间名
    CREATE_NEW_CHAT_ROOM,//创建新的聊天房间
    CLICK_HIDE_DRAG_VIEW,//点击了拖动View
    CLICK_REFRESH_WELFARE_DATA,//点击了刷新福利页数据
    REFRESH_UNREAD_MESSAGE_COUNT,//刷新消息中心未读数
    SUBSCRIBE_SUCCESS,//订阅成功
    SET_CHAT_ROOM_SILENCE,//设置聊天房间免打扰
    REFRESH_COMMENT,//评论刷新
    PULL_UP_LOAD_MORE_COMMENT,//刷新评论（加载更多）
    BACK_AND_FINISH,//弹回并结束此activity，调用finish()方法
    REFRESH_DEAR_FRAGMENT2,//刷新亲亲的消息列表
    UPDATE_VIP_INFO,//获取到手表购买信息
    JUMP2EXCHANGE_FRAGMENT,//跳转到积分兑换页
    UPDATACONINS,//更新享币
    JUMP2SCORE_FRAGMENT,//跳转到积分页面
    REFRESH_USERINFO,//刷新个人信息
    UPDATE_BLOOD_HISTORY,//刷新血糖历史
    SCORE_FRAGMENG_SHOW_ANIMATION,//执行金币动画
    SCORE_FRAGMENG_SHOW_ANIMATION_SHANHU,//执行金币动画_山湖
    SCORE_FRAGMENG_CLICK_ANIMATION_SHANHU,//点击会餐积分逻辑
    SETTINGFRAGMENT_DOT_REFRESH,//刷新设置界面系统消息小红点
    FRAGMENGT_CHANGE_TAB_TEXT,//修改积分界面tab，切换userid或imei的显示
    FRAGMENGT_GET_SIGN_INFO_FORM_SERVER,//重新从服务端获取签到信息
    FRAGMENGT_SIGN_NOTIFICATION_SETTING_CHECKED,//签到通知设置被勾选
    FRAGMENGT_REFRESH_SCORE,//查询积分
    MISSION_COMPLETED_NOTIFICATION,//任务完成通知
    UPDATE_APP_MARKET_LIST,
    UPDATE_WATCH_INFO,//更新手表信息
}
