package ixnorex.com.core.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.openid.appauth.AuthState;

import ixnorex.com.core.BuildConfig;
import ixnorex.com.core.auth.AuthStateManager;
import ixnorex.com.core.constants.Formats;
import ixnorex.com.core.interfaces.ILogoutListener;

/**
 * Small helpers shared by every module: starting screens, logout, sizes, keyboard, toasts, bitmaps.
 */
public class BaseFunctions {

    private static ILogoutListener logoutListener;

    public static void setLogoutListener(ILogoutListener listener) {
        logoutListener = listener;
    }

    /**
     * Outside an activity the new screen needs a task of its own.
     */
    public static void startActivity(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Ends the session: the stored authorization keeps only its configuration, every screen of the
     * app closes and the login screen opens (through the listener set by the login screen, else the
     * launcher intent).
     */
    public static void logout(Activity activity) {
        if (activity == null) return;

        AuthStateManager authStateManager = AuthStateManager.getInstance(activity);
        AuthState current = authStateManager.getCurrent();
        authStateManager.replace(current.getAuthorizationServiceConfiguration() != null
                ? new AuthState(current.getAuthorizationServiceConfiguration()) : new AuthState());

        activity.finishAffinity();
        if (logoutListener != null) {
            logoutListener.Logout();
        } else {
            Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            if (launcher != null) {
                launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(launcher);
            }
        }
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Black status bar while a dark overlay covers the screen, the theme's colorPrimaryDark otherwise.
     */
    public static void DarkenAndroidStatusBar(Activity activity, boolean darken) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        int color = Color.BLACK;
        if (!darken) {
            TypedValue typedValue = new TypedValue();
            activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimaryDark, typedValue, true);
            color = typedValue.data;
        }
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * Hides the soft keyboard without touching the window's soft input adjust mode.
     */
    public static void HideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Must run before setContentView.
     */
    public static void SetNoTitleBar(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static void showToastLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showToastShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The build time of the core library, e.g. "2021.10.13.10.32".
     */
    public static String getBuildDateTimeString() {
        return new SimpleDateFormat(Formats.BuildFormatString, Locale.US).format(new Date(BuildConfig.BUILD_TIMESTAMP));
    }

    /**
     * Stretches the bitmap to exactly width x height.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
