/* Stand-in for Google Play Services (not the real library): a data item read as a DataMap. */
package com.google.android.gms.wearable;

public class DataMapItem {
    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(DataMap.fromByteArray(item.getData()));
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
