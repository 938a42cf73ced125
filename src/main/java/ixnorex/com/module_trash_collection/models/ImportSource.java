/*
 * Holds six integer codes, 201 through 206, each naming an import source; the fields are static
 * and not final.
 */
package ixnorex.com.module_trash_collection.models;

public class ImportSource {
    public static int L11SubstituteCollection = 201;

    public static int BarCodeFromPlan = 202;
    public static int BarCodeFromGps = 203;
    public static int RFIDFromPlan = 204;
    public static int RFIDFromGps = 205;

    public static int ExtraContainersInsertedFromL11 = 206;
}
