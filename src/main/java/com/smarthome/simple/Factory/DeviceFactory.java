/*
 * Builds the requested Device subclass reflectively through its no-argument constructor, returning
 * null whenever any exception stops creation.
 */
package com.smarthome.simple.Factory;

import com.smarthome.simple.Device.Device;

public class DeviceFactory extends AbstractDeviceFactory {
    @Override
    public <T extends Device> T createDevice(Class<T> clz) {
        Device device = null;
        try {
            device = (Device) Class.forName(clz.getName()).newInstance();
        } catch (Exception e) {

        }
        return (T) device;
    }
}
