package com.ai.ipu.zk.listener;

/**
 * Stand-in for the maker's com.ai.ipu.zk library: receives the added, removed and changed
 * events of a watched node.
 */
public abstract class AbstractEventWatcher<T> {

    public abstract void addListener(T event);

    public abstract void removeListener(T event);

    public abstract void changeListener(T event);
}
