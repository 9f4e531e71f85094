package ru.lansatia.dto.direction;

import java.util.ArrayList;

/**
 * Named list type for the steps of a leg.
 */
public class DirectionStepArrayList extends ArrayList<DirectionStepDto> {
}
