/*
 * A messaging service that adds nothing to MyFirebaseMessagingService.
 */
package com.mirero.mrsg.gg.tx;

import com.belrevex.oversea.fpush.MyFirebaseMessagingService;

public class MyFirebaseServices extends MyFirebaseMessagingService {
}
