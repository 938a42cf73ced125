/*
 * Empty class with no members, so it holds no state or behavior.
 */
package ixnorex.com.protank;

public class DataBindingInfo {
}
