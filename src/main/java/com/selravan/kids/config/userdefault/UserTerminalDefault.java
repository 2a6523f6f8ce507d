package com.selravan.kids.config.userdefault;

import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;

/**
 * What the app keeps of one account-watch link (by userterminalid): the watch's profile as this
 * account sees it, its head picture and the local icon file.
 */
public class UserTerminalDefault extends JsonDefault {
    private static final String INFO = "info";
    private static final String HEADER = "header";
    private static final String ICON_PATH = "icon_path";
    private static final String DEFAULT_HEADER = "relationship_9.png";

    private final String userterminalid;

    public UserTerminalDefault(String userterminalid) {
        super("userterminal_" + userterminalid);
        this.userterminalid = userterminalid;
    }

    public String getUserterminalid() {
        return userterminalid;
    }

    public QueryUserTerminalInfoResult.Data getInfo() {
        return getObject(INFO, QueryUserTerminalInfoResult.Data.class);
    }

    public void setInfo(QueryUserTerminalInfoResult.Data info) {
        putObject(INFO, info);
    }

    /**
     * The picture of this account's relation to the watch: a file path or an asset name;
     * relationship_9.png (the plain parent picture) until one is set.
     */
    public String getHeader() {
        String header = getString(HEADER);
        return header != null ? header : DEFAULT_HEADER;
    }

    public void setHeader(String header) {
        putString(HEADER, header);
    }

    public String getIconPath() {
        return getString(ICON_PATH);
    }

    public void setIconPath(String iconPath) {
        putString(ICON_PATH, iconPath);
    }
}
