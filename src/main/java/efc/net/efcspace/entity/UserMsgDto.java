/*
 * Payload of UserMsgDtoCallback; same fields as UserMsgDto1 except articleList holds full Record
 * items.
 */
package efc.net.efcspace.entity;

import java.util.List;

public class UserMsgDto {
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
    public List<Record> articleList;
}
