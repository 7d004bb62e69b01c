/*
 * Re-exports the app's generated R ids in fixed nested classes grouped by resource kind, so
 * framework widgets refer to AppResources instead of R. Each value is copied from R when its
 * nested class is initialized, so it is whatever that R field holds. Layouts, view ids, drawables,
 * styles and styleable attributes each get their own class, and the names match R's names one to
 * one.
 */
package com.zaltatro.showguys.framework;

/**
 * The framework's resources as its widgets read them; each member is the app's R entry of the same name.
 */
public final class AppResources {

    public static final class Layout {
        public static final int layout_loading_dialog = R.layout.layout_loading_dialog;
    }

    public static final class Id {
        public static final int sg_loading_view = R.id.sg_loading_view;
    }

    public static final class Drawable {
        public static final int shape_tab_indicator_normal = R.drawable.shape_tab_indicator_normal;
        public static final int shape_tab_indicator_selected = R.drawable.shape_tab_indicator_selected;
    }

    /**
     * Style resource ids, given to the framework's dialogs and popups as their themes.
     */
    public static final class Style {
        public static final int sg_theme_bottomdialog = R.style.sg_theme_bottomdialog;
        public static final int sg_theme_centerdialog = R.style.sg_theme_centerdialog;
        public static final int sg_poptheme = R.style.sg_poptheme;
        public static final int sg_LoadingDialogTheme = R.style.sg_LoadingDialogTheme;
    }

    /**
     * Each int[] is a styleable attribute set to pass to obtainStyledAttributes. Each int beside
     * it is an index into the array that call returns: RoundAngleFrameLayout_topLeftRadius picks
     * the top-left radius from the result for RoundAngleFrameLayout.
     */
    public static final class Styleable {
        public static final int[] RoundAngleFrameLayout = R.styleable.RoundAngleFrameLayout;
        public static final int RoundAngleFrameLayout_layoutRadius = R.styleable.RoundAngleFrameLayout_layoutRadius;
        public static final int RoundAngleFrameLayout_topLeftRadius = R.styleable.RoundAngleFrameLayout_topLeftRadius;
        public static final int RoundAngleFrameLayout_topRightRadius = R.styleable.RoundAngleFrameLayout_topRightRadius;
        public static final int RoundAngleFrameLayout_bottomLeftRadius = R.styleable.RoundAngleFrameLayout_bottomLeftRadius;
        public static final int RoundAngleFrameLayout_bottomRightRadius = R.styleable.RoundAngleFrameLayout_bottomRightRadius;
        public static final int[] sg_DotView = R.styleable.sg_DotView;
        public static final int sg_DotView_d_radius = R.styleable.sg_DotView_d_radius;
        public static final int sg_DotView_d_divider_width = R.styleable.sg_DotView_d_divider_width;
        public static final int sg_DotView_d_normal_color = R.styleable.sg_DotView_d_normal_color;
        public static final int sg_DotView_d_selected_color = R.styleable.sg_DotView_d_selected_color;
        public static final int[] sg_pressview = R.styleable.sg_pressview;
        public static final int sg_pressview_normalAlpha = R.styleable.sg_pressview_normalAlpha;
        public static final int sg_pressview_selectedAlpha = R.styleable.sg_pressview_selectedAlpha;
        public static final int sg_pressview_focusedAlpha = R.styleable.sg_pressview_focusedAlpha;
        public static final int sg_pressview_pressedAlpha = R.styleable.sg_pressview_pressedAlpha;
        /**
         * For sg_overlayImageView only the attribute array is exposed, with no index constants
         * beside it.
         */
        public static final int[] sg_overlayImageView = R.styleable.sg_overlayImageView;
    }
}
