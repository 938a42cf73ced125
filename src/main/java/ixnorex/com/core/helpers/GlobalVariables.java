package ixnorex.com.core.helpers;

import ixnorex.com.core.models.Module;

public class GlobalVariables {

    /**
     * The module whose tile was tapped last on the dashboard.
     */
    public static Module ActiveModule;
}
