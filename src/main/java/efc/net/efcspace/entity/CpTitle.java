/*
 * Plain data with id, parentId, level, name, sort, type and an isChecked boolean.
 */
package efc.net.efcspace.entity;

public class CpTitle {
    public int id;
    public int parentId;
    public int level;
    public String name;
    public int isDelete;
    public int sort;
    public int type;
    public boolean isChecked;

}
