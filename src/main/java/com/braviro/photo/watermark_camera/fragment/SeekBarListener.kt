/*
 * Pauses the video while the user drags the bar and resumes on release only if the fragment's
 * autoPlay is set. It seeks only on user changes, so the fragment's own progress updates never
 * trigger seekTo.
 */
package com.braviro.photo.watermark_camera.fragment

import android.widget.SeekBar
import app.binding.ItemVideoBinding

class SeekBarListener(val binding: ItemVideoBinding, val fragment: VideoFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

        if (fromUser) {
            binding.video.seekTo(progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        binding.video.pause()
        fragment.updatePlayPauseAccessibility(false)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (fragment.autoPlay) {
            binding.video.start()
            fragment.updatePlayPauseAccessibility(true)
        }
    }
}
