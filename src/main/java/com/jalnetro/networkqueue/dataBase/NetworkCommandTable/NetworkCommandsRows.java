/*
 * Each constant overrides the two abstract methods to supply its column name and SQL type. The
 * schema, DAO and DTO use these to build SQL, selections and ContentValues keys.
 */
package com.jalnetro.networkqueue.dataBase.NetworkCommandTable;

/**
 * Описание строк таблицы "NetworkCommandQueue"
 */
public enum NetworkCommandsRows {
    ID {
        @Override
        public final String getName() {
            // Renaming a column changes CREATE_TABLE and every query, but a table that already
            // exists keeps its old columns until it is dropped and created again.
            return "_id";
        }

        @Override
        public final String getType() {
            return "INTEGER";
        }

    },
    COMMAND {
        @Override
        public final String getName() {
            return "command";
        }

        @Override
        public final String getType() {
            return "TEXT";
        }

    },
    TIMESTAMP {
        @Override
        public final String getName() {
            return "timestamp";
        }

        @Override
        public final String getType() {
            return "TEXT";
        }
    },
    STATUS {
        @Override
        public final String getName() {
            return "status";
        }

        @Override
        public final String getType() {
            return "TEXT";
        }
    };


    /**
     * Column name as it is used in SQL and as the ContentValues key.
     */
    public abstract String getName();

    /**
     * SQL type that is placed after the name in CREATE_TABLE.
     */
    public abstract String getType();

}
