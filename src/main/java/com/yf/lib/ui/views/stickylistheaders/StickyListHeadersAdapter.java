package com.yf.lib.ui.views.stickylistheaders;

/**
 * The sticky list headers library's adapter contract, under the package the app names.
 */
public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
}
