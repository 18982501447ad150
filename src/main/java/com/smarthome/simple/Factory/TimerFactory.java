/*
 * Builds the requested Timer subclass reflectively through its no-argument constructor, returning
 * null if any exception occurs.
 */
package com.smarthome.simple.Factory;

import com.smarthome.simple.Timer.Timer;

public class TimerFactory extends AbstractTimerFactory {
    @Override
    public <T extends Timer> T createTimer(Class<T> clz) {
        Timer timer = null;
        try {
            timer = (Timer) Class.forName(clz.getName()).newInstance();
        } catch (Exception e) {
        }
        return (T) timer;
    }
}
