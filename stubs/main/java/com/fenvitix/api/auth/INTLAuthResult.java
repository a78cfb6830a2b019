// Stand-in for the plug-in host SDK (not served): a result of the host's auth module.
package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;

public class INTLAuthResult extends INTLResult {
    public INTLAuthResult() {
    }

    public INTLAuthResult(int methodId, int retCode, int thirdCode, String thirdMsg) {
        super(methodId, retCode, thirdCode, thirdMsg);
    }

    public INTLAuthResult(int methodId, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        super(methodId, retCode, thirdCode, thirdMsg);
        ret_msg_ = retMsg;
    }
}
