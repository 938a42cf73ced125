/*
 * Hashes a UTF-8 string with SHA-512 and returns the 64-byte digest as unwrapped Base64, 88
 * characters; the salted overload prefixes the salt and an underscore, so salt "abc" and data "x"
 * hash "abc_x".
 */
package ixnorex.com.core.business;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha512
{

    private static String LogTag = "Sha512";

    public static String computeHash(String data,String salt) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        return computeHash(salt + "_" + data);

    }

    public static String computeHash(String data) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        MessageDigest md = null;
        try
        {
            md = MessageDigest.getInstance("SHA-512");
            md.reset();
            byte[] buffer = data.getBytes("UTF-8");

            return Base64.encodeToString(md.digest(buffer), Base64.NO_WRAP);
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e(LogTag,"No such Algorithm SHA 512");
            // Returns null instead of throwing when SHA-512 is unavailable, so callers must check
            // the result.
            return null;
        }
    }


}
