/*
 * Holds the register request's username, password, validation code and country. They are set
 * either all at once through the four-argument constructor or one by one through setters after the
 * no-argument one.
 */
package com.selravan.kids.network.socket.request;

public class RegisterParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String username;
    private String userpwd;

    private String validcode;

    private String country;

    public RegisterParams(String username, String userpwd, String validcode, String country) {
        super("register");
        this.username = username;
        this.userpwd = userpwd;

        this.validcode = validcode;

        this.country = country;
    }

    /**
     * Sets only the command, so every field but channel stays null until the setters fill it.
     */
    public RegisterParams() {
        super("register");
    }

    public String getUsername() {
        return username;
    }

    public String getUserpwd() {
        return userpwd;
    }

    public String getValidcode() {
        return validcode;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserpwd(String userpwd) {
        this.userpwd = userpwd;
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
