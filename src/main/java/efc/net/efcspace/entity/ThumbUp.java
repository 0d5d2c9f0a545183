/*
 * Element of ThumbUpList.recordList, so ThumbMeListCallback fills it from JSON; Gson matches each
 * public field by name and leaves absent keys at null or zero.
 */
package efc.net.efcspace.entity;

import java.util.List;

public class ThumbUp {
    public int id;
    public int type;
    public int thumbUserId;
    public int commentId;
    public int articleId;
    public String releaseTime;
    public String stringReleaseTime;
    public String stringUpdateTime;
    public int isDelete;
    public String userName;
    public String headImg;
    public String title;
    public int authorUserId;
    public String context;
    public String listImageUrl1;
    public List<UserTag> userTag;
    public List<UserTag> articleTag;
    public int readNum;
    public int templateId;
}
