package com.selravan.kids.bean;

/**
 * A watch's head image path and name, as shown in the main screens' watch lists.
 */
public class TerminalIcon {
    public String imagePath;
    public String terminalName;

    public TerminalIcon(String imagePath, String terminalName) {
        this.imagePath = imagePath;
        this.terminalName = terminalName;
    }
}
