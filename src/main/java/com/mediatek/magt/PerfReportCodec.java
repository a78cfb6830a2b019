/*
 * Single-object counterpart of the PerfReport array codec, for type id 4. One PerfReport maps to
 * 14 ints, metric0 to metric13 in order. SetupObject fills an existing report from the buffer and
 * ExportData writes one out. Each returns offset plus 14, or -1 for a null object, another type, a
 * count above 1 or too short a buffer.
 */
package com.mediatek.magt;

public final class PerfReportCodec extends DataCodec {
    public final int[] typeIds = new int[]{4};

    public PerfReportCodec() {
    }

    @Override
    public final Object Alloc(int type, int count) {
        // type and count are ignored; the empty report that comes back is meant to be filled by
        // SetupObject.
        return new PerfReport();
    }

    @Override
    public final int ExportData(Object object, int type, int[] data, int offset, int count) {
        PerfReport perfReport = (PerfReport)object;
        if (perfReport == null) {
            return -1;
        }
        if (type != 4) {
            return -1;
        }
        if (count > 1) {
            return -1;
        }
        // Example: offset 10 with count 1 needs a buffer of at least 24 ints and returns 24.
        if (data.length < offset + count * 14) {
            return -1;
        }
        data[offset] = perfReport.metric0;
        data[offset + 1] = perfReport.metric1;
        data[offset + 2] = perfReport.metric2;
        data[offset + 3] = perfReport.metric3;
        data[offset + 4] = perfReport.metric4;
        data[offset + 5] = perfReport.metric5;
        data[offset + 6] = perfReport.metric6;
        data[offset + 7] = perfReport.metric7;
        data[offset + 8] = perfReport.metric8;
        data[offset + 9] = perfReport.metric9;
        data[offset + 10] = perfReport.metric10;
        data[offset + 11] = perfReport.metric11;
        data[offset + 12] = perfReport.metric12;
        data[offset + 13] = perfReport.metric13;
        return offset + 14;
    }

    @Override
    public final int[] GetSupportTypes() {
        return this.typeIds;
    }

    @Override
    public final int SetupObject(Object object, int type, int[] data, int offset, int count) {
        PerfReport perfReport = (PerfReport)object;
        if (perfReport == null) {
            return -1;
        }
        if (type != 4) {
            return -1;
        }
        if (count > 1) {
            return -1;
        }
        if (data.length < offset + count * 14) {
            return -1;
        }
        // This is the same slot order as ExportData, so exporting and then setting up restores
        // every field.
        perfReport.metric0 = data[offset];
        perfReport.metric1 = data[offset + 1];
        perfReport.metric2 = data[offset + 2];
        perfReport.metric3 = data[offset + 3];
        perfReport.metric4 = data[offset + 4];
        perfReport.metric5 = data[offset + 5];
        perfReport.metric6 = data[offset + 6];
        perfReport.metric7 = data[offset + 7];
        perfReport.metric8 = data[offset + 8];
        perfReport.metric9 = data[offset + 9];
        perfReport.metric10 = data[offset + 10];
        perfReport.metric11 = data[offset + 11];
        perfReport.metric12 = data[offset + 12];
        perfReport.metric13 = data[offset + 13];
        return offset + 14;
    }
}
