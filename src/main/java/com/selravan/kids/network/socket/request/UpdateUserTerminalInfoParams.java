/*
 * Carries one "updateuserterminalinfo" request. The constructor takes every field of the watch
 * record at once, so changing one field still means passing all the others with the values to
 * keep.
 */
package com.selravan.kids.network.socket.request;

/**
 * Request for "updateuserterminalinfo": the whole record of the user's watch, as
 * QueryUserTerminalInfoResult.Data holds it.
 */
public class UpdateUserTerminalInfoParams extends BasicParams {

    /**
     * A fixed channel, the same literal the other request classes use.
     */
    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userterminalid;
    private String birthday;
    private String grade;
    private String mobile;
    private String name;
    private String relation;
    private int height;
    private int weight;
    private int gender;
    private int pettype;
    private String areacode;

    /**
     * The order is eight strings, then four ints, then areacode last. Because height, weight,
     * gender and pettype are adjacent ints, passing them in the wrong order still compiles and
     * silently swaps values.
     */
    public UpdateUserTerminalInfoParams(String userkey, String userterminalid, String birthday, String grade,
                                        String mobile, String name, String relation, int height, int weight,
                                        int gender, int pettype, String areacode) {
        // The request name is handed to BasicParams first; the fields follow.
        super("updateuserterminalinfo");
        this.userkey = userkey;
        this.userterminalid = userterminalid;
        this.birthday = birthday;
        this.grade = grade;
        this.mobile = mobile;
        this.name = name;
        this.relation = relation;
        this.height = height;
        this.weight = weight;
        this.gender = gender;
        this.pettype = pettype;
        this.areacode = areacode;
    }
}
