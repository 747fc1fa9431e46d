package com.lordavia.core.model;

/**
 * Market and region of the distribution channel, as parsed by ChannelManager.
 */
public class ChannelInfo {
    /**
     * Both fields stay null until ChannelManager or a caller sets them.
     */
    private String region;
    private String market;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setMarket(String market) {
        this.market = market;
    }
}
