package com.yf.lib.bluetooth.protocol.command;

/**
 * The command builder under the name this package's callers import.
 */
public class CommandBuilder extends com.yf.lib.bluetooth.core.protocol.CommandBuilder {
}
