/*
 * Single-object SystemIndex64 codec over a long buffer, with type, offset and size in three
 * consecutive slots. Export and setup accept type 10 only, although GetSupportTypes also lists 1.
 * Each returns offset plus 3, or -1 when rejected.
 */
package com.mediatek.magt;

public final class SystemIndex64Codec
extends SystemIndexCodec {
    public final int[] typeIds = new int[]{10, 1};

    public SystemIndex64Codec() {
    }

    @Override
    public final Object Alloc(int type, int count) {
        // type and count are ignored; SetupObject64 fills the returned object.
        return new SystemIndex64();
    }

    @Override
    public final int ExportData64(Object object, int type, long[] data, int offset, int count) {
        SystemIndex64 systemIndex64 = (SystemIndex64)object;
        if (systemIndex64 == null) {
            return -1;
        }
        if (type != 10) {
            return -1;
        }
        // The object is a single entry, so a count above 1 is rejected.
        if (count > 1) {
            return -1;
        }
        if (data.length < offset + count * 3) {
            return -1;
        }
        data[offset] = systemIndex64.type;
        data[offset + 1] = systemIndex64.offset;
        data[offset + 2] = systemIndex64.size;
        return offset + 3;
    }

    @Override
    public final int[] GetSupportTypes() {
        return this.typeIds;
    }

    @Override
    public final int SetupObject64(Object object, int type, long[] data, int offset, int count) {
        SystemIndex64 systemIndex64 = (SystemIndex64)object;
        if (systemIndex64 == null) {
            return -1;
        }
        if (type != 10) {
            return -1;
        }
        if (count > 1) {
            return -1;
        }
        if (data.length < offset + count * 3) {
            return -1;
        }
        // Casting the first slot to int keeps only its low 32 bits.
        systemIndex64.type = (int)data[offset];
        systemIndex64.offset = data[offset + 1];
        systemIndex64.size = data[offset + 2];
        return offset + 3;
    }
}
