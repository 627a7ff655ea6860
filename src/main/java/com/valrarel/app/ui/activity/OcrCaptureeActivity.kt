/*
 * Previews the camera on a surface while the screen is resumed. A capture tap takes the next
 * preview frame, runs the text recognizer on it and lists each detected text block, and tapping a
 * listed text returns it and finishes. The camera is opened in onResume and released in onPause.
 * The preview starts in surfaceCreated, which runs from the surface callback or directly from
 * onResume when the surface already exists, so whichever comes second starts it. The recognizer
 * lives from onCreate to onDestroy.
 */
package com.valrarel.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.ImageFormat
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.text.TextRecognizer
import com.valrarel.app.R
import java.nio.ByteBuffer

/**
 * Reads text from the camera with TextRecognizer (extras UseFlash and AutoFocus) and returns the
 * text the user picks as the "String" extra, with CommonStatusCodes.SUCCESS.
 */
class OcrCaptureeActivity : Activity(), SurfaceHolder.Callback {

    private var camera: Camera? = null
    private lateinit var recognizer: TextRecognizer
    private val texts = ArrayList<String>()
    private lateinit var textsAdapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ocr_capture)
        recognizer = TextRecognizer.Builder(this).build()
        findViewById<SurfaceView>(R.id.preview).holder.addCallback(this)
        textsAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, texts)
        val list = findViewById<ListView>(R.id.textList)
        list.adapter = textsAdapter
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(CommonStatusCodes.SUCCESS, Intent().putExtra("String", texts[position]))
            finish()
        }
        findViewById<View>(R.id.btnCapture).setOnClickListener {
            // One-shot, so each tap reads a single frame; with the camera closed, a tap does
            // nothing.
            camera?.setOneShotPreviewCallback { data, cam -> read(data, cam.parameters.previewSize) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Opens the first back-facing camera; without one it is null and the screen stays without
        // preview.
        val camera = Camera.open() ?: return
        val parameters = camera.parameters
        // Turns the torch on only when it is asked for and supported; a null mode list counts as
        // unsupported.
        if (intent.getBooleanExtra("UseFlash", false) && parameters.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_TORCH) == true)
            parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
        if (intent.getBooleanExtra("AutoFocus", false) && parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true)
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        // The parameters object is a copy and takes effect only when set back.
        camera.parameters = parameters
        this.camera = camera
        val holder = findViewById<SurfaceView>(R.id.preview).holder
        // A surface that outlived the pause gets no new surfaceCreated call, so the preview is
        // started here.
        if (holder.surface?.isValid == true) surfaceCreated(holder)
    }

    override fun onPause() {
        super.onPause()
        // Releasing frees the camera for other apps, and onResume opens it again.
        camera?.release()
        camera = null
    }

    override fun onDestroy() {
        super.onDestroy()
        recognizer.release()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        camera?.setPreviewDisplay(holder)
        camera?.startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.stopPreview()
    }

    /** The text blocks of one NV21 preview frame, listed for the user to pick. */
    fun read(data: ByteArray, size: Camera.Size) {
        // When the recognizer isn't operational, a toast is shown and the frame is dropped.
        if (!recognizer.isOperational) {
            Toast.makeText(this, "قارئ النصوص غير متاح", Toast.LENGTH_LONG).show()
            return
        }
        // Preview frames come as NV21 by default, so the raw bytes are wrapped with that format
        // and the preview size.
        val frame = Frame.Builder().setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21).build()
        val blocks = recognizer.detect(frame)
        // Each capture replaces the previous list rather than adding to it.
        texts.clear()
        for (i in 0 until blocks.size()) texts.add(blocks.valueAt(i).value)
        textsAdapter.notifyDataSetChanged()
    }
}
