/*
 * Settings screen that shows the signed-in account's name, nickname, avatar and current app
 * language, and sends taps on its rows to sub-screens, the language picker and sign-out.
 * AndroidAnnotations injects the @ViewById fields, binds the @Click methods and then calls
 * setupViews, which fills the header from stored values and ends by calling getUserInfo to refresh
 * them from the server. Tapping the account row registers the activity on the default EventBus, so
 * a later StringMessage "10" runs getUserInfo again; onDestroy unregisters it. networkModel
 * carries both the profile request and the sign-out request and is stopped in onStop.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.MyConstants;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.component.DownloadAppIntentService;
import com.selravan.kids.config.ImageUriFactory;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.HttpRequest;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.http.request.GetUserInfoParams;
import com.selravan.kids.network.http.response.GetUserInfoResult;
import com.selravan.kids.network.socket.request.UpdatePushNotificationParams;
import com.selravan.kids.network.socket.response.GetNewAppResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.video.JCManager;
import com.selravan.kids.view.SimpleDraweeView;
import com.selravan.kids.view.dialog.MyUpdateCommitDialog;

import java.io.File;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * This class sets no layout and has no onCreate of its own; the generated AppSettingActivity_
 * subclass inflates the layout and injects the fields, so intents must target that subclass.
 */
@EActivity(R.layout.activity_app_setting)
public class AppSettingActivity extends BaseActivity {
    @ViewById(R.id.exit_account)
    Button exit_account;
    @ViewById(R.id.help_rl)
    RelativeLayout help_rl;
    @ViewById(R.id.help_divide_line)
    View help_divide_line;
    @ViewById(R.id.show_app_language_tv)
    TextView show_app_language_tv;
    @ViewById(R.id.username_tv)
    TextView username_tv;
    @ViewById(R.id.user_nickname_tv)
    TextView user_nickname_tv;
    @ViewById(R.id.user_header_iv)
    SimpleDraweeView user_header_iv;
    @ViewById(R.id.about_rl)
    View about_rl;

    /**
     * Source of the stored username, user id, user key, push client id and language locale used
     * throughout the screen.
     */
    AppDefault appDefault;

    NetworkModel networkModel;

    /**
     * Filled in setupViews because getString needs a created activity; entries line up index for
     * index with lgArray.
     */
    String[] languageArray;
    /**
     * Entry i is the language code whose display name is languageArray[i], so adding a language
     * means adding to both arrays at the same position.
     */
    String[] lgArray = new String[]{"", "", "", "", "en", "fr", "de", "th", "ar", "da", "el", "es", "it", "nl", "pt", "ro", "ru", "vi",};

    /**
     * Obtained through getTerminal and may be null; it decides the avatar fallback and whether
     * UserInfoActivity_ is started with a terminal.
     */
    private TerminallistResult.Terminal terminal;

