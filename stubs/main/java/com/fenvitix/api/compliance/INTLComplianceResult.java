// Stand-in for the plug-in host SDK (not served): a result of the host's compliance module.
package com.fenvitix.api.compliance;

import com.fenvitix.api.INTLResult;

public class INTLComplianceResult extends INTLResult {
    public INTLComplianceResult() {
    }

    public INTLComplianceResult(int methodId, int retCode, int thirdCode, String thirdMsg) {
        super(methodId, retCode, thirdCode, thirdMsg);
    }
}
