package com.selravan.kids.bean;

/**
 * A relation choice: its label and the asset file name of its picture.
 */
public class RelationShip {
    public String name;
    public String picPath;

    public RelationShip(String name, String picPath) {
        this.name = name;
        this.picPath = picPath;
    }
}
