package ixnorex.com.core.interfaces;

/**
 * Callbacks for a dialog closed with its confirm or cancel choice.
 */
public interface IDialogClosed {
    void OnOk();
    void OnCancel();
}
