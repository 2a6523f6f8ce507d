// Stand-in for Umeng's feedback SDK (com.umeng.fb.model.UserInfo).
package com.umeng.fb.model;

import java.util.Map;

/**
 * The user's contact info sent with feedback, e.g. "plain" = the account name.
 */
public class UserInfo {
    private Map<String, String> contact;

    public Map<String, String> getContact() {
        return contact;
    }

    public void setContact(Map<String, String> contact) {
        this.contact = contact;
    }
}
