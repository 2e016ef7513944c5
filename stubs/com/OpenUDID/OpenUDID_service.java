// Stand-in for the OpenUDID library's service (not served); the core only checks it is declared.
package com.OpenUDID;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OpenUDID_service extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null in this stub, unlike the OpenUDID library's service, whose binder hands out
        // the stored ID.
        return null;
    }
}
