/*
 * Dispatches native data-exchange callbacks to one codec per data type, for types 1 through 11. A
 * type n is handled by exchangers[n - 1]. The static block loads the native library once,
 * pre-allocates one shared object per type and registers this instance for native callbacks.
 */
package com.mediatek.magt;

import androidx.annotation.Keep;

import com.mediatek.magt.impl.NativeLibImpl;

@Keep
final class MAGTDataExchange implements IDataExchange {
    /**
     * The order must line up with exchangers: the static block pairs SupportTypes[i] with
     * exchangers[i], so reordering either list would mismatch the types.
     */
    public static final int[] SupportTypes = new int[] { 1,  2,  3,
                                                         4,  5,  6,
                                                         7,  8,  9,
                                                         10, 11 };

    private static final Object[] sharedDataList = new Object[SupportTypes.length];

    /**
     * Static initialisers run in text order, so Instance and its exchangers already exist by the
     * time the static block below uses them.
     */
    public static final MAGTDataExchange Instance = new MAGTDataExchange();

    public static final String TAG = "MAGTServiceDataExchange";

    private final IDataExchange[] exchangers = new IDataExchange[] {
            new SystemIndexCodec(),
            new GameConfigCodec(),
            new ThreadLoadCodec(),
            new PerfReportCodec(),
            new ExtraCodec(),
            new SystemIndexArrayCodec(),
            new GameConfigArrayCodec(),
            new ThreadLoadArrayCodec(),
            new PerfReportArrayCodec(),
            new SystemIndex64Codec(),
            new SystemIndex64ArrayCodec()
    };

    public MAGTDataExchange() {}

    @Override
    public int[] GetSupportTypes() {
        return SupportTypes;
    }

    @Override
    public Object Alloc(int WorkingIndexType, int SizeInBytes) {
        // Valid types are 1 to 11. For example, type 3 selects exchangers[2], the ThreadLoadCodec,
        // while 0 or 12 returns null.
        if ((WorkingIndexType <= 0) || (WorkingIndexType >= 12)) {
            return null;
        }

        IDataExchange exchanger = this.exchangers[(WorkingIndexType - 1)];
        if (exchanger == null) {
            return null;
        }

        return exchanger.Alloc(WorkingIndexType, SizeInBytes);
    }

    @Override
    public int ExportData(Object objData, int WorkingIndexType, int[] buf, int bufSizeInBytes, int optionalData) {
        // The same 1 to 11 range check applies here and in the setup and 64-bit methods, all of
        // which return -1 when it fails.
        if ((WorkingIndexType <= 0) || (WorkingIndexType >= 12)) {
            return -1;
        }

        IDataExchange exchanger = this.exchangers[(WorkingIndexType - 1)];
        if (exchanger == null) {
            return -1;
        }

        return exchanger.ExportData(objData, WorkingIndexType, buf, bufSizeInBytes, optionalData);
    }

    @Override
    public int SetupObject(Object objData, int WorkingIndexType, int[] buf, int bufSizeInBytes, int optionalData) {
        if ((WorkingIndexType <= 0) || (WorkingIndexType >= 12)) {
            return -1;
        }

        IDataExchange exchanger = this.exchangers[(WorkingIndexType - 1)];
        if (exchanger == null) {
            return -1;
        }

        return exchanger.SetupObject(objData, WorkingIndexType, buf, bufSizeInBytes, optionalData);
    }

    @Override
    public int ExportData64(Object objData, int WorkingIndexType, long[] buf, int bufSizeInBytes, int optionalData) {
        if ((WorkingIndexType <= 0) || (WorkingIndexType >= 12)) {
            return -1;
        }

        IDataExchange exchanger = this.exchangers[(WorkingIndexType - 1)];
        if (exchanger == null) {
            return -1;
        }

        return exchanger.ExportData64(objData, WorkingIndexType, buf, bufSizeInBytes, optionalData);
    }

    @Override
    public int SetupObject64(Object objData, int WorkingIndexType, long[] buf, int bufSizeInBytes, int optionalData) {
        if ((WorkingIndexType <= 0) || (WorkingIndexType >= 12)) {
            return -1;
        }

        IDataExchange exchanger = this.exchangers[(WorkingIndexType - 1)];
        if (exchanger == null) {
            return -1;
        }

        return exchanger.SetupObject64(objData, WorkingIndexType, buf, bufSizeInBytes, optionalData);
    }

    static {
        //noinspection SynchronizationOnStaticField
        synchronized (NativeLibHolder.lock) {
            if (NativeLibHolder.instance == null) {
                System.loadLibrary("magtsdk");
                NativeLibHolder.instance = new NativeLibImpl();
            }
        }

        try {
            for (int i = 0; i < SupportTypes.length; i++) {
                // Each type gets a pre-allocated object sized 100 bytes. If any Alloc throws, the
                // loop stops and the remaining slots stay null.
                sharedDataList[i] = Instance.exchangers[i].Alloc(SupportTypes[i], 100);
                NativeLibImpl nativeLib = NativeLibHolder.instance;
                if (nativeLib != null) {
                    nativeLib.RegisterDataExchangeCallbacks(SupportTypes, Instance);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
