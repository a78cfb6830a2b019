// Stand-in for the plug-in host SDK (not served): a result a plug-in hands to the host.
package com.fenvitix.api;

import com.fenvitix.tools.IT;

public class INTLResult {
    public int method_id_;
    public int ret_code_;
    public String ret_msg_ = "";
    public int third_code_;
    public String third_msg_ = "";
    public String extra_json_ = "";

    public INTLResult() {
    }

    public INTLResult(int retCode) {
        ret_code_ = retCode;
        ret_msg_ = IT.getRetMsg(retCode);
    }

    public INTLResult(int methodId, int retCode) {
        this(retCode);
        method_id_ = methodId;
    }

    public INTLResult(int retCode, int thirdCode, String thirdMsg) {
        this(retCode);
        third_code_ = thirdCode;
        third_msg_ = thirdMsg;
    }

    public INTLResult(int methodId, int retCode, int thirdCode, String thirdMsg) {
        this(retCode, thirdCode, thirdMsg);
        method_id_ = methodId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{method_id_=" + method_id_ + ", ret_code_=" + ret_code_ + ", ret_msg_=" + ret_msg_
                + ", third_code_=" + third_code_ + ", third_msg_=" + third_msg_ + ", extra_json_=" + extra_json_ + "}";
    }
}
