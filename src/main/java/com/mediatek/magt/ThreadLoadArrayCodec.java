/*
 * Converts between a ThreadLoad array and a flat int array of (tid, load, maxLoad, count)
 * quadruples for data type 8. ExportData and SetupObject both work from offset. Each returns the
 * index just past the last value handled, or -1 for a null array, another type, or a list shorter
 * than offset + length * 4.
 */
package com.mediatek.magt;

public final class ThreadLoadArrayCodec extends DataCodec {
    public final int[] supportTypes;

    public ThreadLoadArrayCodec() {
        supportTypes = new int[]{8};
    }

    @Override
    public final int[] GetSupportTypes() {
        return supportTypes;
    }

    @Override
    public final Object Alloc(int dataType, int count) {
        return new ThreadLoad[count];
    }

    @Override
    public final int ExportData(Object dataObj, int dataType, int[] list, int offset, int length) {
        ThreadLoad[] threadLoads = (ThreadLoad[]) dataObj;

        if (threadLoads == null) {
            return -1;
        }

        if (dataType != 8) {
            return -1;
        }

        // make sure list is enough for data
        if (list.length < (offset + length * 4)) {
            // memory not enough
            return -1;
        }

        // Stops at the first null element or after min(array length, length) entries. Example:
        // offset 0 and length 2 with two entries write indexes 0 to 7 and return 8.
        for (int i = 0; i < Math.min(threadLoads.length, length); ++i) {
            ThreadLoad threadLoad = threadLoads[i];
            if (threadLoad == null) {
                break;
            }
            list[offset++] = threadLoad.tid;
            list[offset++] = threadLoad.load;
            list[offset++] = threadLoad.maxLoad;
            list[offset++] = threadLoad.count;
        }

        return offset;
    }

    @Override
    public final int SetupObject(
            Object dataObj, int dataType, int[] data, int offset, int length) {
        ThreadLoad[] threadLoads = (ThreadLoad[]) dataObj;

        if (threadLoads == null) {
            return -1;
        }

        if (dataType != 8) {
            return -1;
        }

        // make sure data is enough for the requested entries
        if (data.length < (offset + length * 4)) {
            // memory not enough
            return -1;
        }

        int arrayLength = threadLoads.length;
        int safeLength = Math.min(arrayLength, length);

        // Missing elements are created, so the all-null array from Alloc is filled entry by entry.
        for (int i = 0; i < safeLength; ++i) {
            ThreadLoad newInstance = threadLoads[i];
            if (threadLoads[i] == null) {
                newInstance = new ThreadLoad();
                threadLoads[i] = newInstance;
            }
            newInstance.tid = data[offset++];
            newInstance.load = data[offset++];
            newInstance.maxLoad = data[offset++];
            newInstance.count = data[offset++];
        }

        return offset;
    }
}
