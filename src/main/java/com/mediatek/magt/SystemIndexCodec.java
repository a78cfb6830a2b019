/*
 * Converts one SystemIndex to and from three consecutive ints (type, offset, size) for data type
 * 1. Both directions return the index after the third value, or -1 for a null object, another
 * type, a length above 1 or too short a list.
 */
package com.mediatek.magt;

public class SystemIndexCodec extends DataCodec {
    public final int[] supportTypes = new int[]{1};

    @Override
    public final int ExportData(Object dataObj, int dataType, int[] list, int offset, int length) {
        SystemIndex targetArray = (SystemIndex) dataObj;

        if (targetArray == null) {
            return -1;
        }

        if (dataType != 1) {
            return -1;
        }

        if (length > 1) {
            return -1;
        }

        // make sure list is enough for data
        if (list.length < (offset + length * 3)) {
            // memory not enough
            return -1;
        }

        list[offset++] = targetArray.type;
        list[offset++] = targetArray.offset;
        list[offset++] = targetArray.size;

        // Always advances by exactly three, so offset 4 returns 7.
        return offset;
    }

    @Override
    public int[] GetSupportTypes() {
        return supportTypes;
    }

    @Override
    public final int SetupObject(Object dataObj, int dataType, int[] data, int offset, int length) {
        SystemIndex targetArray = (SystemIndex) dataObj;

        if (targetArray == null) {
            return -1;
        }

        if (dataType != 1) {
            return -1;
        }

        if (length > 1) {
            return -1;
        }

        // make sure data is enough for the requested entries
        if (data.length < (offset + length * 3)) {
            // memory not enough
            return -1;
        }

        targetArray.type = data[offset++];
        targetArray.offset = data[offset++];
        targetArray.size = data[offset++];

        return offset;
    }

    @Override
    public Object Alloc(int dataType, int count) {
        // count is ignored, because this type is a single object rather than an array.
        return new SystemIndex();
    }
}
