/*
 * Stand-in for the Suprema BioMini SDK's capture callback (a device SDK that can't be had here).
 * A capture answers through onCaptureEx with the image and template, or through onCaptureError.
 */
package com.suprema;

import android.graphics.Bitmap;

public abstract class CaptureResponder {

    public abstract boolean onCaptureEx(Object context, Bitmap capturedImage, IBioMiniDevice.TemplateData capturedTemplate, IBioMiniDevice.FingerState fingerState);

    public abstract void onCaptureError(Object context, int errorCode, String error);
}
