/*
 * Stores sizes in a hash map from reduced AspectRatio to a TreeSet, so each ratio's sizes come
 * back smallest first and a repeated size is kept once. Lookups return the exact ratio's set or,
 * when there is none, the set whose ratio is closest by toFloat distance.
 */
package com.pelmeria.camera;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Sizes grouped by their reduced aspect ratio.
 */
public class SizeMap {
    private final Map<AspectRatio, SortedSet<Size>> mRatios = new HashMap<>();

    public void add(Size size) {
        AspectRatio ratio = AspectRatio.of(size);
        SortedSet<Size> sizes = mRatios.get(ratio);
        if (sizes == null) {
            sizes = new TreeSet<>();
            mRatios.put(ratio, sizes);
        }
        sizes.add(size);
    }

    public void clear() {
        mRatios.clear();
    }

    /**
     * The sizes of that ratio, smallest first; when no size has it, those of the nearest ratio.
     */
    public SortedSet<Size> sizes(AspectRatio ratio) {
        AspectRatio nearest = ratio;
        if (!mRatios.containsKey(ratio)) {
            for (AspectRatio r : mRatios.keySet()) {
                // The first key always replaces the requested ratio, which is not a key, and later
                // keys win only when strictly closer; 320:470 (0.681) against 3:4 (0.75) and 9:16
                // (0.5625) picks 3:4.
                if (!mRatios.containsKey(nearest)
                        || Math.abs(r.toFloat() - ratio.toFloat()) < Math.abs(nearest.toFloat() - ratio.toFloat())) {
                    nearest = r;
                }
            }
        }
        // When the map is empty the loop never runs, and this returns null.
        return mRatios.get(nearest);
    }
}
