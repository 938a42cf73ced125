/*
 * Action-item control whose title argument goes unused; it builds no views, and both getView and
 * getValue return null to callers.
 */
package ixnorex.com.module_defects.controls;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import ixnorex.com.module_defects.models.DefActionItem;

public class PassportControl extends CustomControl {

    private LinearLayout mainLayout;

    public PassportControl(DefActionItem defActionItem, Activity activity, String title) {
        super(defActionItem, activity);
        initViewVariables();
    }

    private void initViewVariables(){

    }

    //region base class implementation
    @Override
    public String getValue() {
        return null;
    }

    @Override
    public View getView() {
        return null;
    }
    //endregion
}
