/*
 * Holds one queue row in memory and converts it in both directions. The Cursor constructor reads a
 * row, and toContentValues builds values for an insert or update. The command object is stored as
 * a byte array made by SerializationUtils, and the status is stored as its enum name.
 */
package com.jalnetro.networkqueue.dataBase.NetworkCommandTable;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalnetro.networkqueue.networkCommands.NetworkCommand;
import com.jalnetro.networkqueue.util.SerializationUtils;

import java.io.Serializable;

/**
 * !!!Сериализуемый объект
 * Вспомогательный класс для  взаимодействия с таблицей сетевых команд
 */
public class NetworkCommandDto implements Serializable {
    /**
     * Null until the object is read from the database; saveCommand treats a null or negative id as
     * not yet stored.
     */
    private Integer id;
    private NetworkCommand networkCommand;
    private Long timestamp;
    private NetworkCommandsStatusValue status;

    public NetworkCommandDto() {
    }


    /**
     * The cursor must already be positioned on a row that has all four columns. If the blob does
     * not deserialize to a NetworkCommand, networkCommand stays null. valueOf throws
     * IllegalArgumentException when the stored status text is not a constant name.
     */
    public NetworkCommandDto(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex(NetworkCommandsRows.ID.getName()));
        Object object = SerializationUtils.deserialize(cursor.getBlob(cursor.getColumnIndex(NetworkCommandsRows.COMMAND.getName())));
        if (object instanceof NetworkCommand) {
            networkCommand = (NetworkCommand) object;
        }
        timestamp = cursor.getLong(cursor.getColumnIndex(NetworkCommandsRows.TIMESTAMP.getName()));
        status = NetworkCommandsStatusValue.valueOf(cursor.getString(cursor.getColumnIndex(NetworkCommandsRows.STATUS.getName())));
    }

    public Integer getId() {
        return id;
    }


    public void setId(Integer id) {
        this.id = id;
    }

    public NetworkCommand getNetworkCommand() {
        return networkCommand;
    }

    public void setNetworkCommand(NetworkCommand networkCommand) {
        this.networkCommand = networkCommand;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The id is never written here. status must be set beforehand, since status.name() on null
     * throws NullPointerException.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(NetworkCommandsRows.TIMESTAMP.getName(), timestamp);
        byte[] serializedCommand = SerializationUtils.serialize(networkCommand);
        cv.put(NetworkCommandsRows.COMMAND.getName(), serializedCommand);
        cv.put(NetworkCommandsRows.STATUS.getName(), status.name());
        return cv;
    }

    public void setStatus(NetworkCommandsStatusValue status) {
        this.status = status;
    }

    public NetworkCommandsStatusValue getStatus() {
        return status;
    }

}
