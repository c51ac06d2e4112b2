package com.torberex.gma.client.controllers;

/**
 * A requester that shows progress while its image is being fetched.
 */
public interface IProgressDrawableRequester extends IDrawableRequester {

    /** The image is being fetched. */
    void onLoading();
}
