/*
 * Keeps an azimuth watermark value in step with the device's orientation while the owner is
 * resumed and the current watermark's azimuth item is shown. Lifecycle callbacks and every change
 * to currentInfoData call startListening. It registers the rotation vector sensor, or else both
 * the accelerometer and the magnetometer, while stopListening unregisters and cancels the timeout.
 * onSensorChanged builds a rotation matrix, re-arms a timeout that clears the value, throttles
 * updates and passes the computed degrees to updateAzimuth. updateAzimuth formats the value, skips
 * unchanged text, writes it to the item and alphaData, then calls the callback or publishInfo.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import kotlin.math.min

/**
 * 方位水印绑定器，监听传感器变化并将朝向写入 [WatermarkInfoViewModel]。
 * 可通过 [onAzimuthChanged] 自定义更新行为，例如只更新 UI 并跳过默认发布。
 */
class WatermarkAzimuthBinding(
    context: Context,
    private val owner: LifecycleOwner,
    private val model: WatermarkInfoViewModel,
    private val isFrontCamera: () -> Boolean = { false },
    /**
     * 方位变化回调；为空时通过 [WatermarkInfoViewModel.publishInfo] 发布更新。
     */
    private val onAzimuthChanged: ((WatermarkItemInfo, BaseWatermarkInfo) -> Unit)? = null
) : DefaultLifecycleObserver, SensorEventListener {

    private val sensorManager = context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private val rotationVectorSensor: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
    private val accelerometerSensor: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private val magneticSensor: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    private val handler = Handler(Looper.getMainLooper())
    private var listening = false
    // startTimestamp is in nanoseconds and marks the start of the current listening session;
    // lastUpdateTime is in milliseconds and drives the throttle.
    private var startTimestamp = 0L
    private var lastUpdateTime = 0L
    // Zero means there is no usable reading from that sensor yet, and both must be non-zero before
    // they are combined.
    private var accelerometerTimestamp = 0L
    private var magneticTimestamp = 0L
    private val accelerometerValues = FloatArray(3)
    private val magneticValues = FloatArray(3)
    private val rotationMatrix = FloatArray(9)

    // 超时未收到有效数据时清空方位
    private val timeoutTask = Runnable { updateAzimuth(null) }

    init {
        owner.lifecycle.addObserver(this)
        // Re-checks the listening state whenever the watermark info changes, so hiding the azimuth
        // item stops the sensors.
        model.currentInfoData.observe(owner) {
            startListening()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        startListening()
    }

    override fun onPause(owner: LifecycleOwner) {
        stopListening()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        stopListening()
        owner.lifecycle.removeObserver(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (!listening) {
            return
        }
        // Drops events stamped before this session began, so stale readings from an earlier
        // session are never used.
        if (event.timestamp < startTimestamp) {
            return
        }
        val info = model.currentInfoData.value ?: return
        info.azimuth?.takeIf { it.isShow } ?: return
        // Bad readings clear the azimuth. Resetting a fused sensor's timestamp forces a fresh
        // reading from it before the next combination.
        if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE ||
            event.values.any { value -> value.isInfinite() || value.isNaN() }
        ) {
            if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticTimestamp = 0L
            }
            if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                accelerometerTimestamp = 0L
            }
            updateAzimuth(null)
            return
        }
        when (event.sensor.type) {
            Sensor.TYPE_ROTATION_VECTOR -> {
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
            }

            Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD -> {
                if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                    event.values.copyInto(accelerometerValues, endIndex = 3)
                    accelerometerTimestamp = event.timestamp
                } else {
                    event.values.copyInto(magneticValues, endIndex = 3)
                    magneticTimestamp = event.timestamp
                }
                if (accelerometerTimestamp == 0L || magneticTimestamp == 0L) {
                    return
                }
                // Example: accelerometer at 5.0 s, magnetometer at 2.5 s and the event at 5.0 s
                // give a 2.5 s gap, which is over 2 s, so the pair is skipped until the older
                // sensor reports again.
                if (event.timestamp - min(accelerometerTimestamp, magneticTimestamp) > COMBINED_SENSOR_MAX_DELAY_NS) {
                    return
                }
                // getRotationMatrix returns false when it cannot derive a matrix from the two
                // vectors, and the shown value is cleared in that case.
                if (!SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticValues)) {
                    updateAzimuth(null)
                    return
                }
            }

            else -> {
                return
            }
        }
        // Re-armed before the throttle check, so readings dropped by the throttle still keep the
        // value alive; if no valid reading arrives for 3 s, the value is cleared.
        handler.removeCallbacks(timeoutTask)
        handler.postDelayed(timeoutTask, SENSOR_TIMEOUT)
        val now = SystemClock.elapsedRealtime()
        // Example: after an update at 1000 ms, an event at 1200 ms is skipped and one at 1250 ms
        // is used.
        if (now - lastUpdateTime < UPDATE_THROTTLE_MS) {
            return
        }
        lastUpdateTime = now
        updateAzimuth(CompassUtils.computeAzimuth(rotationMatrix, isFrontCamera()))
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        if (!listening) {
            return
        }
        if (accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            // Any sensor other than the accelerometer, including the rotation vector or a null
            // sensor, resets the magnetometer timestamp.
            if (sensor?.type == Sensor.TYPE_ACCELEROMETER) {
                accelerometerTimestamp = 0L
            } else {
                magneticTimestamp = 0L
            }
            updateAzimuth(null)
        }
    }

    private fun startListening() {
        // A missing or hidden azimuth item, or an owner that is not resumed, turns listening off
        // instead.
        val info = model.currentInfoData.value ?: return stopListening()
        val item = info.azimuth ?: return stopListening()
        if (!item.isShow || !owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return stopListening()
        }
        // An active session is kept as it is, without re-registering or resetting timestamps.
        if (listening) {
            return
        }
        listening = true
        startTimestamp = SystemClock.elapsedRealtimeNanos()
        lastUpdateTime = 0L
        accelerometerTimestamp = 0L
        magneticTimestamp = 0L
        // 优先使用旋转矢量传感器，不可用时退回加速度计与磁力计组合
        val primaryRegistered = rotationVectorSensor?.let { sensor ->
            sensorManager?.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
        } ?: false
        if (!primaryRegistered) {
            val accelerometerRegistered = accelerometerSensor?.let { sensor ->
                sensorManager?.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
            } ?: false
            val magneticRegistered = magneticSensor?.let { sensor ->
                sensorManager?.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
            } ?: false
            // The fallback needs both sensors, so a partial registration is undone and listening
            // stays off.
            if (!accelerometerRegistered || !magneticRegistered) {
                sensorManager?.unregisterListener(this)
                listening = false
            }
        }
        // Shows the no-reading value until the first computed azimuth, and also when registration
        // failed.
        updateAzimuth(null)
    }

    private fun stopListening() {
        // Unregisters only during an active session; the timeout is cancelled either way.
        if (listening) {
            sensorManager?.unregisterListener(this)
        }
        listening = false
        handler.removeCallbacks(timeoutTask)
    }

    private fun updateAzimuth(degrees: Int?) {
        val info = model.currentInfoData.value ?: return
        val item = info.azimuth?.takeIf { it.isShow } ?: return
        val formatted = CompassUtils.formatAzimuth(degrees)
        // Unchanged text ends here, so repeated identical readings are not republished.
        if (item.value == formatted) {
            return
        }
        item.value = formatted
        model.alphaData.value = info.key to formatted
        // A supplied callback replaces publishInfo; publishInfo runs only when onAzimuthChanged is
        // null.
        onAzimuthChanged?.invoke(item, info) ?: model.publishInfo(info)
    }

    companion object {
        /**
         * The timeout and throttle are in milliseconds; the maximum gap between fused readings is
         * in nanoseconds, which is 2 s.
         */
        private const val SENSOR_TIMEOUT = 3_000L
        private const val UPDATE_THROTTLE_MS = 250L
        private const val COMBINED_SENSOR_MAX_DELAY_NS = 2_000_000_000L
    }
}
