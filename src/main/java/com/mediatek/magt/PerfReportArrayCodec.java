/*
 * Converts an array of PerfReport objects to and from a flat int buffer for type id 9. Each report
 * takes 14 consecutive ints in field order, metric0 to metric13. Alloc makes an array of null
 * slots, SetupObject fills it in place and creates a report for each null slot, and ExportData
 * writes the reports back. Both return the offset past the last report handled, or -1 when
 * rejected, so one buffer can be walked by successive calls.
 */
package com.mediatek.magt;

public final class PerfReportArrayCodec extends DataCodec {
    public final int[] typeIds = new int[]{9};

    public PerfReportArrayCodec() {
    }

    @Override
    public final Object Alloc(int type, int count) {
        return new PerfReport[count];
    }

    /**
     * Writes reports until the first null, the array end or count reports and returns the next
     * free offset. For example, three reports from offset 0 return 42.
     */
    @Override
    public final int ExportData(Object object, int type, int[] data, int offset, int count) {
        PerfReport[] perfReports = (PerfReport[])object;
        if (perfReports == null) {
            return -1;
        }
        if (type != 9) {
            return -1;
        }
        // Nothing is written unless count whole reports fit after offset, even when the array
        // holds fewer.
        if (data.length < offset + count * 14) {
            return -1;
        }
        // Example: an array of 2 with count 5 passes only with a buffer of at least 70 ints, then
        // writes 28 ints from offset 0 and returns 28.
        int limit = Math.min(perfReports.length, count);
        for (int index = 0; index < limit; ++index) {
            PerfReport perfReport = perfReports[index];
            if (perfReport == null) {
                break;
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
            offset += 14;
        }
        return offset;
    }

    @Override
    public final int[] GetSupportTypes() {
        return this.typeIds;
    }

    @Override
    public final int SetupObject(Object object, int type, int[] data, int offset, int count) {
        PerfReport[] perfReports = (PerfReport[])object;
        if (perfReports == null) {
            return -1;
        }
        if (type != 9) {
            return -1;
        }
        // Nothing is read unless count whole reports fit after offset.
        if (data.length < offset + count * 14) {
            return -1;
        }
        int limit = Math.min(perfReports.length, count);
        for (int index = 0; index < limit; ++index) {
            PerfReport perfReport = perfReports[index];
            // A null slot is filled with a new report rather than ending the loop as ExportData
            // does, so every slot below limit is non-null afterwards.
            if (perfReport == null) {
                perfReport = new PerfReport();
                perfReports[index] = perfReport;
            }
            // This slot order must match ExportData so that a round trip returns the same values.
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
            offset += 14;
        }
        return offset;
    }
}
