package com.selravan.kids.bean;

/**
 * One row of the family screen. category: 1 admin, 2 watcher, 3 white-list number, 4 friend.
 * phoneid is the white-list entry's id, or the friend's id for a friend.
 */
public class FamilyMember {
    public String relation;
    public String phonename;
    public String phonenumber;
    public String username;
    public String areacode;
    public String displayName;
    public String phoneid;
    public int category;
}
