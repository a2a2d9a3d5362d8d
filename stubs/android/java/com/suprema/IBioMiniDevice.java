/*
 * Stand-in for the Suprema BioMini SDK's reader device (a device SDK that can't be had here):
 * capture of one finger (image and template) and the comparison of two templates. The stand-in
 * reader is BioMiniFactory's; a run's input places a finger on it with BioMiniFactory.placeFinger.
 */
package com.suprema;

public interface IBioMiniDevice {

    int captureSingle(CaptureOption option, CaptureResponder responder, boolean async);

    boolean verify(byte[] template1, byte[] template2);

    boolean isEqual(Object device);

    String popPerformanceLog();

    DeviceInfo getDeviceInfo();

    enum FrameRate {
        LOW, MID, HIGH, SHIGH
    }

    enum ErrorCode {
        OK(0),
        ERR_CAPTURE_TIMEOUT(-11),
        ERR_NOT_INITIALIZED(-3);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    class ExtractOption {
        public boolean captureTemplate;
    }

    class CaptureOption {
        public FrameRate frameRate = FrameRate.MID;
        /** Milliseconds to wait for a finger; 0 waits until one is placed. */
        public int captureTimeout = 10000;
        public boolean captureTemplate;
        public ExtractOption extractParam = new ExtractOption();
    }

    class TemplateData {
        public byte[] data;

        public TemplateData(byte[] data) {
            this.data = data;
        }
    }

    class FingerState {
        public boolean isFingerExist;

        public FingerState(boolean isFingerExist) {
            this.isFingerExist = isFingerExist;
        }
    }

    class DeviceInfo {
        public String deviceName;
        public String deviceSN;
        public String versionSDK;
    }
}
