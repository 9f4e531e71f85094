/*
 * Gives the list of DirectionLegDto entries a named concrete type that DirectionRouteDto holds as
 * its legs.
 */
package ru.lansatia.dto.direction;

import java.util.ArrayList;

public class DirectionLegArrayList extends ArrayList<DirectionLegDto> {
}
