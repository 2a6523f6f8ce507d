/*
 * Response carrying a list of records, each with datetime, date, time, flag, content and type, all
 * strings that default to empty.
 */
package com.selravan.kids.networknew.http.response;

import java.util.List;

public class GetBloodHistoryResult extends BasicResult{

    public static class Result {
        public String datetime = "";
        public String date = "";
        public String time = "";
        public String flag = "";
        public String content = "";
        public String type = "";
    }

    public List<Result> result;
}
