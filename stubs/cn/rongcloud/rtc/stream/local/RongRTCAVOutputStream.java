/* Stand-in for the RongCloud RTC SDK (not served by any registry here): a local stream. */
package cn.rongcloud.rtc.stream.local;

import cn.rongcloud.rtc.stream.ResourceState;

public class RongRTCAVOutputStream {
    private ResourceState resourceState = ResourceState.NORMAL;

    public ResourceState getResourceState() {
        return resourceState;
    }

    public void setResourceState(ResourceState resourceState) {
        this.resourceState = resourceState;
    }
}
