/*
 * Plays one video from a path passed in the fragment arguments, with a cover image, a play
 * overlay, a play/pause button and a seek bar with time labels. onCreate reads the arguments.
 * onCreateView inflates the layout, wires the listeners through initListener, then sets the URI
 * and starts playback. Once the player is prepared it loops, the seek bar range becomes the
 * duration, and a main-looper handler polls the position. The shared autoPlay flag records whether
 * the user wants playback, and pause, resume, error and seek-bar release all read or set it.
 */
package com.braviro.photo.watermark_camera.fragment

import android.content.ContentResolver
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.binding.ItemVideoBinding
import app.resources.DrawableRes
import app.resources.StringRes
import com.bumptech.glide.Glide
import com.braviro.photo.watermark_camera.model.ImageInfo
import com.braviro.photo.watermark_camera.utils.AndroidUtils
import com.braviro.photo.watermark_camera.utils.ImageUriResolver
import com.braviro.photo.watermark_camera.utils.UmengRuntimeContext

public class VideoFragment : Fragment() {

    private companion object {
        const val ARG_VIDEO_PATH = "video_path"
        const val ARG_DARK_BACKGROUND = "dark_background"
    }

    /**
     * Last position written to the seek bar; the progress handler compares against it to keep the
     * bar from moving backwards.
     */
    private var lastPos: Int = 0
    /**
     * Read from the arguments; when true, the root and cover backgrounds are painted black.
     */
    private var darkBackground: Boolean = false

    private var mediaPlayer: MediaPlayer? = null

    private var videoPath: String = ""

    private lateinit var binding: ItemVideoBinding

    /**
     * Whether the user wants the video playing. onPause leaves it set, so onResume restarts
     * playback that was running before; the pause toggle and the error listener clear it, and
     * SeekBarListener reads it on release.
     */
    internal var autoPlay = true

    /**
     * Polling interval of the progress handler, in milliseconds.
     */
    private val delay: Long = 200

    private val progressHandler = ProgressHandler(Looper.getMainLooper())

    /**
     * Runs on the main looper, so it may touch views. Every message schedules the next one whether
     * or not the bar moved, so polling runs until onDestroyView or onDestroy clears the queue.
     */
    private inner class ProgressHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val position = binding.video.currentPosition

            // Only move the progress forward, except when the position has passed a third of the video
            var shouldUpdate = false
            // Position 0 never updates the bar. With a 9000 ms video the third is 3000: lastPos
            // 2000 and position 1800 is skipped, while lastPos 8900 and position 150 after looping
            // is shown because lastPos is past the third.
            if (position != 0 && (position >= binding.seekBar.max / 3 || lastPos >= binding.seekBar.max / 3 || (position >= lastPos))) {
                shouldUpdate = true
            }

