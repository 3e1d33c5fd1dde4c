package unnamed;

import org.apache.regexp.RECompiler;

/**
 * A simple interval set implementation for tracking ranges.
 * 
 * <p>This class maintains a set of intervals as parallel arrays:
 * one for interval start points and one for interval end points.
 * The implementation merges overlapping intervals when adding
 * and splits or trims intervals when regions are removed.
 */
final class IntervalSet {

    /** Current capacity of the internal arrays */
    private int capacity = 16;

    /** Start points of the intervals */
    int[] starts = new int[this.capacity];

    /** End points of the intervals */
    int[] ends = new int[this.capacity];

    /** Current number of intervals in the set */
    int size = 0;

    /**
     * Constructor for an empty interval set.
     * 
     * @param encoder The RECompiler instance (unused)
     */
    IntervalSet(RECompiler encoder) {
    }

    /**
     * Removes the interval at the specified index and compacts the arrays.
     * 
     * @param index The index of the interval to remove
     */
    private void removeAt(int index) {
        // Out-of-range indexes are ignored. Later intervals shift down one slot, so their order is
        // kept but their indexes drop by one.
        if (this.size != 0 && index < this.size) {
            int i = index + 1;
            for (; i < this.size; ++i) {
                if (i - 1 < 0) continue;
                this.starts[i - 1] = this.starts[i];
                this.ends[i - 1] = this.ends[i];
            }
            --this.size;
        }
    }

    /**
     * Adds a new interval to the set.
     * 
     * <p>The method handles:
     * <ul>
     * <li>Regions already covered (no-op)</li>
     * <li>Overlapping regions (merges them)</li>
     * <li>Array resizing if needed</li>
     * </ul>
     * 
     * @param newStart Start point of the new interval
     * @param newEnd End point of the new interval
     */
    private void addInterval(int newStart, int newEnd) {
        // Intervals are inclusive at both ends. Only overlapping ranges merge; adjacent ones such
        // as [1,3] and [4,6] stay separate.
        int i = 0;
        while (i < this.size) {
            // Containment is tested before the partial cases, so an already covered range never
            // changes the set.
            if (newStart >= this.starts[i] && newEnd <= this.ends[i]) {
                return;
            }
            if (newStart <= this.starts[i] && newEnd >= this.ends[i]) {
                // Each merge removes one interval and recurses with the widened range, so size
                // shrinks every step and the result can absorb further intervals.
                this.removeAt(i);
                this.addInterval(newStart, newEnd);
                return;
            }
            // Example: with [5,10] and [12,20], adding [8,14] first becomes [5,14], then [5,20].
            if (newStart >= this.starts[i] && newStart <= this.ends[i]) {
                int mergedStart = this.starts[i];
                this.removeAt(i);
                this.addInterval(mergedStart, newEnd);
                return;
            }
            if (newEnd >= this.starts[i] && newEnd <= this.ends[i]) {
                int mergedEnd = this.ends[i];
                this.removeAt(i);
                this.addInterval(newStart, mergedEnd);
                return;
            }
            ++i;
        }
        // New intervals are appended unsorted. Full arrays double, e.g. 16 to 32, keeping the
        // first size entries.
        if (this.size >= this.capacity) {
            this.capacity <<= 1;
            int[] newStarts = new int[this.capacity];
            int[] newEnds = new int[this.capacity];
            System.arraycopy(this.starts, 0, newStarts, 0, this.size);
            System.arraycopy(this.ends, 0, newEnds, 0, this.size);
            this.starts = newStarts;
            this.ends = newEnds;
        }
        this.starts[this.size] = newStart;
        this.ends[this.size] = newEnd;
        ++this.size;
    }

    /**
     * Updates the interval set by adding or removing the specified range.
     * 
     * <p>When adding:
     * <ul>
     * <li>If range is already fully covered, does nothing</li>
     * <li>If range overlaps existing intervals, merges them</li>
     * <li>Otherwise, adds as new interval</li>
     * </ul>
     * 
     * <p>When removing:
     * <ul>
     * <li>If range fully covers an interval, removes that interval</li>
     * <li>If range falls within an interval, splits that interval</li>
     * <li>If range overlaps an interval, adjusts interval boundaries</li>
     * </ul>
     * 
     * @param rangeStart Start point of the range
     * @param rangeEnd End point of the range
     * @param add true to add range, false to remove range
     */
    final void updateRange(int rangeStart, int rangeEnd, boolean add) {
        if (add) {
            this.addInterval(rangeStart, rangeEnd);
        } else {
            // Only the first interval the range touches is changed, then the method returns.
            int i = 0;
            while (i < this.size) {
                if (this.starts[i] >= rangeStart && this.ends[i] <= rangeEnd) {
                    this.removeAt(i);
                    return;
                }
                if (rangeStart >= this.starts[i] && rangeEnd <= this.ends[i]) {
                    // Splits around the range: removing [13,15] from [10,20] leaves [10,12] and
                    // [16,20].
                    int originalStart = this.starts[i];
                    int originalEnd = this.ends[i];
                    this.removeAt(i);
                    if (originalStart < rangeStart) {
                        this.addInterval(originalStart, rangeStart - 1);
                    }
                    if (rangeEnd < originalEnd) {
                        this.addInterval(rangeEnd + 1, originalEnd);
                    }
                    return;
                }
                // The range covers the interval's start: removing [5,12] from [10,20] leaves
                // [13,20].
                if (this.starts[i] >= rangeStart && this.starts[i] <= rangeEnd) {
                    this.starts[i] = rangeEnd + 1;
                    return;
                }
                // The range covers the interval's end: removing [18,25] from [10,20] leaves
                // [10,17].
                if (this.ends[i] >= rangeStart && this.ends[i] <= rangeEnd) {
                    this.ends[i] = rangeStart - 1;
                    return;
                }
                ++i;
            }
        }
    }
}
