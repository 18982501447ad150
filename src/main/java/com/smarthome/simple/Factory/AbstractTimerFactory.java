/*
 * Declares the contract for building a Timer of a caller-chosen subclass.
 */
package com.smarthome.simple.Factory;

import com.smarthome.simple.Timer.Timer;

public abstract class AbstractTimerFactory {
    public abstract <T extends Timer> T createTimer(Class<T> clz);
}
