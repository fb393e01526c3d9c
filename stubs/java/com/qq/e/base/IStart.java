package com.qq.e.base;

/**
 * Stand-in for the starting-activity marker of the ad SDK (not served by any registry here): an
 * Activity that implements it is the game's starting Activity, on which CoreManager requests the
 * net channel init.
 */
public interface IStart {
}
