/*
 * Makes subclass activities ignore the system font-size setting. Before the context is attached,
 * it is swapped for one whose configuration pins font scale to 1.
 */
package com.braviro.photo.watermark_camera.base

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(disableFontScale(newBase))
    }

    private fun disableFontScale(context: Context): Context {
        val resources = context.resources
        val configuration = Configuration(resources.configuration)

        // If the scale is already 1, the original context is returned and no new one is created.
        if (configuration.fontScale == 1f) {
            return context
        }

        configuration.fontScale = 1f
        return context.createConfigurationContext(configuration)
    }
}
