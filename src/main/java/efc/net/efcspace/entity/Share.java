/*
 * Plain share data: title, description, image, redirect URL and an int shareOpen.
 */
package efc.net.efcspace.entity;

public class Share {
    public String title;
    public String shareDesc;
    public String imageUrl;
    public String redirectUrl;
    public int shareOpen;
}
