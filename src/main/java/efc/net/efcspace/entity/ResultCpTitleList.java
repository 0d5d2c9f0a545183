/*
 * Same envelope shape as Result, fixed to a List of CpTitle payload.
 */
package efc.net.efcspace.entity;

import java.util.List;

public class ResultCpTitleList {
    public List<CpTitle> data;
    public int status;
    public int code;
    public String codeMsg;
}
