package com.nortafen.m2m.internal.network;

/**
 * A task that requests a full URL of its own, outside the API host: its buildRequest sets the URL.
 */
public abstract class GetNetworkTask extends OkNetworkTask {
}
