package com.weldatro.you.video.custom.picture.flares;

/**
 * An entry of the lens-flare list (FlareGroupProvider). Every entry there is a whole flare, a FlareGroup.
 */
public abstract class Flare {
}
