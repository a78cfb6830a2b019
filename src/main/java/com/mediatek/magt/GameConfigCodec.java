/*
 * Single-object counterpart of the GameConfig array codec, for type id 2. One GameConfig maps to
 * two ints, mode then value. SetupObject fills an existing object from the buffer and ExportData
 * writes one out, each returning offset plus 2.
 */
package com.mediatek.magt;

public final class GameConfigCodec extends DataCodec {
    public final int[] typeIds = new int[]{2};

    public GameConfigCodec() {
    }

    @Override
    public final Object Alloc(int type, int count) {
        // type and count are ignored; the empty object that comes back is meant to be filled by
        // SetupObject.
        return new GameConfig();
    }

    @Override
    public final int ExportData(Object object, int type, int[] data, int offset, int count) {
        GameConfig gameConfig = (GameConfig)object;
        if (gameConfig == null) {
            return -1;
        }
        if (type != 2) {
            return -1;
        }
        if (count > 1) {
            return -1;
        }
        // Example: offset 6 with count 1 needs a buffer of at least 8 ints and returns 8.
        if (data.length < offset + count * 2) {
            return -1;
        }
        data[offset] = gameConfig.mode;
        data[offset + 1] = gameConfig.value;
        return offset + 2;
    }

    @Override
    public final int[] GetSupportTypes() {
        return this.typeIds;
    }

    @Override
    public final int SetupObject(Object object, int type, int[] data, int offset, int count) {
        GameConfig gameConfig = (GameConfig)object;
        if (gameConfig == null) {
            return -1;
        }
        if (type != 2) {
            return -1;
        }
        if (count > 1) {
            return -1;
        }
        if (data.length < offset + count * 2) {
            return -1;
        }
        gameConfig.mode = data[offset];
        gameConfig.value = data[offset + 1];
        return offset + 2;
    }
}
