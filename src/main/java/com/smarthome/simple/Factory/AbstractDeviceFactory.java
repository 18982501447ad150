/*
 * Declares the contract for building a Device of a caller-chosen subclass.
 */
package com.smarthome.simple.Factory;

import com.smarthome.simple.Device.Device;

public abstract class AbstractDeviceFactory {
    public abstract <T extends Device> T createDevice(Class<T> clz);
}
