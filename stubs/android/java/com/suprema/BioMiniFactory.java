/*
 * Stand-in for the Suprema BioMini SDK's device factory and its USB reader (a device SDK that
 * can't be had here). The factory reports one attached reader. A capture reads the finger that
 * the run's input has placed on the reader (placeFinger), waiting for one up to the option's
 * timeout, and answers with an image and a template of that finger; verify says whether two
 * templates come from the same finger.
 */
package com.suprema;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class BioMiniFactory {

    private static Reader current;

    private final Reader reader = new Reader();

    public BioMiniFactory(Context context) {
        synchronized (BioMiniFactory.class) {
            current = reader;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!reader.closed) {
                onDeviceChange(IUsbEventHandler.DeviceChangeEvent.DEVICE_ATTACHED, reader);
            }
        });
    }

    public abstract void onDeviceChange(IUsbEventHandler.DeviceChangeEvent event, Object dev);

    public IBioMiniDevice getDevice(int index) {
        if (index != 0 || reader.closed) {
            return null;
        }
        reader.opened = true;
        return reader;
    }

    public void close() {
        reader.closed = true;
        reader.fingers.offer("");
    }

    /** The run's input: puts a finger (named by whose finger it is) on the attached reader. */
    public static void placeFinger(String finger) {
        Reader reader;
        synchronized (BioMiniFactory.class) {
            reader = current;
        }
        if (reader == null) {
            throw new IllegalStateException("no reader attached");
        }
        reader.fingers.offer(finger);
    }

    /** Whether the latest reader has been taken by the app from its factory. */
    public static boolean isReaderOpen() {
        synchronized (BioMiniFactory.class) {
            return current != null && current.opened && !current.closed;
        }
    }

    private static final byte[] MAGIC = {'B', 'M', 'T', '1'};
    private static final int IDENTITY_LENGTH = MAGIC.length + 32;

    static class Reader implements IBioMiniDevice {
        final LinkedBlockingQueue<String> fingers = new LinkedBlockingQueue<>();
        volatile boolean opened, closed;
        private int captures;
        private String performanceLog = "";

        @Override
        public int captureSingle(CaptureOption option, CaptureResponder responder, boolean async) {
            if (closed) {
                return ErrorCode.ERR_NOT_INITIALIZED.value();
            }
            Runnable capture = () -> {
                long started = System.currentTimeMillis();
                String finger;
                try {
                    finger = option.captureTimeout == 0 ? fingers.take() : fingers.poll(option.captureTimeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    finger = null;
                }
                if (closed) {
                    return;
                }
                if (finger == null) {
                    responder.onCaptureError(this, ErrorCode.ERR_CAPTURE_TIMEOUT.value(), "Capture timeout");
                    return;
                }
                byte[] template = template(finger);
                boolean extract = option.captureTemplate || (option.extractParam != null && option.extractParam.captureTemplate);
                synchronized (this) {
                    performanceLog = "capture " + (System.currentTimeMillis() - started) + " ms";
                }
                responder.onCaptureEx(this, image(template), extract ? new TemplateData(template) : null, new FingerState(true));
            };
            if (async) {
                Thread thread = new Thread(capture, "BioMini capture");
                thread.setDaemon(true);
                thread.start();
            } else {
                capture.run();
            }
            return ErrorCode.OK.value();
        }

        /** The finger's identity, then a capture counter, as each scan of a finger differs. */
        private synchronized byte[] template(String finger) {
            try {
                byte[] identity = MessageDigest.getInstance("SHA-256").digest(finger.getBytes(StandardCharsets.UTF_8));
                return ByteBuffer.allocate(IDENTITY_LENGTH + 4).put(MAGIC).put(identity).putInt(++captures).array();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private static Bitmap image(byte[] template) {
            Bitmap bitmap = Bitmap.createBitmap(64, 80, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(template[4] & 0xff, template[5] & 0xff, template[6] & 0xff));
            return bitmap;
        }

        @Override
        public boolean verify(byte[] template1, byte[] template2) {
            return template1 != null && template2 != null
                    && template1.length >= IDENTITY_LENGTH && template2.length >= IDENTITY_LENGTH
                    && Arrays.equals(Arrays.copyOf(template1, IDENTITY_LENGTH), Arrays.copyOf(template2, IDENTITY_LENGTH));
        }

        @Override
        public boolean isEqual(Object device) {
            return device == this;
        }

        @Override
        public synchronized String popPerformanceLog() {
            String log = performanceLog;
            performanceLog = "";
            return log;
        }

        @Override
        public DeviceInfo getDeviceInfo() {
            DeviceInfo info = new DeviceInfo();
            info.deviceName = "BioMini (stand-in)";
            info.deviceSN = "STANDIN-0001";
            info.versionSDK = "stand-in";
            return info;
        }
    }
}
