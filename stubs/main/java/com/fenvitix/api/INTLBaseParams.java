// Stand-in for the plug-in host SDK (not served): the request a host module passes to a plug-in.
package com.fenvitix.api;

public class INTLBaseParams {
    public String seq_id_ = "";
    public int method_id_;
    public String extra_json_ = "";

    public INTLBaseParams(String seqId, int methodId, String extraJson) {
        seq_id_ = seqId;
        method_id_ = methodId;
        extra_json_ = extraJson;
    }

    @Override
    public String toString() {
        return "INTLBaseParams{seq_id_=" + seq_id_ + ", method_id_=" + method_id_ + ", extra_json_=" + extra_json_ + "}";
    }
}
