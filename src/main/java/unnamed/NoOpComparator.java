package unnamed;

import java.util.Comparator;

/**
 * Treats all elements as equal, so a stable sort keeps the input order. The byte constructor only
 * forwards to the no-argument one.
 */
final class NoOpComparator implements Comparator {
    NoOpComparator() {
    }

    @Override
    public final int compare(Object a, Object b) {
        return 0;
    }

    NoOpComparator(byte marker) {
        this();
    }
}
