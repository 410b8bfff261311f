// Stand-in for com.fm.openinstall.model.AppData (OpenInstall SDK): the channel and data an install or wake-up came with.
package com.fm.openinstall.model;

/**
 * A channel code and the data passed with it.
 */
public class AppData {

    private final String channel;
    private final String data;

    public AppData(String channel, String data) {
        this.channel = channel;
        this.data = data;
    }

    public String getChannel() {
        return channel;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AppData{channel=" + channel + ", data=" + data + "}";
    }
}