            if (shouldUpdate) {
                binding.seekBar.progress = position
                updateCurrentTimeText(position)
                lastPos = position
                sendEmptyMessageDelayed(0, delay)
            } else {
                sendEmptyMessageDelayed(0, delay)
            }
        }
    }

    private fun initListener() {

        binding.video.setOnPreparedListener { player ->
            UmengRuntimeContext.getInstance().recordStage(UmengRuntimeContext.Area.VIDEO, UmengRuntimeContext.Stage.VIDEO_PREPARED, SystemClock.uptimeMillis())

            val screenParent: View = binding.rootFrame
            val videoWidth = player.videoWidth
            val videoHeight = player.videoHeight
            // Before the root frame is laid out its height is 0, so 70% of the screen height is
            // used as the limit instead.
            val maxHeight = screenParent.height.takeIf { it > 0 }
                ?: (AndroidUtils.getScreenHeight(requireContext()) * 0.7).toInt()

            binding.video.rotation = 0f
            binding.video.setAspectRatio(videoWidth, videoHeight, maxHeight)

            // Posted so the control bar width is read after the video view has been laid out at
            // its new aspect ratio.
            screenParent.post {
                binding.controlLayout.layoutParams.width = binding.video.width
                binding.controlLayout.translationY = 0f
            }

            mediaPlayer = player


            // 设置循环播放
            player.isLooping = true
            // The labels follow the requested state in autoPlay rather than asking the player.
            updatePlayPauseAccessibility(autoPlay)


            val totalTime: Int = player.duration
            println(totalTime)
            val prePosition = player.currentPosition
            binding.seekBar.max = totalTime
            // Total time rounds up, so a 500 ms clip shows 00:01 rather than 00:00.
            binding.tvTotalTime.text = formatMillisecondsToMinuteSecond(totalTime, true)
            // Starts the polling loop; each message schedules the next, and onDestroyView removes
            // them.
            progressHandler.sendEmptyMessage(0)
        }

        binding.video.setOnInfoListener { _, what, _ ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                // The cover hides only once the first frame renders, so it fills the view during
                // preparation; returning false leaves the event unhandled.
                binding.ivVideoCover.visibility = View.GONE
            }
            false
        }


        binding.video.setOnErrorListener { _, _, _ ->
            UmengRuntimeContext.getInstance().recordStage(UmengRuntimeContext.Area.VIDEO, UmengRuntimeContext.Stage.VIDEO_ERROR, SystemClock.uptimeMillis())
            // Clearing autoPlay keeps onResume and seek-bar release from restarting a video that
            // failed, and the cover and play overlay are shown again.
            autoPlay = false
            binding.ivVideoCover.visibility = View.VISIBLE
            binding.ivPlay.visibility = View.VISIBLE
            binding.ivPlayPause.setBackgroundResource(DrawableRes.icon_play)
            updatePlayPauseAccessibility(false)
            true // 返回 true 表示你已经处理了错误
        }


        binding.seekBar.setOnSeekBarChangeListener(
            SeekBarListener(
                binding,
                this
            )
        )
        // 设置按钮点击事件
        binding.ivPlay.setOnClickListener {
            // A tap on the overlay always starts playback, unlike the toggle used by the button
            // and the video itself.
            binding.video.start()
            autoPlay = true
            binding.ivPlayPause.setBackgroundResource(DrawableRes.icon_pause)
            updatePlayPauseAccessibility(true)
            binding.ivPlay.visibility = View.GONE
        }

        binding.playPauseTouchTarget.setOnClickListener {
            updateVideoState()
        }

        binding.video.setOnClickListener {
            updateVideoState()
        }

    }

    private fun updateCurrentTimeText(position: Int) {
        binding.tvCurrentTime.text = formatMillisecondsToMinuteSecond(position)
    }

    internal fun updatePlayPauseAccessibility(isPlaying: Boolean) {
        // The label names the action a tap performs: pause while playing, play while stopped.
        val label = getString(if (isPlaying) StringRes.video_pause else StringRes.video_play)
        binding.playPauseTouchTarget.contentDescription = label
        binding.video.contentDescription = label
    }

    /**
     * Decides from the player's actual state, not autoPlay, and updates the icon, labels, overlay
     * and autoPlay together.
     */
    private fun updateVideoState() {
        if (binding.video.isPlaying) {
            binding.video.pause()
            autoPlay = false
            binding.ivPlayPause.setBackgroundResource(DrawableRes.icon_play)
            updatePlayPauseAccessibility(false)
            binding.ivPlay.visibility = View.VISIBLE
        } else {
            binding.video.start()
            autoPlay = true
            binding.ivPlayPause.setBackgroundResource(DrawableRes.icon_pause)
            updatePlayPauseAccessibility(true)
            binding.ivPlay.visibility = View.GONE
        }
    }

    /**
     * Negative input clamps to 0. With roundUp, 999 is added before truncating to whole seconds:
     * 61500 gives 01:02 instead of 01:01, while an exact 61000 becomes 61999 and stays 01:01.
     */
    fun formatMillisecondsToMinuteSecond(milliseconds: Int, roundUp: Boolean = false): String {
        var time = milliseconds
        if (time < 0) {
            time = 0
        }

        if (roundUp) {
            time += 999
        }

        // 计算分钟和秒
        val minutes = time / 1000 / 60
        val seconds = time / 1000 % 60
        // 格式化为双位数字符串
        val minuteStr: String = String.format("%02d", minutes)
        val secondStr: String = String.format("%02d", seconds)
        return "$minuteStr:$secondStr"

    }

    /**
     * Packs the path and background flag into the new fragment's arguments, which its onCreate
     * reads back; the fragment this is called on is left unchanged.
     */
    fun newInstance(imageInfo: ImageInfo, darkBackground: Boolean = false): VideoFragment {
        val fragment = VideoFragment()
        val args = Bundle()
        args.putString(ARG_VIDEO_PATH, imageInfo.path)
        args.putBoolean(ARG_DARK_BACKGROUND, darkBackground)
        fragment.arguments = args
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing path becomes empty, which makes onCreateView skip loading.
            videoPath = it.getString(ARG_VIDEO_PATH, "")
            darkBackground = it.getBoolean(ARG_DARK_BACKGROUND, false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // binding is lateinit and set only here, so the listeners and lifecycle methods that use
        // it depend on the view having been created.
        this.binding = ItemVideoBinding.inflate(inflater, container, false)
        if (darkBackground) {
            val darkColor = Color.BLACK
            binding.root.setBackgroundColor(darkColor)
            binding.ivVideoCover.setBackgroundColor(darkColor)
        }
        // Listeners are attached before the URI is set, so the prepared and error callbacks are in
        // place when the player reports.
        initListener()

        val videoPath = this.videoPath
        val fileUri = ImageUriResolver.resolveUri(requireContext(), videoPath)
        // Nothing is loaded when the path is empty or does not resolve to a URI, and the view then
        // stays without cover or playback.
        if (!TextUtils.isEmpty(videoPath) && fileUri != null) {
            // 打开视频文件
            UmengRuntimeContext.getInstance().recordStage(
                UmengRuntimeContext.Area.VIDEO,
                if (fileUri.scheme == ContentResolver.SCHEME_CONTENT) {
                    UmengRuntimeContext.Stage.VIDEO_OPEN_CONTENT
                } else {
                    UmengRuntimeContext.Stage.VIDEO_OPEN_FILE
                },
                SystemClock.uptimeMillis()
            )
            binding.ivVideoCover.visibility = View.VISIBLE

            // The cover is loaded by Glide from the same URI and stays visible until rendering
            // starts.
            Glide.with(this).load(fileUri).into(binding.ivVideoCover)

            binding.video.setVideoURI(fileUri);
            binding.ivPlayPause.setBackgroundResource(DrawableRes.icon_pause)
            // Start is requested right away; the seek bar range and polling wait for the prepared
            // listener.
            binding.video.start()
            updatePlayPauseAccessibility(true)
        }

        return binding.root
    }

    override fun onDestroyView() {
        // Stops polling before the views go away, since each message reads binding.
        progressHandler.removeCallbacksAndMessages(null)
        binding.video.stopPlayback()
        super.onDestroyView()
    }

    override fun onDestroy() {
        UmengRuntimeContext.getInstance().recordStage(
            UmengRuntimeContext.Area.VIDEO,
            UmengRuntimeContext.Stage.VIDEO_STOP,
            SystemClock.uptimeMillis()
        )
        super.onDestroy()
        progressHandler.removeCallbacksAndMessages(null)
        binding.video.stopPlayback()
    }

    override fun onPause() {
        super.onPause()

        // autoPlay is left as it is, so onResume can restart the playback paused here.
        if (binding.video.isPlaying) {
            binding.video.pause()
            binding.ivPlayPause.setBackgroundResource(DrawableRes.icon_play)
            updatePlayPauseAccessibility(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Only restarts when autoPlay is still set, so a video the user paused stays paused.
        if (!binding.video.isPlaying) {
            if (autoPlay) {
                binding.video.start()
                autoPlay = true
                binding.ivPlayPause.setBackgroundResource(DrawableRes.icon_pause)
                updatePlayPauseAccessibility(true)
            }

        }
    }
}
