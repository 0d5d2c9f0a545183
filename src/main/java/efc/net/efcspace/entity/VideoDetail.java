/*
 * Payload decoded by VideoDetailsCallback; the float size, tag list and ArticleBaseSolr summaries
 * come from matching JSON keys, with absent ones left zero or null.
 */
package efc.net.efcspace.entity;

import java.util.List;

public class VideoDetail {
    public int id;
    public String listImageUrl1;
    public String title;
    public int commentNum;
    public int unrealReadNum;
    public String source;
    public float size;
    public int readNum;
    public String timeString;
    public int likesNum;
    public int isThumbUp;
    public int isCollection;
    public List<UserTag> artTagList;
    public List<ArticleBaseSolr> articleList;
    public String videoUrl;
}
