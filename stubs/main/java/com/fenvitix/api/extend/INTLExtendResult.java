// Stand-in for the plug-in host SDK (not served): a result of a channel's extended method.
package com.fenvitix.api.extend;

import com.fenvitix.api.INTLResult;

public class INTLExtendResult extends INTLResult {
    public String channel_;
    public String extend_method_name_;

    public INTLExtendResult(int methodId, int retCode, String channel, String extendMethod) {
        super(methodId, retCode);
        channel_ = channel;
        extend_method_name_ = extendMethod;
    }
}
