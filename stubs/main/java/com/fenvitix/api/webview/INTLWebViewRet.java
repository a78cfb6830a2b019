// Stand-in for the plug-in host SDK (not served): an answer to a web view's message.
package com.fenvitix.api.webview;

import com.fenvitix.api.INTLResult;

public class INTLWebViewRet extends INTLResult {
    public int msg_type_;
    public String msg_json_data_ = "";

    public INTLWebViewRet() {
    }

    public INTLWebViewRet(int retCode) {
        super(retCode);
    }
}
