/*
 * Title, int type and image array read through getters; only same-package code can set the fields.
 */
package efc.net.efcspace.entity;

public class NewsContent {
    String title;
    int type;
    String[] images;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String[] getImages(){
        return images;
    }
}
