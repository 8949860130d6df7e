// Stand-in for the face SDK's picture queue (com.dravelin.FaceSDK.QueuePicturePool).
package com.dravelin.FaceSDK;

import java.util.ArrayList;
import java.util.List;

/** The last size frames. */
public class QueuePicturePool {

    private final int size;
    private final List<Object> pool = new ArrayList<>();

    public QueuePicturePool(int size) {
        this.size = size;
    }

    public void updatePicturePool(Object picture) {
        pool.add(picture);
        if (pool.size() > size) {
            pool.remove(0);
        }
    }

    public List<Object> getPictruePool() {
        return pool;
    }

    public void clear() {
        pool.clear();
    }
}
