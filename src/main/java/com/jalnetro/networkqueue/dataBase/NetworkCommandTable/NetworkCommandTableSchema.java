/*
 * Builds the table's CREATE statement and projection list from NetworkCommandsRows, so column
 * names and types are defined in one place.
 */
package com.jalnetro.networkqueue.dataBase.NetworkCommandTable;

/**
 * Схема таблицы "Сетевые команды"
 */
public final class NetworkCommandTableSchema {
    /**
     * With the current enum values this yields: create table NetworkCommandQueue(_id INTEGER
     * primary key autoincrement, command TEXT, timestamp TEXT, status TEXT);
     */
    public final static String CREATE_TABLE = "create table NetworkCommandQueue(" +
            NetworkCommandsRows.ID.getName() + " " + NetworkCommandsRows.ID.getType() + " primary key autoincrement, " +
            NetworkCommandsRows.COMMAND.getName() + " " + NetworkCommandsRows.COMMAND.getType() + ", " +
            NetworkCommandsRows.TIMESTAMP.getName() + " " + NetworkCommandsRows.TIMESTAMP.getType() + ", " +
            NetworkCommandsRows.STATUS.getName() + " " + NetworkCommandsRows.STATUS.getType() + ");";
    /**
     * Used as the query projection, so it must include every column the NetworkCommandDto cursor
     * constructor reads.
     */
    public static final String[] COLUMNS = {NetworkCommandsRows.ID.getName(),
            NetworkCommandsRows.COMMAND.getName(),
            NetworkCommandsRows.STATUS.getName(),
            NetworkCommandsRows.TIMESTAMP.getName()

    };
}
