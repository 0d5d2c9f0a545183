/*
 * Generic envelope pairing a payload of type T with status, code and a message.
 */
package efc.net.efcspace.entity;

public class Result<T> {
    public T data;
    public int status;
    public int code;
    public String codeMsg;
}
