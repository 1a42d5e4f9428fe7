package com.braviro.photo.watermark_camera.utils

/** The camera home's right-hand entry, in priority order (CameraHomeEntryPolicy). */
enum class CameraHomeRightEntryMode { ACTIVE_SUPPORT, INACTIVE_SUPPORT, REWARD_AD, HIDDEN }

/** Which files a camera recording produces (VideoOutputPlanner). */
enum class CameraVideoOutputPlan { WATERMARKED_AND_CLEAN, OFFLINE_WATERMARKED_ONLY, WATERMARKED_ONLY }

enum class CameraVideoCapturePhase { IDLE, RECORDING }
