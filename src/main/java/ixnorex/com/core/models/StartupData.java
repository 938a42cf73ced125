/*
 * Body returned by the GetStartupData call, filled by Gson: a list of modules and a
 * string-to-string map of features.
 */
package ixnorex.com.core.models;

import java.util.ArrayList;
import java.util.HashMap;

public class StartupData {

    public ArrayList<Module> Modules;
    public HashMap<String, String> Features;

}
