/*
 * One page of ThumbUp records; ThumbMeListCallback decodes it as the data of a Result.
 */
package efc.net.efcspace.entity;

import java.util.List;

public class ThumbUpList {
    public int pageSize;
    public int pageNum;
    public int pageCount;
    public int startRecord;
    public int totalPage;
    public int recordCount;
    public List<ThumbUp> recordList;
}
