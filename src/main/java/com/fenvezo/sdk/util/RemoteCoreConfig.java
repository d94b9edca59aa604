package com.fenvezo.sdk.util;

/**
 * Limits shared by the banner views: the size of their ad queues and the current retry delay.
 */
public class RemoteCoreConfig {
    public static int adQueueCapacity = 10;
    public static int retryIntervalMs = 1000;
}
