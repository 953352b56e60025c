/*
 * Stand-in for the autoimageslider library's IndicatorAnimations (no registry serves it), written
 * from this app's callers: the one value it passes; SliderView's indicator does not animate.
 */
package com.smarteist.autoimageslider;

/**
 * The library's enum offers more indicator animations; only FILL is here.
 */
public enum IndicatorAnimations {
    FILL
}
