/*
 * Converts arrays of SystemIndex64 to and from a flat long buffer, three slots per entry: type,
 * offset and size. It overrides the 64-bit export and setup methods of SystemIndexArrayCodec. Both
 * directions return the offset past the last entry handled, or -1 for a null array, another type
 * or too short a buffer.
 */
package com.mediatek.magt;

public final class SystemIndex64ArrayCodec
extends SystemIndexArrayCodec {
    public final int[] typeIds = new int[]{11, 6};

    public SystemIndex64ArrayCodec() {
    }

    @Override
    public final Object Alloc(int type, int count) {
        // The slots start null; SetupObject64 creates an entry for each one it reaches.
        return new SystemIndex64[count];
    }

    /**
     * Only type 11 passes here, even though 6 is also listed. Writes until the first null or count
     * entries and returns the next offset; for example, two entries from 0 return 6.
     */
    @Override
    public final int ExportData64(Object object, int type, long[] data, int offset, int count) {
        SystemIndex64[] indexes = (SystemIndex64[])object;
        if (indexes == null) {
            return -1;
        }
        if (type != 11) {
            return -1;
        }
        if (data.length < offset + count * 3) {
            return -1;
        }
        int limit = Math.min(indexes.length, count);
        for (int index = 0; index < limit; ++index) {
            SystemIndex64 systemIndex64 = indexes[index];
            if (systemIndex64 == null) {
                break;
            }
            data[offset] = systemIndex64.type;
            data[offset + 1] = systemIndex64.offset;
            data[offset + 2] = systemIndex64.size;
            offset += 3;
        }
        return offset;
    }

    @Override
    public final int[] GetSupportTypes() {
        return this.typeIds;
    }

    @Override
    public final int SetupObject64(Object object, int type, long[] data, int offset, int count) {
        SystemIndex64[] indexes = (SystemIndex64[])object;
        if (indexes == null) {
            return -1;
        }
        if (type != 11) {
            return -1;
        }
        // The buffer must have room for count entries even if the array holds fewer.
        if (data.length < offset + count * 3) {
            return -1;
        }
        int limit = Math.min(indexes.length, count);
        for (int index = 0; index < limit; ++index) {
            SystemIndex64 systemIndex64 = indexes[index];
            // Null slots get a new SystemIndex64, unlike ExportData64, which stops at the first
            // null.
            if (systemIndex64 == null) {
                systemIndex64 = new SystemIndex64();
                indexes[index] = systemIndex64;
            }
            // Narrowing to int keeps only the low 32 bits of the type slot.
            systemIndex64.type = (int)data[offset];
            systemIndex64.offset = data[offset + 1];
            systemIndex64.size = data[offset + 2];
            offset += 3;
        }
        return offset;
    }
}
