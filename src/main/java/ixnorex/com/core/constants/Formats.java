/*
 * Date and time patterns in Java date pattern syntax with unpadded hour, day and month, so five
 * past nine prints "9:05"; the quoted 'Z' in ISOFormat is literal text, not a zone offset.
 */
package ixnorex.com.core.constants;

public class Formats
{
    public static String TimeFormat = "H:mm";
    public static String TimeFormatWithSeconds = "H:mm:ss";
    public static String DefaultDateFormat = "d.M.yyyy";
    public static String DefaultDateTimeFormat = "d.M.yyyy H:mm";
    public static String DefaultDateTimeFormatWithSeconds = "d.M.yyyy H:mm:ss";
    public static String BuildFormatString = "yyyy.M.d.H.mm";
    public static String ISOFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";

}
