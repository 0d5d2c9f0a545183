/*
 * Plain record of account fields, a UserTag list and int markers; FollowList carries one page of
 * these.
 */
package efc.net.efcspace.entity;

import java.util.List;

public class Follow {
    public int id;
    public String mobile;
    public String userName;
    public String password;
    public int source;
    public String userCode;
    public String headImg;
    public String createTime;
    public List<UserTag> userTag;
    public int followType;
    public int isPosted;
    public int publish;
    public int expertId;
}
