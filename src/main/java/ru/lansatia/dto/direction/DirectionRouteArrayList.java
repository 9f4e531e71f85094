/*
 * Serializable holder that pairs a list of DirectionRouteDto routes with a list of
 * LocationsCluster entries. Both public lists start out empty rather than null.
 */
package ru.lansatia.dto.direction;

import java.io.Serializable;
import java.util.ArrayList;

import ru.lansatia.dto.LocationsCluster;

public class DirectionRouteArrayList implements Serializable{

    public ArrayList<DirectionRouteDto> routes = new ArrayList<DirectionRouteDto>();
    public ArrayList<LocationsCluster> sortedClusters = new ArrayList<LocationsCluster>();
}
