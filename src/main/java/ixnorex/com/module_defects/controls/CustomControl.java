/*
 * Abstract base for form controls tied to one DefActionItem and its activity: each subclass builds
 * a view and reports what was entered as a string. The control can also register itself with the
 * default EventBus and unregister again; any exception either call throws is discarded, which
 * leaves the control as it was.
 */
package ixnorex.com.module_defects.controls;

import android.app.Activity;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

import ixnorex.com.module_defects.models.DefActionItem;

public abstract class CustomControl {

    private final Activity activity;
    private DefActionItem defActionItem;

    public CustomControl(DefActionItem defActionItem, Activity activity) {
        this.defActionItem = defActionItem;
        this.activity = activity;
    }

//region getters and setters
    public Activity getActivity() {
        return activity;
    }
    public DefActionItem getDefActionItem() {
        return defActionItem;
    }
//endregion

//region abstract methods
    public abstract View getView();
    /**
     * Can be null, as it is in several subclasses here.
     */
    public abstract String getValue();
//endregion

//region event bus registration
    public void eventBusRegister(){
        try{
            EventBus.getDefault().register(this);
        }catch (Exception e){}
    }

    public void eventBusUnregister(){
        try{
            EventBus.getDefault().unregister(this);
        }catch (Exception e){}
    }
//endregion
}
