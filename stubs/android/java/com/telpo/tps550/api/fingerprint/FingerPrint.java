/*
 * Stand-in for Telpo's TPS550 fingerprint power switch (a device API that can't be had here):
 * it keeps whether the reader's power is on.
 */
package com.telpo.tps550.api.fingerprint;

public class FingerPrint {

    private static volatile boolean powered;

    /** 1 switches the reader's power on, 0 off. */
    public static void fingerPrintPower(int on) {
        powered = on == 1;
    }
}
