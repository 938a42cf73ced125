// Stand-in for the not-served tooltip library com.github.florent37.viewtooltip, handing on to android.widget.TextView added to the window's root view.
package com.github.florent37.viewtooltip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Builds a tooltip for a view: ViewTooltip.on(view).text(...)....show() puts the text beside the
 * view, on top of the window's content, until it is closed or its auto-hide time is up.
 */
public class ViewTooltip {

    /** Where the tooltip stands relative to its view. */
    public enum Position {
        /** Below the view, centred on it. */
        BOTTOM
    }

    /** Shows and hides the tooltip view; animateExit's listener must be told at the end. */
    public interface TooltipAnimation {
        void animateEnter(View view, Animator.AnimatorListener animatorListener);

        void animateExit(View view, Animator.AnimatorListener animatorListener);
    }

    private final View view;
    private final TooltipView tooltipView;

    private ViewTooltip(View view) {
        this.view = view;
        this.tooltipView = new TooltipView(view.getContext());
    }

    public static ViewTooltip on(View view) {
        return new ViewTooltip(view);
    }

    /** With autoHide, the tooltip closes itself duration milliseconds after it is shown. */
    public ViewTooltip autoHide(boolean autoHide, int duration) {
        tooltipView.autoHide = autoHide;
        tooltipView.duration = duration;
        return this;
    }

    /** The corner radius of the tooltip's background, in pixels. */
    public ViewTooltip corner(int corner) {
        tooltipView.background.setCornerRadius(corner);
        return this;
    }

    public ViewTooltip position(Position position) {
        tooltipView.position = position;
        return this;
    }

    public ViewTooltip text(String text) {
        tooltipView.setText(text);
        return this;
    }

    public ViewTooltip textColor(int color) {
        tooltipView.setTextColor(color);
        return this;
    }

    /** The background colour of the tooltip. */
    public ViewTooltip color(int color) {
        tooltipView.background.setColor(color);
        return this;
    }

    public ViewTooltip animation(TooltipAnimation animation) {
        tooltipView.animation = animation;
        return this;
    }

    public TooltipView show() {
        tooltipView.show(view);
        return tooltipView;
    }

    /** The tooltip itself: a text on a coloured background in the window's root view. */
    public static class TooltipView extends TextView {

        private final GradientDrawable background = new GradientDrawable();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable autoClose = this::close;
        private Position position = Position.BOTTOM;
        private TooltipAnimation animation;
        private boolean autoHide;
        private int duration;
        private boolean shown;

        private TooltipView(Context context) {
            super(context);
            int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding / 2, padding, padding / 2);
            setBackground(background);
        }

        private void show(View anchor) {
            if (shown || !(anchor.getRootView() instanceof ViewGroup)) {
                return;
            }
            ViewGroup root = (ViewGroup) anchor.getRootView();
            int[] anchorAt = new int[2];
            int[] rootAt = new int[2];
            anchor.getLocationInWindow(anchorAt);
            root.getLocationInWindow(rootAt);
            int widthSpec = root.getWidth() > 0
                    ? MeasureSpec.makeMeasureSpec(root.getWidth(), MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int x = anchorAt[0] - rootAt[0];
            int y = anchorAt[1] - rootAt[1];
            switch (position) {
                case BOTTOM:
                    x += (anchor.getWidth() - getMeasuredWidth()) / 2;
                    y += anchor.getHeight();
                    break;
            }
            setTranslationX(Math.max(0, Math.min(x, root.getWidth() - getMeasuredWidth())));
            setTranslationY(y);
            root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            shown = true;
            if (animation != null) {
                animation.animateEnter(this, new AnimatorListenerAdapter() { });
            }
            if (autoHide) {
                handler.postDelayed(autoClose, duration);
            }
        }

        /** Hides the tooltip and takes it out of the window; closing it again does nothing. */
        public void close() {
            if (!shown) {
                return;
            }
            shown = false;
            handler.removeCallbacks(autoClose);
            if (animation == null) {
                removeFromParent();
                return;
            }
            animation.animateExit(this, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    removeFromParent();
                }
            });
            // an exit that hides the view at once without telling the listener
            if (getVisibility() != VISIBLE) {
                removeFromParent();
            }
        }

        private void removeFromParent() {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
    }
}
