package ixnorex.com.core.interfaces;

/**
 * Single callback asking its implementer to log the user out.
 */
public interface ILogoutListener {
    void Logout();
}
