// Stand-in for PatternLocker's OnPatternChangeListener (com.github.ihsg.patternlocker), not served by any registry.
package com.github.ihsg.patternlocker;

import java.util.List;

/** Follows one drawing on a PatternLockerView; hit lists hold cell indexes 0..8, row by row. */
public interface OnPatternChangeListener {

    /** The finger went down. */
    void onStart(PatternLockerView view);

    /** A new cell was hit. */
    void onChange(PatternLockerView view, List<Integer> hitIndexList);

    /** The finger went up. */
    void onComplete(PatternLockerView view, List<Integer> hitIndexList);

    /** The hit state was cleared. */
    void onClear(PatternLockerView view);
}
