/*
 * Flat data for one item in Article.recordList and UserMsgDto.articleList, mixing scalars, id and
 * tag arrays, nested ArticleGroup entries and an embedded UserMsgDto1.
 */
package efc.net.efcspace.entity;

public class Record {
    public int id;
    public String source;
    public String time;
    public String articleTitle;
    public int categoryId0;
    public int readNum;
    public int articleType;
    public int templateId;
    public int collectionNum;
    public int isTopper;
    public String listImageUrl1;
    public int shareNum;
    public int followNum;
    public int sort;
    public String listImageUrl2;
    public String listImageUrl3;
    public String videoDuration;
    public int likesNum;
    public int imageListNum;
    public int articleGroupChannelId;
    public int authorUserId;
    public String authorName;
    public int categoryId1;
    public int releaseUserId;
    public int collectUserId;
    public int[] channelIds;
    public String[] tags;
    public int categoryId3;
    public String[] searchHotWords;
    public ArticleGroup[] articleGroups;
    /**
     * UserMsgDto1 lists ArticleBaseSolr rather than Record, so this nesting stops after one level
     * instead of recursing.
     */
    public UserMsgDto1 userMsgDto;
    /**
     * categoryId2 is an int array while categoryId0, 1 and 3 are single ints.
     */
    public int[] categoryId2;
}
