package com.yf.lib.bluetooth.task;

/**
 * A protocol task: its command and the data for it.
 */
public class Task {

    private final Command command;
    private final TaskData data;

    public Task(Command command, TaskData data) {
        this.command = command;
        this.data = data;
    }

    public Command getCommand() {
        return command;
    }

    public TaskData getData() {
        return data;
    }
}
