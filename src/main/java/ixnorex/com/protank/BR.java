/*
 * Assigns the integer ids 0 to 2 to data-binding variable names.
 */
package ixnorex.com.protank;

public class BR {
    public static final int _all = 0;

    public static final int viewModel = 1;

    public static final int viewmodel = 2;
}
