package com.lormeDex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Collections;

import me.dm7.barcodescanner.core.CameraUtils;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Reads a customer's QR code (a coupon's or a reward's redeem code) with the camera and returns
 * its text to the screen that started it: result RETURN_FROM_SCANNER (1) with the extra "code".
 * A device without a camera, or one whose camera is denied or cannot be opened, returns
 * ZXING_CAMERA_NO_PERMISSION (3) at once; the back key returns RESULT_CANCELED.
 */
public class ScannerActivity extends Activity {

    private static final int PER_CAMERA = 1;

    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before building the scanner view, so a device without any camera answers 3 at
        // once.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            finishWithoutCamera();
            return;
        }
        scannerView = new ZXingScannerView(this);
        // Only QR codes are decoded, and other barcodes are ignored.
        scannerView.setFormats(Collections.singletonList(BarcodeFormat.QR_CODE));
        setContentView(scannerView);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The camera is not started here. If permission is granted, onResume starts it.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PER_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // scannerView is null only when onCreate finished early for lack of a camera.
        if (scannerView != null && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScanning();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (scannerView != null) {
            // Stopping on pause frees the camera for other apps while this screen is hidden.
            scannerView.stopCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PER_CAMERA) {
            return;
        }
        // An empty grantResults, as when the request is interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // onResume follows the permission dialog and starts the camera
            return;
        }
        finishWithoutCamera();
    }

    private void startScanning() {
        int cameraId = CameraUtils.getDefaultCameraId();
        // Opening the camera once checks that it exists and is free before the scanner tries it.
        Camera camera = cameraId < 0 ? null : CameraUtils.getCameraInstance(cameraId);
        if (camera == null) {
            // the camera is missing or held by another app
            finishWithoutCamera();
            return;
        }
        // startCamera opens the camera itself on its handler thread
        camera.release();
        scannerView.setResultHandler(new ZXingScannerView.ResultHandler() {
            @Override
            public void handleResult(Result result) {
                Intent data = new Intent();
                data.putExtra("code", result.getText());
                setResult(CustomerFragment.RETURN_FROM_SCANNER, data);
                finish();
            }
        });
        scannerView.startCamera(cameraId);
    }

    private void finishWithoutCamera() {
        setResult(CustomerFragment.ZXING_CAMERA_NO_PERMISSION);
        finish();
    }
}
