/*
 * Tag record used in the tag lists of several entities, with ids, name, image and sort.
 */
package efc.net.efcspace.entity;

public class UserTag {
    public int id;
    public String tagName;
    public String tagImg;
    public String createTime;
    public int type;
    public String remark;
    public int sort;
    public int isDelete;
    public int relateId;
}
