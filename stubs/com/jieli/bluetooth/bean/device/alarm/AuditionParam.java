/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean.device.alarm;

/** Which bell the device plays for an audition. */
public class AuditionParam {
    private int type, dev, cluster;
    private String name;

    public void setType(int type) { this.type = type; }
    public void setDev(int dev) { this.dev = dev; }
    public void setCluster(int cluster) { this.cluster = cluster; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
