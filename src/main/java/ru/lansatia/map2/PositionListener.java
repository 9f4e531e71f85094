/*
 * Callback interface with a single method that receives one LatLngSerializable position.
 */
package ru.lansatia.map2;

import ru.lansatia.dto.LatLngSerializable;

public interface PositionListener {
    void onPositionReceived(LatLngSerializable position);
}
