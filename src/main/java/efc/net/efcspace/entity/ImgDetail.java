/*
 * Image-set detail: id, title, counts, the ImgSet entries and a UserTag list.
 */
package efc.net.efcspace.entity;

import java.util.List;

public class ImgDetail {
    public int id;
    public String title;
    public int commentNum;
    public int likesNum;
    public List<ImgSet> imgSet;
    public int isCollection;
    public int isThumbUp;
    public List<UserTag> artTagList;
}
