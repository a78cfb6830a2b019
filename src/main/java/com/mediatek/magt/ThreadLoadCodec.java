/*
 * Converts one ThreadLoad to and from four consecutive ints (tid, load, maxLoad, count) for data
 * type 3. Both directions return the index after the fourth value, or -1 for a null object,
 * another type, a length above 1 or too short a list.
 */
package com.mediatek.magt;

public final class ThreadLoadCodec extends DataCodec {
    public final int[] supportTypes;

    public ThreadLoadCodec() {
        supportTypes = new int[]{3};
    }

    @Override
    public final int[] GetSupportTypes() {
        return supportTypes;
    }

    @Override
    public final Object Alloc(int dataType, int count) {
        // count is ignored; one ThreadLoad is created.
        return new ThreadLoad();
    }

    @Override
    public final int ExportData(Object dataObj, int dataType, int[] list, int offset, int length) {
        ThreadLoad targetArray = (ThreadLoad) dataObj;

        if (targetArray == null) {
            return -1;
        }

        if (dataType != 3) {
            return -1;
        }

        if (length > 1) {
            return -1;
        }

        // make sure list is enough for data
        if (list.length < (offset + length * 4)) {
            // memory not enough
            return -1;
        }

        list[offset++] = targetArray.tid;
        list[offset++] = targetArray.load;
        list[offset++] = targetArray.maxLoad;
        list[offset++] = targetArray.count;

        // Always advances by exactly four, so offset 8 returns 12.
        return offset;
    }

    @Override
    public final int SetupObject(
            Object dataObj, int dataType, int[] data, int offset, int length) {
        ThreadLoad targetArray = (ThreadLoad) dataObj;

        if (targetArray == null) {
            return -1;
        }

        if (dataType != 3) {
            return -1;
        }

        if (length > 1) {
            return -1;
        }

        // make sure data is enough for the requested entries
        if (data.length < (offset + length * 4)) {
            // memory not enough
            return -1;
        }

        targetArray.tid = data[offset++];
        targetArray.load = data[offset++];
        targetArray.maxLoad = data[offset++];
        targetArray.count = data[offset++];

        return offset;
    }
}
