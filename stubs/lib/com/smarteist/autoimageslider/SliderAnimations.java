/*
 * Stand-in for the autoimageslider library's SliderAnimations (no registry serves it), written from
 * this app's callers: the one value it passes; SliderView switches pages without a transition.
 */
package com.smarteist.autoimageslider;

/**
 * The library's enum offers many page transformations; only this one is here.
 */
public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
