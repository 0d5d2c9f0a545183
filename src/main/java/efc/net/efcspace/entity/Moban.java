/*
 * Mutable bean whose private fields are reached only through plain getters and setters; with no
 * declared constructor, strings start null and ints zero until set.
 */
package efc.net.efcspace.entity;

public class Moban {
    private String title;
    private int readCount;
    /**
     * type is an unrestricted int; nothing in this class checks or limits its value.
     */
    private int type;
    private String date;
    private String picSrc;

    public String getTitle() {
        return title;
    }


    public int getReadCount() {
        return readCount;
    }

    public int getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getPicSrc() {
        return picSrc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPicSrc(String picSrc) {
        this.picSrc = picSrc;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setType(int type) {
        this.type = type;
    }
}
