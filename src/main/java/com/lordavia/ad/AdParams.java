package com.lordavia.ad;

/**
 * Describes an ad to its listeners: where it is shown, its type and its name.
 */
public class AdParams {
    /**
     * All three fields start null, and a listener reads null for any field that was never set.
     */
    private String position;
    private String type;
    private String name;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }
}
