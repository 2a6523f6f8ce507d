/*
 * Gathers fixed values for the networking code: socket ports that `NetworkClient` chooses per
 * protocol, the server host, base URLs, and app identification strings. Interface fields are
 * implicitly public, static and final.
 */
package com.selravan.kids.networknew;

public interface MyConstants
{
    // 公司名
    String COMPANY = "示例公司";

    // 应用信息
    String SYS_TYPE = "1";
    String SYS_CHANNEL = "Guardian-band-海外环境";
    String SYSTEM_TYPE = "android";// 系统类型

    // 端口
    int PORT_STRING = 11645;
    int PORT_BINARY = 11647;
    int PORT_V5 = 11641;

    // International Server
    String tempIp = "203.0.113.11";
    String HOST = "app-server.example";
    String HTTP_API_URL = "http://203.0.113.10/serviceapi";
    String HTML_BASE_URL = "http://business.example";
    /**
     * This value equals `PORT_STRING`, so both string-socket variants start from the same base
     * port before `switcher.port` maps it.
     */
    int PORT_STRING_NEW = 11645;
    int PORT_BINARY_NEW = 11697;

    // H5参数
    int H5_PARAM_APP_TYPE = 1;
}
