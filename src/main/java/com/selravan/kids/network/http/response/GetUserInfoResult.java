package com.selravan.kids.network.http.response;

/**
 * Reply to "getuserinfo", flat: the account's profile beside code and desc. sex 1 male, 2 female;
 * age -1 when not given.
 */
public class GetUserInfoResult extends BasicResult {
    public String name;
    public String pictureid;
    public int sex;
    public int age;
    public String area;
}
