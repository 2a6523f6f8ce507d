package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.GetNewAppResult;

import java.lang.reflect.Type;

/**
 * Request for "getnewapp": asks whether a newer app than versioncode exists for the channel.
 * system 1 is Android. The reply is GetNewAppResult.
 */
public class GetNewAppParams extends BasicParams {

    private int system;
    private String versioncode;
    private String channel;

    public GetNewAppParams(int system, String versioncode, String channel) {
        super("getnewapp");
        this.system = system;
        this.versioncode = versioncode;
        this.channel = channel;
    }

    @Override
    public Type getResponsePojo() {
        return GetNewAppResult.class;
    }
}
