/*
 * Runs the startup sign-in on the service's worker thread: it reads the stored credentials, chains
 * a login, terminal list, terminal info and per-terminal config request over the socket network,
 * stores the results, and then fetches each terminal's icon. FirstRequest is a step machine. Its
 * onResponse parses each reply according to the current step and issues the next request, and it
 * leaves the parsed results in public fields that save and getImagesFromNet later read by list
 * index. The caller learns the outcome only through the ResultReceiver passed in the intent.
 */
package com.selravan.kids.component;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.ResultReceiver;
import android.os.SystemClock;

import com.android.volley.socket.MultiRequest;
import com.android.volley.socket.SocketAddressSwitcher;
import com.android.volley.socket.SocketClient;
import com.android.volley.socket.SocketNetwork;
import com.selravan.kids.activities.SBMainActivity;
import com.selravan.kids.component.command.LoadPicCommand;
import com.selravan.kids.config.Constants;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.network.socket.request.LoginParams;
import com.selravan.kids.network.socket.request.QueryUserTerminalInfoParams;
import com.selravan.kids.network.socket.request.TerminalConfigParams;
import com.selravan.kids.network.socket.request.TerminalListParams;
import com.selravan.kids.network.socket.response.LoginResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.ImageUtils;
import com.google.gson.Gson;

