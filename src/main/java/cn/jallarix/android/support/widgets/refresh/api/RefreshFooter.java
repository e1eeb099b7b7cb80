package cn.jallarix.android.support.widgets.refresh.api;

/** The view shown below the content while pulling up and loading more; it has a header's members. */
public interface RefreshFooter extends RefreshHeader {
}
