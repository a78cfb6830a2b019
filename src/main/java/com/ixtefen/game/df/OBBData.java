/*
 * Holds a static table of XAPKFile records, each pairing a main-file flag with a version string
 * and a size in bytes, for other code to read.
 */
package com.ixtefen.game.df;

public class OBBData {

    public static class XAPKFile {
        public final boolean mIsMain;
        public final String mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, String fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    public static final String AppType = "";
    /**
     * The table holds one record, flagged as main.
     */
    public static final XAPKFile[] xAPKS = new XAPKFile[] { new XAPKFile(true, "2358", 365452164L), };
}
