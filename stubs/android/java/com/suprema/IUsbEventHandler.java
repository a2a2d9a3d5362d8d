/*
 * Stand-in for the Suprema BioMini SDK's USB event handler (a device SDK that can't be had here):
 * only the kinds of device change that BioMiniFactory reports.
 */
package com.suprema;

public interface IUsbEventHandler {

    enum DeviceChangeEvent {
        DEVICE_ATTACHED,
        DEVICE_DETACHED
    }
}
