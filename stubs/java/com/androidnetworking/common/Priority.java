// Replacement for the android-networking library (not served here): multipart uploads handed on to OkHttp.
package com.androidnetworking.common;

public enum Priority { HIGH }
