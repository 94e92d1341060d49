package com.obtario.semusicgo;

/**
 * Push service entry point; all behaviour comes from GCMIntentServiceChannels.
 */
public class GCMIntentService extends GCMIntentServiceChannels {
}
