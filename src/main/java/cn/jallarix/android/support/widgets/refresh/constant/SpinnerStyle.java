package cn.jallarix.android.support.widgets.refresh.constant;

/**
 * How a header or footer is placed while the content is pulled.
 */
public enum SpinnerStyle {
    /** Moves together with the content, sliding in from the edge. */
    Translate,
    /** Stays fixed at the edge behind the content and is uncovered as the content moves away. */
    FixedBehind
}
