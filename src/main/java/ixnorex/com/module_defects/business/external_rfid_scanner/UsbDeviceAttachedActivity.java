/*
 * An Activity that finishes in onCreate without animation, so starting it leaves nothing on
 * screen.
 */
package ixnorex.com.module_defects.business.external_rfid_scanner;

import android.app.Activity;
import android.os.Bundle;

//Closes itself immediately, without a transition animation
public class UsbDeviceAttachedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
        overridePendingTransition(0, 0);
    }

}
