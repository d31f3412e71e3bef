package zalberia.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class PathFinderTest {

    private final Lager lager = new Lager(9, 6);

    private void put(String option, int column, int row) {
        lager.setOption(option);
        lager.updateLager(column, row);
    }

    private Path path(int column, int row) {
        return lager.getPaths().get(9 * row + column);
    }

    private double distance(Path from, Path to) {
        for (Edge edge : from.getEdges()) {
            if (edge.getOtherNode(from) == to) {
                return edge.getWeight();
            }
        }
        throw new AssertionError("no edge");
    }

    @Test
    void routeVisitsEveryReachableTargetByNearestNeighbourAndReturnsToStart() {
        // a ring of corridors from 1/1 to 6/4, and a separate corridor 8/2-8/3
        for (int i = 1; i <= 6; i++) {
            put("AddItem", i, 1);
            put("AddItem", i, 4);
        }
        for (int j = 2; j <= 3; j++) {
            put("AddItem", 1, j);
            put("AddItem", 6, j);
            put("AddItem", 8, j);
        }
        put("SetStart", 1, 1);
        put("SetTarget", 4, 1);
        put("SetTarget", 6, 3);
        put("SetTarget", 2, 4);
        put("SetTarget", 8, 3);

        lager.calcAllDirectEdges();
        PathFinder finder = new PathFinder();
        finder.tsp(lager);

        // shortest distances: 1/1 to 6/3 over the top (7), not the bottom (9); 8/3 cannot be reached
        assertEquals(3.0, distance(path(1, 1), path(4, 1)));
        assertEquals(7.0, distance(path(1, 1), path(6, 3)));
        assertEquals(4.0, distance(path(1, 1), path(2, 4)));
        assertEquals(100000.0, distance(path(1, 1), path(8, 3)));

        List<Path> expected = Arrays.asList(path(1, 1), path(4, 1), path(6, 3), path(2, 4), path(1, 1));
        assertEquals(expected, finder.getRoute());

        ArrayList<Path> complete = finder.getCompleteroute();
        assertEquals(path(1, 1), complete.get(0));
        assertEquals(path(1, 1), complete.get(complete.size() - 1));
        for (int i = 1; i < complete.size(); i++) {
            Path a = complete.get(i - 1);
            Path b = complete.get(i);
            assertTrue(a.getColumn() == b.getColumn() || a.getRow() == b.getRow());
        }
    }
}
