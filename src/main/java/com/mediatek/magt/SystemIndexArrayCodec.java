/*
 * Converts between a SystemIndex array and a flat int array of (type, offset, size) triples for
 * data type 6. ExportData writes triples and SetupObject reads them, both starting at offset. Each
 * returns the index just past the last value handled, or -1 for a null array, another type, or a
 * list shorter than offset + length * 3.
 */
package com.mediatek.magt;

public class SystemIndexArrayCodec extends DataCodec {
    public final int[] supportTypes = new int[]{6};

    @Override
    public final int ExportData(Object dataObj, int dataType, int[] list, int offset, int length) {
        SystemIndex[] targetArray = (SystemIndex[]) dataObj;

        if (targetArray == null) {
            return -1;
        }

        if (dataType != 6) {
            return -1;
        }

        // make sure list is enough for data
        if (list.length < (offset + length * 3)) {
            // memory not enough
            return -1;
        }

        // Stops at the first null slot or after length entries, so only the leading non-null
        // entries are written.
        for (int i = 0; i < Math.min(targetArray.length, length); ++i) {
            SystemIndex index = targetArray[i];
            if (index == null) {
                break;
            }
            list[offset++] = index.type;
            list[offset++] = index.offset;
            list[offset++] = index.size;
        }

        // Example: offset 2, length 3 and three non-null entries write indexes 2 to 10 and return
        // 11. Fewer entries return less, although the size check still demanded room for length
        // triples.
        return offset;
    }

    @Override
    public int[] GetSupportTypes() {
        return supportTypes;
    }

    @Override
    public final int SetupObject(Object dataObj, int dataType, int[] data, int offset, int length) {
        SystemIndex[] targetArray = (SystemIndex[]) dataObj;

        if (targetArray == null) {
            return -1;
        }

        if (dataType != 6) {
            return -1;
        }

        // make sure data is enough for the requested entries
        if (data.length < (offset + length * 3)) {
            // memory not enough
            return -1;
        }

        int arrayLength = targetArray.length;
        // Reads at most as many triples as the array holds and creates any missing element, so an
        // array from Alloc, whose slots are all null, is filled completely.
        int safeLength = Math.min(arrayLength, length);

        for (int i = 0; i < safeLength; ++i) {
            SystemIndex newInstance = targetArray[i];
            if (targetArray[i] == null) {
                newInstance = new SystemIndex();
                targetArray[i] = newInstance;
            }
            newInstance.type = data[offset++];
            newInstance.offset = data[offset++];
            newInstance.size = data[offset++];
        }

        return offset;
    }

    @Override
    public Object Alloc(int dataType, int count) {
        // Slots start null; SetupObject creates the objects.
        return new SystemIndex[count];
    }
}
