// Stand-in for the plug-in host's web-view module (not served): tells the player how a share went.
package com.fenvitix.webview;

import android.content.Context;
import android.widget.Toast;
import com.fenvitix.tools.IT;

public class ShareManager {
    public static void showToast(Context context, int retCode) {
        Toast.makeText(context, IT.getRetMsg(retCode), Toast.LENGTH_SHORT).show();
    }
}
