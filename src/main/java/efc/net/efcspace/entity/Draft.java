/*
 * Plain draft data: title, content, one list image, state and update times.
 */
package efc.net.efcspace.entity;

public class Draft {
    public int id;
    public int userId;
    public String title;
    public String listImageUrl1;
    public String articleConent;
    public String updateTime;
    public String stringUpdateTime;
    public int state;
    public String createTime;
}
