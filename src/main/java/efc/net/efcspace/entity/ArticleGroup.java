/*
 * Plain data for one entry of the articleGroups array in Record.
 */
package efc.net.efcspace.entity;

public class ArticleGroup {
    public String title;
    public String imageUrl;
    public int readNum;
    public String releaseTime;
    public String redirectUrl;
    public int articleId;
}
