/*
 * Same envelope shape as Result, fixed to a List of Channel payload.
 */
package efc.net.efcspace.entity;

import java.util.List;

public class ResultChannelList {
    public List<Channel> data;
    public int status;
    public int code;
    public String codeMsg;
}
