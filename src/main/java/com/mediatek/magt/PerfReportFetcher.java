/*
 * Holds the buffers that PerfReportTask fills from a PerfBackend, plus a cache of index samples
 * that callers read back. The task writes report, result and indexes, fills the three bucket
 * arrays with their counts, and passes each array to storeSamples. storeSamples copies the samples
 * into listsByKey under three kinds of key. getCachedIndices64 and getCachedIndices read a list
 * out under the same lock as storeSamples, while getCachedReport copies the latest report and
 * indexes directly. The timer runs on a non-daemon thread named MAGTReportFetch.
 */
package com.mediatek.magt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public final class PerfReportFetcher {
    public final PerfBackend backend;
    /**
     * Sample buffers for buckets 1000, 1100 and 100, sized 100, 20 and 20 to match the capacities
     * PerfReportTask passes to fetchSystemIndices.
     */
    public SystemIndex64[] buckets1000;
    public SystemIndex64[] buckets1100;
    public SystemIndex64[] buckets100;
    /**
     * Entry counts returned by fetchSystemIndices for each buffer; storeSamples reads only that
     * many entries, and a count of zero or less stores nothing.
     */
    public int count1000;
    public int count100;
    public int count1100;
    /**
     * Cache keyed by Integer bucket, sample type or hundred-group (type / 100 * 100), each key
     * holding an ArrayList of SystemIndex64 copies; guarded by synchronizing on the map itself.
     */
    public final HashMap listsByKey;
    public final SystemIndex[] indexes;
    public final PerfReport report;
    /**
     * Status returned by the last fetchPerfReport, 0 before the first fetch; getCachedReport hands
     * it back.
     */
    public int result;
    public boolean ready;
    public final Timer timer;
    public final PerfReportTask task;

    public PerfReportFetcher(PerfBackend backend) {
        timer = new Timer("MAGTReportFetch", false);
        report = new PerfReport();
        result = 0;
        indexes = new SystemIndex[]{
                new SystemIndex(), new SystemIndex(),
                new SystemIndex(), new SystemIndex(), new SystemIndex()
        };
        buckets1100 = null;
        buckets1000 = null;
        buckets100 = null;
        count1000 = 0;
        count100 = 0;
        count1100 = 0;
        ready = false;
        listsByKey = new HashMap();
        task = new PerfReportTask(this);
        this.backend = backend;
        // Every slot is pre-filled, so each buffer holds objects before the first fetch and
        // storeSamples can read their fields directly.
        buckets1000 = new SystemIndex64[100];
        buckets1100 = new SystemIndex64[20];
        buckets100 = new SystemIndex64[20];
        int i = 0;
        while (i < buckets1000.length) {
            buckets1000[i] = new SystemIndex64();
            i++;
        }
        int i2 = 0;
        while (i2 < buckets1100.length) {
            buckets1100[i2] = new SystemIndex64();
            i2++;
        }
        int i3 = 0;
        while (i3 < buckets100.length) {
            buckets100[i3] = new SystemIndex64();
            i3++;
        }
    }

    // Caches the samples under the given bucket, and each sample under its own type and under
    // its hundred-group. Mode 1 resets the whole cache, mode 3 replaces the bucket's list.
    public static void storeSamples(
            PerfReportFetcher perfReportFetcher, int bucket, SystemIndex64[] samples, int count, int mode) {
        synchronized (perfReportFetcher.listsByKey) {
        // Mode 1 empties the whole cache, including type and group lists filed under other
        // buckets, so any store made earlier in the same round would be lost.
        if (mode == 1) {
            perfReportFetcher.listsByKey.clear();
        }
        // The bucket list receives fresh copies in order; mode 3 clears it first and the other
        // modes append. A bucket of 0 or less skips this list.
        if (bucket > 0) {
            ArrayList list = (ArrayList) perfReportFetcher.listsByKey.get(bucket);
            if (list == null) {
                list = new ArrayList();
                perfReportFetcher.listsByKey.put(bucket, list);
            }
            if (mode == 3) {
                list.clear();
            }
            for (int i = 0; i < count; i++) {
                SystemIndex64 sample = samples[i];
                SystemIndex64 copy = new SystemIndex64();
                copy.type = sample.type;
                copy.offset = sample.offset;
                copy.size = sample.size;
                list.add(copy);
            }
        }
        // typeKey/typePosition and groupListKey/groupPosition track the list being written and its
        // next slot, so a run of samples with the same key fills consecutive slots.
        int typeKey = 0;
        int lastGroupKey = 0;
        int typePosition = 0;
        ArrayList groupList = null;
        int groupListKey = 0;
        int groupPosition = 0;
        for (int i = 0; i < count; i++) {
            SystemIndex64 sample = samples[i];
            // Samples with a type of 0 or less are cached neither by type nor by group.
            if (sample.type > 0) {
                ArrayList typeList = (ArrayList) perfReportFetcher.listsByKey.get(sample.type);
                if (typeList == null) {
                    typeList = new ArrayList();
                    perfReportFetcher.listsByKey.put(sample.type, typeList);
                    typeKey = sample.type;
                    typePosition = 0;
                } else if (typeKey != sample.type) {
                    switch (mode) {
                        case 0:
                            throw null;
                        case 1:
                        case 3:
                            typeList.clear();
                            typePosition = 0;
                            break;
                        case 2:
                            typePosition = typeList.size();
                            break;
                        default:
                            break;
                    }
                    typeKey = sample.type;
                }
                // Overwrites the slot in place when it exists, otherwise appends. Example in mode
                // 2 with list 101 already holding 3 entries: two type-101 samples start at
                // position 3 and grow the list to 5.
                if (typeList.size() <= typePosition) {
                    SystemIndex64 entry = new SystemIndex64();
                    entry.type = sample.type;
                    entry.offset = sample.offset;
                    entry.size = sample.size;
                    typeList.add(entry);
                } else {
                    SystemIndex64 entry = (SystemIndex64) typeList.get(typePosition);
                    entry.type = sample.type;
                    entry.offset = sample.offset;
                    entry.size = sample.size;
                }
                typePosition++;
                // Integer division groups types by hundreds, so 1105 gives 1100; a sample whose
                // group equals the bucket is skipped because the bucket list already holds it.
                int groupKey = sample.type / 100 * 100;
                if (groupKey != bucket) {
                    // The group list is looked up again only when the group differs from the
                    // previous sample's.
                    if (lastGroupKey != groupKey) {
                        groupList = (ArrayList) perfReportFetcher.listsByKey.get(groupKey);
                        lastGroupKey = groupKey;
                    }
                    if (groupList == null) {
                        groupList = new ArrayList();
                        perfReportFetcher.listsByKey.put(groupKey, groupList);
                        groupListKey = groupKey;
                        groupPosition = 0;
                    } else if (groupListKey != groupKey) {
                        // Works like the type lists, except that modes 1 and 3 only reset the
                        // position without clearing, so entries past the rewritten ones remain.
                        switch (mode) {
                            case 0:
                                throw null;
                            case 1:
                            case 3:
                                groupPosition = 0;
                                break;
                            case 2:
                                groupPosition = groupList.size();
                                break;
                            default:
                                break;
                        }
                        groupListKey = groupKey;
                    }
                    if (groupList.size() <= groupPosition) {
                        SystemIndex64 entry = new SystemIndex64();
                        entry.type = sample.type;
                        entry.offset = sample.offset;
                        entry.size = sample.size;
                        groupList.add(entry);
                    } else {
                        SystemIndex64 entry = (SystemIndex64) groupList.get(groupPosition);
                        entry.type = sample.type;
                        entry.offset = sample.offset;
                        entry.size = sample.size;
                    }
                    groupPosition++;
                }
            }
        }
        }
    }

    /**
     * Copies the cached list for bucket into the caller's array, stopping at the array's length;
     * every slot must already hold an object. Returns the number copied, or -2 when the key has no
     * list or an empty one.
     */
    public final int getCachedIndices64(int bucket, SystemIndex64[] systemIndex64Arr) {
        synchronized (listsByKey) {
        ArrayList<SystemIndex64> arrayList = (ArrayList<SystemIndex64>) listsByKey.get(bucket);
        if (arrayList == null || arrayList.isEmpty()) {
            return -2;
        }
        int arrayIndex = 0;
        for (SystemIndex64 systemIndex64 : arrayList) {
            if (arrayIndex >= systemIndex64Arr.length) {
                break;
            }
            systemIndex64Arr[arrayIndex].type = systemIndex64.type;
            systemIndex64Arr[arrayIndex].offset = systemIndex64.offset;
            systemIndex64Arr[arrayIndex].size = systemIndex64.size;
            arrayIndex++;
        }
        return arrayIndex;
        }
    }

    /**
     * Same as getCachedIndices64 but for 32-bit SystemIndex; the long offset and size are cast to
     * int, keeping only their low 32 bits.
     */
    public final int getCachedIndices(int bucket, SystemIndex[] systemIndexArr) {
        synchronized (listsByKey) {
        ArrayList<SystemIndex64> arrayList = (ArrayList<SystemIndex64>) listsByKey.get(bucket);
        if (arrayList == null || arrayList.isEmpty()) {
            return -2;
        }
        int arrayIndex = 0;
        for (SystemIndex64 systemIndex64 : arrayList) {
            if (arrayIndex >= systemIndexArr.length) {
                break;
            }
            SystemIndex target = systemIndexArr[arrayIndex];
            target.type = systemIndex64.type;
            target.offset = (int) systemIndex64.offset;
            target.size = (int) systemIndex64.size;
            arrayIndex++;
        }
        return arrayIndex;
        }
    }

    /**
     * Copies the last fetched report and the five index entries field by field into caller-owned
     * objects and returns result; it takes no lock.
     */
    public final int getCachedReport(
            PerfReport report,
            SystemIndex index1,
            SystemIndex index2,
            SystemIndex index3,
            SystemIndex index4,
            SystemIndex index5) {
        report.fps = this.report.fps;
        report.frameTime = this.report.frameTime;
        report.frameCount = this.report.frameCount;
        report.jankCount = this.report.jankCount;
        report.cpuLoad = this.report.cpuLoad;
        report.cpuFreq = this.report.cpuFreq;
        report.cpuTemperature = this.report.cpuTemperature;
        report.gpuLoad = this.report.gpuLoad;
        report.gpuFreq = this.report.gpuFreq;
        report.gpuTemperature = this.report.gpuTemperature;
        report.memoryUsage = this.report.memoryUsage;
        report.powerUsage = this.report.powerUsage;
        report.batteryTemperature = this.report.batteryTemperature;
        report.timestamp = this.report.timestamp;
        index1.type = indexes[0].type;

        index1.offset = indexes[0].offset;

        index1.size = indexes[0].size;
        index2.type = indexes[1].type;

        index2.offset = indexes[1].offset;

        index2.size = indexes[1].size;
        index3.type = indexes[2].type;

        index3.offset = indexes[2].offset;

        index3.size = indexes[2].size;
        index4.type = indexes[3].type;

        index4.offset = indexes[3].offset;

        index4.size = indexes[3].size;
        index5.type = indexes[4].type;

        index5.offset = indexes[4].offset;

        index5.size = indexes[4].size;
        return result;
    }
}