import common.utils.GsonFactory;
import common.utils.NetUtil;
import common.utils.PlatformUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class InitContextIntentService extends IntentService {

    public static final String RECEIVER = "RECEIVER";
    /**
     * Result codes sent through the receiver. PASSWORD_WRONG is sent for every failure, not only
     * rejected credentials: missing credentials, any non-I/O exception, five rounds without a
     * network reply, and the app leaving the foreground.
     */
    public static final int SUCCESS = 200;
    public static final int PASSWORD_WRONG = 304;

    private ResultReceiver mReceiver;

    public InitContextIntentService() {
        super("InitContextIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // The caller must put a ResultReceiver under RECEIVER, because every exit path below
        // reports through it.
        mReceiver = intent.getParcelableExtra(RECEIVER);
        final AppDefault appDefault = new AppDefault();
        String username = appDefault.getUsername();
        String password = appDefault.getPassword();
        String operator = appDefault.getCountry();
        if (username == null || password == null) {
            mReceiver.send(PASSWORD_WRONG, null);
            return;
        }
        SocketNetwork network = SocketClient.initSocketNetwork(this);
        // Counts rounds that ended with no network or with an IOException. It is reset here
        // because an IntentService instance can handle several intents.
        count = 0;
        // Retries only while the app stays in the foreground. If it leaves, the loop ends and the
        // failure code is sent after the loop.
        while (PlatformUtil.isRunningForeground(this)) {
            if (NetUtil.checkNet(this)) {
                try {
                    // A new FirstRequest is built each round so that a retry starts again from the
                    // login step with empty result fields.
                    FirstRequest firstRequest = new FirstRequest(username, password, operator);
                    network.performMultiRequest(firstRequest);
                    // Storing runs before the icon download, because getImagesFromNet reads the
                    // icon paths and terminal info that save has just written.
                    save(firstRequest, appDefault);
                    getImagesFromNet(firstRequest.terminallistResult.result, firstRequest.loginResult.result.userkey);
                    mReceiver.send(SUCCESS, null);
                    return;
                } catch (IOException e) {
                } catch (Exception e) {
                    e.printStackTrace();
                    mReceiver.send(PASSWORD_WRONG, null);
                    return;
                }
            }
            // Worked example while offline the whole time: rounds 1 to 4 each sleep 3 s, and round
            // 5 reaches count 5 and gives up after about 12 s.
            count++;
            if (count == 5) {
                mReceiver.send(PASSWORD_WRONG, null);
                return;
            } else {
                SystemClock.sleep(3000);
            }
        }
        mReceiver.send(PASSWORD_WRONG, null);
    }

    /**
     * Writes the login data and per-terminal data into the preference wrappers. It relies on
     * terminalInfoResult.result and configs being in the same order as the terminal list, so entry
     * i of each belongs to terminal i.
     */
    private void save(FirstRequest request, AppDefault appDefault) {
        LoginResult.Data data = request.loginResult.result;
        appDefault.setUserid(data.userid);
        appDefault.setUserkey(data.userkey);
        appDefault.setProducts(data.products);
        SharedPreferences oldSp = getSharedPreferences("config", MODE_PRIVATE);
        List<TerminallistResult.Terminal> terminallist = request.terminallistResult.result;
        // An empty list means the chain stopped after the terminal list step, so
        // terminalInfoResult and configs were never filled and must not be read here.
        if (terminallist == null || terminallist.isEmpty()) {
            //确保没有残存数据.
            UserDefault userDefault = new UserDefault(data.userid);
            userDefault.setTerminals(null);
        } else {
            List<QueryUserTerminalInfoResult.Data> result = request.terminalInfoResult.result;
            UserDefault userDefault = new UserDefault(data.userid);
            userDefault.setTerminals(terminallist);
            int count = terminallist.size();
            // The "old" flag in the "config" preferences marks data kept under earlier keys. While
            // it is set, each terminal's icon path and header are copied from those keys into
            // UserTerminalDefault.
            boolean old = oldSp.getBoolean("old", false);
            for (int i = 0; i < count; i++) {
                TerminallistResult.Terminal terminal = terminallist.get(i);
                TerminalDefault terminalDefault = new TerminalDefault(terminal.terminalid);
                terminalDefault.setConfig(request.configs[i].result);
                UserTerminalDefault userTerminalDefault = new UserTerminalDefault(terminal.userterminalid);
                userTerminalDefault.setInfo(result.get(i));
                if (old) {
                    String icon = oldSp.getString(terminal.userterminalid + "icon", null);
                    if (icon != null) {
                        userTerminalDefault.setIconPath(icon);
                    }
                    String header = oldSp.getString(data.userid + terminal.terminalid + "header", null);
                    if (header != null) {
                        userTerminalDefault.setHeader(header);
                    }
                }
            }
            // The flag is cleared after one pass so the copy runs once. It is cleared only in this
            // branch, so an account with no terminals keeps the flag.
            oldSp.edit().remove("old").apply();
        }
    }

    /**
     * Holds one request chain. Each reply raises the step and sends the next request: login, then
     * terminal list, then one info query for all terminals, then one config request per terminal
     * in list order.
     */
    static class FirstRequest extends MultiRequest {

        private static final int STEP_LOGIN = 1;
        private static final int STEP_TERMINALLIST = 2;
        private static final int STEP_TERMINALINFO = 3;
        private static final int STEP_TERMINALCONFIG = 4;

        private int step = STEP_LOGIN;
        public LoginResult loginResult;
        public TerminallistResult terminallistResult;
        public QueryUserTerminalInfoResult terminalInfoResult;
        public TerminalConfigResult[] configs;
        /**
         * Position in the terminal list whose config reply is awaited next. It is also the slot in
         * configs where that reply is stored.
         */
        private int index;

        public FirstRequest(String username, String password, String operator) {
            Gson builder = GsonFactory.newInstance();
            // Only the login request is queued by the constructor. Every later request is sent
            // from onResponse.
            newRequest(builder.toJson(new LoginParams(username, password, operator)));
        }

        @Override
        protected void onResponse(String response) {
            Gson builder = GsonFactory.newInstance();
            switch (step) {
                case STEP_LOGIN:
                    loginResult = builder.fromJson(response, LoginResult.class);
                    // A code of 0 means success. Any other code throws, which onHandleIntent turns
                    // into PASSWORD_WRONG.
                    if (loginResult.code == 0) {
                        AppDefault appDefault = new AppDefault();
                        // Stores the video user id at once, before the rest of the chain finishes.
                        appDefault.setVideouserid(loginResult.result.videouserid);
                        step = STEP_TERMINALLIST;
                        newRequest(builder.toJson(new TerminalListParams(loginResult.result.userkey, loginResult.result.userid)));
                    } else {
                        throw new RuntimeException();
                    }
                    break;
                case STEP_TERMINALLIST:
                    terminallistResult = builder.fromJson(response, TerminallistResult.class);
                    if (terminallistResult.code == 0) {
                        // With no terminals, no further request is issued, so the chain ends with
                        // terminalInfoResult and configs left null.
                        if (terminallistResult.result.size() == 0) {
                            return;
                        }
                        StringBuilder sb = new StringBuilder();
                        for (TerminallistResult.Terminal t : terminallistResult.result) {
                            sb.append(t.userterminalid).append(",");
                        }
                        // Removes the trailing comma, so ids a and b give "a,b". The size check
                        // above ensures there is at least one comma to remove.
                        sb.deleteCharAt(sb.length() - 1);
                        step = STEP_TERMINALINFO;
                        newRequest(builder.toJson(new QueryUserTerminalInfoParams(loginResult.result.userkey, sb.toString())));
                    } else {
                        throw new RuntimeException();
                    }
                    break;
                case STEP_TERMINALINFO:
                    terminalInfoResult = builder.fromJson(response, QueryUserTerminalInfoResult.class);
                    if (terminalInfoResult.code == 0) {
                        // The display names for the main screen come from the first info entry
                        // only, whatever the number of terminals.
                        SBMainActivity.displayName = terminalInfoResult.result.get(0).relation;
                        SBMainActivity.peerDisplayName = terminalInfoResult.result.get(0).name;
                        step = STEP_TERMINALCONFIG;
                        // Allocates one config slot per terminal and requests the first terminal's
                        // config; the following ones are requested in the next step.
                        configs = new TerminalConfigResult[terminallistResult.result.size()];
                        String terminalid = terminallistResult.result.get(0).terminalid;
                        newRequest(builder.toJson(new TerminalConfigParams(loginResult.result.userkey, terminalid)));
                    } else {
                        throw new RuntimeException();
                    }
                    break;
                case STEP_TERMINALCONFIG:
                    configs[index] = builder.fromJson(response, TerminalConfigResult.class);
                    if (configs[index].code == 0) {
                        index++;
                        // Worked example with 3 terminals: replies fill slots 0, 1 and 2, and
                        // after the third reply index equals 3, so no further request is sent.
                        if (index == configs.length)
                            return;
                        String terminalid = terminallistResult.result.get(index).terminalid;
                        newRequest(builder.toJson(new TerminalConfigParams(loginResult.result.userkey, terminalid)));
                    } else {
                        throw new RuntimeException();
                    }
                    break;
            }
        }
    }

    /**
     * Round counter for the retry loop in onHandleIntent, kept as a field and reset at the start
     * of each intent.
     */
    private int count;

    /**
     * Downloads an icon for each terminal that has no stored path, or whose stored file is
     * missing. The server IP is read from the server_config file under the app's files directory.
     */
    private void getImagesFromNet(List<TerminallistResult.Terminal> list, String userkey) {
        File dir = new File(Constants.ICON_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        SocketAddressSwitcher switcher = new SocketAddressSwitcher(getFilesDir() + "/server_config");
        String ip = switcher.getServerAddress().ip;

        for (TerminallistResult.Terminal t : list) {
            UserTerminalDefault userTerminalDefault = new UserTerminalDefault(t.userterminalid);
            String iconPath = userTerminalDefault.getIconPath();
            if (iconPath == null) {
                // A terminal with no path gets a new random file name under the icon directory.
                // The path is stored only if loadPic succeeds or falls back to a default.
                iconPath = Constants.ICON_PATH + "/" + UUID.randomUUID().toString() + ".png";
                loadPic(userkey, t.terminalid, t.userterminalid, iconPath, ip, userTerminalDefault);
            } else {
                File file = new File(iconPath);
                if (!file.exists()) {
                    loadPic(userkey, t.terminalid, t.userterminalid, iconPath, ip, userTerminalDefault);
                }
            }
        }
    }

    /**
     * Runs the download synchronously on this worker thread. A result of -1 stores a default icon
     * path chosen from the terminal's info and config, 200 stores iconPath, and any other result
     * leaves the stored path unchanged.
     */
    private void loadPic(String userkey, String terminalid, String userterminalid, String iconPath, String ip, UserTerminalDefault userTerminalDefault) {
        LoadPicCommand command = new LoadPicCommand(userkey, userterminalid, iconPath, ip);
        final int result = command.execute();
        if (result == -1) {
            //failed,使用默认图片.
            int gender = userTerminalDefault.getInfo().gender;
            TerminalDefault terminalDefault = new TerminalDefault(terminalid);
            String cid = terminalDefault.getConfig().imei;

            // A cid that AppDefault treats as a pet device takes a pet image chosen by pettype and
            // skips the gender choice.
            if (AppDefault.isPetCid(cid)) {
                String path = ImageUtils.getPetHeaderPath(this, userTerminalDefault.getInfo().pettype);
                userTerminalDefault.setIconPath(path);
                return;
            }


            // Gender 1 and 2 pick the boy and girl images, and any other value picks the neutral
            // one. The old-man check only chooses between the two image sets.
            if (AppDefault.isOldManCid(cid)) {
                //老人机.
                if (gender == 1) {
                    String path = AppDefault.getBoyIconPathOldMan(this);
                    userTerminalDefault.setIconPath(path);
                } else if (gender == 2) {
                    String path = AppDefault.getGirlIconPathOldMan(this);
                    userTerminalDefault.setIconPath(path);
                } else {
                    String path = AppDefault.getDefaultIconPathOldMan(this);
                    userTerminalDefault.setIconPath(path);
                }

            } else {
                //非老人机.
                if (gender == 1) {
                    String path = AppDefault.getBoyIconPath(this);
                    userTerminalDefault.setIconPath(path);
                } else if (gender == 2) {
                    String path = AppDefault.getGirlIconPath(this);
                    userTerminalDefault.setIconPath(path);
                } else {
                    String path = AppDefault.getDefaultIconPath(this);
                    userTerminalDefault.setIconPath(path);
                }
            }
        } else if (result == 200) {
            userTerminalDefault.setIconPath(iconPath);
        }
    }
}
