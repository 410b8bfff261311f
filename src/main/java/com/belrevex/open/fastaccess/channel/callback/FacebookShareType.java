package com.belrevex.open.fastaccess.channel.callback;

/**
 * What a Facebook share carries.
 */
public enum FacebookShareType {
    IMAGE, LINK, VIDEO
}
