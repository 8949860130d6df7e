// Stand-in for the face SDK's best-picture pool (com.dravelin.FaceSDK.SortedPicturePool).
package com.dravelin.FaceSDK;

import java.util.TreeMap;

/** The size best frames by face quality. */
public class SortedPicturePool {

    private final int size;
    private final TreeMap<FaceQualityScoreCompare, Object> pool = new TreeMap<>();

    public SortedPicturePool(int size) {
        this.size = size;
    }

    public void updatePicturePool(FaceQualityScoreCompare key, Object picture) {
        pool.put(key, picture);
        if (pool.size() > size) {
            pool.remove(pool.lastKey());
        }
    }

    public TreeMap<FaceQualityScoreCompare, Object> getPictruePool() {
        return pool;
    }

    public void clear() {
        pool.clear();
    }
}
