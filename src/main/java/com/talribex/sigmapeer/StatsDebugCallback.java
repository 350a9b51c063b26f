package com.talribex.sigmapeer;

public interface StatsDebugCallback {
    /**
     * @param stats - thông số chương trình, mỗi dòng "key : value"
     */
    void onStats(String stats);
}
