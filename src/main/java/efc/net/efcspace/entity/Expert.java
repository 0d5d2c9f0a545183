/*
 * Plain record of text profile fields and int ids, sort and markers; ExpertList carries one page
 * of these records.
 */
package efc.net.efcspace.entity;

public class Expert {
    public String createTime;
    public int id;
    public int userId;
    public String name;
    public String sex;
    public int age;
    public String headUrl;
    public String domain;
    public String institution;
    public String grade;
    public String achievement;
    public String introduce;
    public int talentsSort;
    public int isDelete;
    public int isCollection;
    public int followType;
}
