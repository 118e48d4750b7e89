package com.yf.lib.bluetooth.model;

/**
 * Marks data a passive handler carries from its callback into its reply.
 */
public interface Attachment {
}
