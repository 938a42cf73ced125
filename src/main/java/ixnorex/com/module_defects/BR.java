/*
 * Integer ids of bindable variables; _all (0) means every property.
 */
package ixnorex.com.module_defects;

public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;

  public static final int viewmodel = 2;
}
