/*
 * Flat data holder with ids, text, counts, times, up to three list image URLs and two UserTag
 * lists; CommentList carries pages of these.
 */
package efc.net.efcspace.entity;

import java.util.List;

public class Comment {
    public int id;
    public int articleId;
    public int parentId;
    public String context;
    public int commentUserId;
    public int isDelete;
    public int authorUserId;
    public String userName;
    public int thumbUpCount;
    public int isThumbUp;
    public String releaseTime;
    public String headImg;
    public String title;
    public String stringCreateTime;
    public int readNum;
    public String stringReleaseTime;
    public String listImageUrl1;
    public int templateId;
    public int articleUserId;
    /**
     * userTag and articleTag share the UserTag type but are separate lists, and both stay null
     * until assigned.
     */
    public List<UserTag> userTag;
    public List<UserTag> articleTag;
    public String listImageUrl2;
    public String listImageUrl3;
    public String source;
}
