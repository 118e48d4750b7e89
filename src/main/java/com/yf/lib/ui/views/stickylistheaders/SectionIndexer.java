package com.yf.lib.ui.views.stickylistheaders;

/**
 * An adapter that knows where each section (an index letter) starts.
 */
public interface SectionIndexer {

    /** The adapter index of the first item of section plus one, or -1 when there is none. */
    int getPositionForSection(String section);
}
