package app.style

/** 进程内共享的播放状态标记。 */
object PlaybackState {
    @Volatile
    var isActive: Boolean = false
}
