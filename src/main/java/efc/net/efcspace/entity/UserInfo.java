/*
 * Payload decoded by UserInfoCallback; Gson fills these public fields by JSON key name, so
 * renaming a field silently stops it receiving its value.
 */
package efc.net.efcspace.entity;

import java.util.List;

public class UserInfo {
    public int userId;
    public String userName;
    public String headImg;
    public int follow;
    public int fans;
    public List<UserTag> userTag;
    public int publish;
    public int newComment;
    public int newThumbUp;
    public int download;
    public int draft;
    public int collection;
    public String createTime;
    public String updateTime;
    public int beComment;
    public int beThumbUp;
    public int id;
}
