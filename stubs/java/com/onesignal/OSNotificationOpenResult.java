// Stand-in for the push service (not served here): it hands out a device id and delivers no notifications.
package com.onesignal;

public class OSNotificationOpenResult {
}
