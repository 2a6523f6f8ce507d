/*
 * Data holder for one advertisement entry. Each constructor sets only advertype, the titles it
 * takes and bannerurl, so the other strings stay null and the int fields stay zero.
 */
package com.selravan.kids.baseNew;

//商场广告信息
public class GuangGao {

    public String advertype;//广告类型
    public String atitle;//广告标题
    public String btitle;//标题
    public String bannerurl;
    public String bannerpicurl;
    public int guanggaoinfoid;
    public int ordernum;
    public int gtype;

    /**
     * Leaves both atitle and btitle null.
     */
    public GuangGao(String advertype, String bannerurl) {
        this.advertype = advertype;
        this.bannerurl = bannerurl;
    }

    public GuangGao(String advertype, String atitle, String bannerurl) {
        this.advertype = advertype;
        this.atitle = atitle;
        this.bannerurl = bannerurl;
    }

    public GuangGao(String advertype, String atitle, String btitle, String bannerurl) {
        this.advertype = advertype;
        this.atitle = atitle;
        this.btitle = btitle;
        this.bannerurl = bannerurl;
    }
}
