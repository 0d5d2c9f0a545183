/*
 * Same fields as UserMsgDto but articleList holds ArticleBaseSolr summaries; Record embeds it as
 * userMsgDto.
 */
package efc.net.efcspace.entity;

import java.util.List;

public class UserMsgDto1 {
    public String userName;
    public String headImg;
    public int follow;
    public int fans;
    public int publish;
    public int collection;
    public int expertId;
    public int followType;
    public int id;
    public List<UserTag> tagList;
    public List<ArticleBaseSolr> articleList;
}
