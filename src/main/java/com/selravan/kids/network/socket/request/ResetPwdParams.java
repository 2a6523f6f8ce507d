/*
 * Password-reset request sent under the updateuserbyvalidcodehandler command, carrying phone, new
 * password, validation code and country. It can be built whole or filled through setters.
 */
package com.selravan.kids.network.socket.request;

public class ResetPwdParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String phone;
    private String newpwd;

    private String validcode;

    private String country;

    public ResetPwdParams(String phone, String newpwd, String validcode, String country) {
        super("updateuserbyvalidcodehandler");
        this.phone = phone;
        this.newpwd = newpwd;

        this.validcode = validcode;

        this.country = country;
    }

    public ResetPwdParams() {
        super("updateuserbyvalidcodehandler");
    }

    /**
     * The accessors reuse register-style names: username maps to the phone field and userpwd maps
     * to newpwd, so setUsername changes the phone that is sent.
     */
    public String getUsername() {
        return phone;
    }

    public String getUserpwd() {
        return newpwd;
    }

    public String getValidcode() {
        return validcode;
    }

    public void setUsername(String phone) {
        this.phone = phone;
    }

    public void setUserpwd(String newpwd) {
        this.newpwd = newpwd;
    }

    public void setValidcode(String validcode) {
        this.validcode = validcode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
