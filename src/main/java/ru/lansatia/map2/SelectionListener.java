/*
 * Told by the map when the selection is cleared or a position is selected.
 */
package ru.lansatia.map2;

import ru.lansatia.dto.LatLngSerializable;

public interface SelectionListener {
    void onSelectionCleared();

    void onPositionSelected(LatLngSerializable selectedPosition);
}