    /**
     * Runs once the views are injected; networkModel and terminal are assigned before the avatar
     * code and getUserInfo, which depend on them.
     */
    @AfterViews
    void setupViews() {
        languageArray = new String[]{getString(R.string.language_auto), "简体中文", "繁體中文(香港)", "繁體中文(台灣)", "English", "Français", "Deutsch", "ไทย", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "dansk", "ελληνικά", "español", "italiano", "Nederlands", "português", "românesc", "русский", "Tiếng Việt"};
        findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_bar_title_tv)).setText(getString(R.string.system_settings));
        if ("SAMPLE-VENDOR-ONE".equals("Sample Vendor Two")) {
            exit_account.setText(R.string.button_exit2);
        }
        // The help row and its divider are hidden in every case, so help() has no visible trigger
        // on this screen.
        help_rl.setVisibility(View.GONE);
        help_divide_line.setVisibility(View.GONE);
        appDefault = new AppDefault();
        String username = appDefault.getUsername();
        username_tv.setText(getString(R.string.account_desc) + " " + username);

        networkModel = new NetworkModel();
        terminal = getTerminal();

        showLanguageSetting(appDefault.getLanguageLocale());

        // The avatar comes from the user's stored header if there is one; otherwise from the
        // terminal's header, as a file URI when that path exists on disk and as an asset name when
        // not; otherwise from the bundled relationship_9.png asset.
        UserDefault ud = new UserDefault(appDefault.getUserid());
        String header = ud.getHeader();
        Uri uri;
        if (header != null) {
            uri = ImageUriFactory.getUri(header);
        } else {
            if (terminal != null) {
                String header1 = new UserTerminalDefault(terminal.userterminalid).getHeader();
                if (new File(header1).exists()) {
                    uri = ImageUriFactory.getFileUri(header1);
                } else {
                    uri = ImageUriFactory.getAssetsUri(header1);
                }
            } else {
                uri = ImageUriFactory.getAssetsUri("relationship_9.png");
            }
        }
        user_header_iv.setImageURI(uri, this);
        // The cached profile shows a nickname at once; getUserInfo overwrites it when the server
        // answers.
        GetUserInfoResult info = ud.getInfo();
        if (info != null && info.name != null) {
            user_nickname_tv.setText(info.name);
        }
        getUserInfo();
    }

    /**
     * Asks the server for the profile using the stored user id and key. On code 0 the whole result
     * is cached in UserDefault, and avatar and nickname are updated only for non-empty fields, so
     * a blank value from the server keeps what setupViews showed. Errors and non-zero codes change
     * nothing on screen.
     */
    private void getUserInfo() {
        networkModel.loadDataFromServer(new HttpRequest(
                new GetUserInfoParams(appDefault.getUserid(), appDefault.getUserkey()),
                new NetworkListener<GetUserInfoResult>() {
                    @Override
                    public void onError(VolleyError volleyError) {

                    }

                    @Override
                    public void onSuccess(GetUserInfoResult getUserInfoResult) {
                        if (getUserInfoResult.code == 0) {
                            new UserDefault(appDefault.getUserid()).setInfo(getUserInfoResult);
                            if (!TextUtils.isEmpty(getUserInfoResult.pictureid)) {
                                Uri uri = ImageUriFactory.getUri(getUserInfoResult.pictureid);
                                user_header_iv.setImageURI(uri);
                            }
                            if (!TextUtils.isEmpty(getUserInfoResult.name)) {
                                user_nickname_tv.setText(getUserInfoResult.name);
                            }
                        }
                    }
                }));
    }

    /**
     * Registers for StringMessage events only here, guarded by isRegistered so repeated taps do
     * not register twice; from then on onEvent can refresh the header.
     */
    @Click({R.id.userinfo_rl})
    void userInfo() {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }
        if (terminal != null) {
            startActivityWithTerminal(UserInfoActivity_.class, terminal);
        } else {
            startActivity(UserInfoActivity_.class);
        }
    }

    /**
     * Only the message "10" is acted on, by reloading the profile; every other message is ignored.
     */
    @Subscribe
    public void onEvent(StringMessage msg) {
        String msg2 = msg.msg;
        switch (msg2) {
            case "10":
                getUserInfo();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        networkModel.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Click(R.id.notification_rl)
    void notifycationSetting() {
        startActivity(NotifycationSettingActivity.class);
    }

    @Click(R.id.graphics_lock_rl)
    void setGestureLock() {
        startActivity(GestureLockControlActivity_.class);
    }

    @Click(R.id.about_rl)
    void about() {
        startActivity(AboutActivity.class);
    }

    /**
     * Logs out of the video-call manager when MyConstants.VideoCallEnabled is set, sends
     * UpdatePushNotificationParams with the stored key, id, push client id and 2 over the socket
     * with no listener, finishes, and posts StringMessage "2" to other subscribers. The screen
     * closes without waiting for any reply.
     */
    @Click(R.id.exit_account)
    void exit() {
        if (MyConstants.VideoCallEnabled) {
            JCManager.getInstance().logout();
        }
        UpdatePushNotificationParams params = new UpdatePushNotificationParams(
                appDefault.getUserkey(),
                appDefault.getUserid(),
                appDefault.getPushClientId(),
                2
        );
        networkModel.loadDataFromServer(new SocketRequest(params, null));
        finish();
        EventBus.getDefault().post(new StringMessage("2"));
    }

    /**
     * Confirming the dialog starts DownloadAppIntentService with the new app's URL in the "url"
     * extra; cancelling does nothing.
     */
    private void showCommitDialog(final GetNewAppResult appInfo) {
        MyUpdateCommitDialog dialog = new MyUpdateCommitDialog(
                AppSettingActivity.this, appInfo, new MyUpdateCommitDialog.UpdateCommitDialogCallBack() {
            @Override
            public void onCommit() {
                Intent i = new Intent(getApplicationContext(), DownloadAppIntentService.class);
                i.putExtra("url", appInfo.result.url);
                startService(i);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    @Click(R.id.help_rl)
    void help() {
        startActivity(HelpActivity_.class);
    }

    @Click(R.id.set_app_language_rl)
    void setLanguage() {
        // The intent carries the extra from=settings for AppLanguageActivity_.
        Intent it = new Intent(this, AppLanguageActivity_.class);
        it.putExtra("from", "settings");
        startActivity(it);
    }

    /**
     * Begins with the automatic label. Chinese is told apart by country: an empty country gives
     * simplified, HK gives Hong Kong and TW gives Taiwan. Any other language is looked up in
     * lgArray and used only when the locale's country is EQC; for example fr with EQC matches
     * index 5 and shows languageArray[5]. A locale that matches nothing keeps the automatic label.
     */
    private void showLanguageSetting(Locale loc) {
        String lg = loc.getLanguage();
        String country = loc.getCountry();
        String language = getString(R.string.language_auto);
        String country1 = Locale.getDefault().getCountry();
        if (loc != Locale.getDefault() || "".equals(country1) || "EQC".equals(country1) || "HK".equals(country1) || "TW".equals(country1)) {
            if (lg.equals("zh") && TextUtils.isEmpty(country)) {
                language = getString(R.string.language_simple_chinese);
            } else if (lg.equals("zh") && country != null && country.equals("HK")) {
                language = getString(R.string.language_hk_chinese);
            } else if (lg.equals("zh") && country != null && country.equals("TW")) {
                language = getString(R.string.language_tw_chinese);
            } else {
                for (int i = 0; i < lgArray.length; i++) {
                    if (lg.equals(lgArray[i]) && country.equals("EQC")) {
                        language = languageArray[i];
                        break;
                    }
                }
            }
        } else {
            language = getString(R.string.language_auto);
        }
        show_app_language_tv.setText(language);
    }

}
