/*
 * Binding variable ids; viewModel and viewmodel are distinct variables.
 */
package ixnorex.com.module_sewer_drain;

public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;

  public static final int viewmodel = 2;
}
