/*
 * One image entry of ImgDetail.imgSet: id, image URL and its text.
 */
package efc.net.efcspace.entity;

public class ImgSet {
    public int id;
    public String imgUrl;
    public String introduce;
}
