/*
 * Keeps a process-wide map from feature names to optional string values; a feature counts as
 * present when its key is in the map, even if the stored value is null.
 */
package ixnorex.com.core.business;

import java.util.HashMap;
import java.util.Map;

public class Feature
    {
        public static String TestFeature = "TestFeature";
        public static String TestFeatureValue = "TestFeatureValue";

        public static Map<String, String> Features = new HashMap<String,String>();

        public static boolean HasFeature(String feature)
        {
            return Features.containsKey(feature);
        }

        public static String GetFeatureValue(String feature)
        {
            return Features.containsKey(feature) ? Features.get(feature) : null;
        }
    }
