package com.cymezo.core.idoctus.common;

/**
 * Told when a background web-service task is over, whatever its result, so the caller can go on
 * with the next one.
 */
public interface IdoctusServiceDelegate {

    void didFinishTasks();
}
