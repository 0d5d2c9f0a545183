/*
 * Flat article summary used as the articleList element in UserMsgDto1 and VideoDetail.
 */
package efc.net.efcspace.entity;

public class ArticleBaseSolr {
    public int id;
    public String articleTitle;
    public String source;
    public String time;
    public int articleId;
    public int readNum;
    public int isTopper;
    public String listImageUrl1;
}
