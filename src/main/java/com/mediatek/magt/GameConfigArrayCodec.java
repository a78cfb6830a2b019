/*
 * Converts an array of GameConfig objects to and from a flat int buffer for type id 7, with each
 * config taking two slots, mode then value. Alloc creates an array of empty slots, SetupObject
 * fills it in place from the buffer, and ExportData writes it back. Both return the offset just
 * past the last pair handled, or -1 when the input is rejected, so several calls can walk one
 * shared buffer.
 */
package com.mediatek.magt;

public final class GameConfigArrayCodec extends DataCodec {
    /**
     * GetSupportTypes hands out this same array object, so a caller that changes it changes what
     * this codec reports.
     */
    public final int[] typeIds = new int[]{7};

    public GameConfigArrayCodec() {
    }

    @Override
    public final Object Alloc(int type, int count) {
        // The slots start null; SetupObject creates a GameConfig for each one it reaches.
        return new GameConfig[count];
    }

    /**
     * Writes elements until the first null, the array end or count elements and returns the next
     * free offset. For example, offset 4 with two configs returns 8. Returns -1 on a null object,
     * another type or too short a buffer.
     */
    @Override
    public final int ExportData(Object object, int type, int[] data, int offset, int count) {
        GameConfig[] gameConfigs = (GameConfig[])object;
        if (gameConfigs == null) {
            return -1;
        }
        if (type != 7) {
            return -1;
        }
        if (data.length < offset + count * 2) {
            return -1;
        }
        int limit = Math.min(gameConfigs.length, count);
        for (int index = 0; index < limit; ++index) {
            GameConfig gameConfig = gameConfigs[index];
            if (gameConfig == null) {
                break;
            }
            data[offset] = gameConfig.mode;
            data[offset + 1] = gameConfig.value;
            offset += 2;
        }
        return offset;
    }

    @Override
    public final int[] GetSupportTypes() {
        return this.typeIds;
    }

    @Override
    public final int SetupObject(Object object, int type, int[] data, int offset, int count) {
        GameConfig[] gameConfigs = (GameConfig[])object;
        if (gameConfigs == null) {
            return -1;
        }
        if (type != 7) {
            return -1;
        }
        // The size check uses count, not the array length, so the buffer must hold count pairs
        // even when the array is shorter.
        if (data.length < offset + count * 2) {
            return -1;
        }
        int limit = Math.min(gameConfigs.length, count);
        for (int index = 0; index < limit; ++index) {
            GameConfig gameConfig = gameConfigs[index];
            // A null slot gets a new GameConfig instead of ending the loop as in ExportData. For
            // example, count 3 on a fresh array of 3 fills all three and moves offset on by 6.
            if (gameConfig == null) {
                gameConfig = new GameConfig();
                gameConfigs[index] = gameConfig;
            }
            gameConfig.mode = data[offset];
            gameConfig.value = data[offset + 1];
            offset += 2;
        }
        return offset;
    }
}
