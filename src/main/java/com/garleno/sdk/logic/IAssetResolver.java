package com.garleno.sdk.logic;

/**
 * Resolves an ad's assets.
 */
public interface IAssetResolver {
}
