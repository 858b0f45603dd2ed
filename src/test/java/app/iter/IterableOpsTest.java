/*
 * Tests that IterableOps.filter and map return lazy views: each iteration reads the source again,
 * and a null from the mapper ends the sequence.
 */
package app.iter;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class IterableOpsTest {

    private static <T> List<T> toList(Iterable<T> iterable) {
        List<T> list = new ArrayList<>();
        for (T value : iterable) {
            list.add(value);
        }
        return list;
    }

    @Test
    public void filterThenMapIsLazyAndRestartsOnEachIteration() {
        List<Integer> source = new ArrayList<>(Arrays.asList(1, 2, 3, 4));
        Iterable<String> evens = IterableOps.map(IterableOps.filter(source, v -> v % 2 == 0), v -> "#" + v);

        assertEquals(Arrays.asList("#2", "#4"), toList(evens));
        // Adding 6 after the view was built shows up on the next pass, so nothing was computed
        // ahead.
        source.add(6);
        assertEquals(Arrays.asList("#2", "#4", "#6"), toList(evens));
    }

    @Test
    public void nullFromTheMapperEndsIteration() {
        Iterable<String> mapped = IterableOps.map(Arrays.asList(1, 2, 3), v -> v == 2 ? null : "#" + v);

        // Mapping 2 gives null, so iteration stops there and 3 is never returned.
        assertEquals(Arrays.asList("#1"), toList(mapped));
    }
}
