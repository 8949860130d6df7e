/*
 * Holds an index, a size and a data string through plain accessors. Nothing ties size to the
 * length of data.
 */
package com.welvimex.mposlib.model;

public class DataBlock {

    private int index;
    private int size;
    private String data;

    public int getIndex() {
        return index;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getData() {
        return data;
    }
}
