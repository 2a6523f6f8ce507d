/*
 * Default values for shared request parameters; only ver and channel are public.
 */
package com.selravan.kids.baseNew;

public class BaseParams {
    /**
     * 公共参数
     */
    public int ver=41012;
    public String channel ="BLUE-IDEA";
    String system ="1";
    String sysver ="4.1.12";
}
