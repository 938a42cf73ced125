package ixnorex.com.core.interfaces;

/**
 * Exposes a checked state and a right strip visibility, each readable and settable.
 */
public interface ICheckable  {
    boolean getChecked();
    void setChecked(boolean isChecked);
    void setRightStripVisible(boolean isVisible);
    boolean getRightStripVisible();
}
