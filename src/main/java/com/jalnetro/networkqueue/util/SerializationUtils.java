/*
 * Converts objects to and from bytes with Java object streams. Neither method throws: serialize
 * gives null when writing fails, and deserialize gives null for a null array or any failure while
 * reading.
 */
package com.jalnetro.networkqueue.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class SerializationUtils {
    private static final String TAG = SerializationUtils.class.getSimpleName();

    /**
     * сериализация честного сериализабельного объекта
     *
     * @param object сериализуемый объект
     * @return байты...
     */
    public static byte[] serialize(Object object) {
        // Stays null unless writeObject succeeds, which makes null the error result, for example
        // when the object graph holds a non-Serializable field.
        byte[] byteArr = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(object);
            byteArr = bos.toByteArray();
        } catch (IOException e) {
            NetworkLog.logError();
        } finally {
            // Closing is done in finally so the streams are closed on both paths; a close failure
            // is ignored and does not change the returned bytes.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                // ignore close exception
            }
            try {
                bos.close();
            } catch (IOException ex) {
                // ignore close exception
            }
        }
        return byteArr;
    }

    /**
     * десериализация байтов в объект
     *
     * @param byteArr контейнер байтов, содержащий объект
     * @return объект, если не удалось - {@code null}
     */
    public static Object deserialize(byte[] byteArr) {
        Object object = null;
        if (byteArr != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(byteArr);
            ObjectInput in = null;
            // The broad catch also takes ClassNotFoundException and bad or truncated stream data,
            // which all end as a null result.
            try {
                in = new ObjectInputStream(bis);
                object = in.readObject();
            } catch (Exception e) {
                NetworkLog.logError();
            } finally {
                try {
                    bis.close();
                } catch (IOException ex) {
                    // ignore close exception
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ex) {
                    // ignore close exception
                }
            }
        }
        return object;
    }
}
