package com.belrevex.open.fastaccess.channel.callback;

import com.belrevex.open.fastaccess.channel.UserLoginResponse;

/**
 * Outcome of the access server's session check (validateSid).
 */
public interface ILoginResponse {

    void success(UserLoginResponse userLoginResponse);

    void fail(String msg);
}
