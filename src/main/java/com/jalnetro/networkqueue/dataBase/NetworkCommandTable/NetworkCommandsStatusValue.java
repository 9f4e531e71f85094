package com.jalnetro.networkqueue.dataBase.NetworkCommandTable;

/**
 * Набор возможных состояний сетевой команды
 */
public enum NetworkCommandsStatusValue {
    /**
     * Stored in the status column by name(), so renaming a constant breaks rows already saved.
     */
    NEW,
    RUNNING,
    ERROR,
}
