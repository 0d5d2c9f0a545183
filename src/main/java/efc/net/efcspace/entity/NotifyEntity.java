/*
 * Holds a single url string, null until assigned.
 */
package efc.net.efcspace.entity;

public class NotifyEntity {
    public String url;
}
