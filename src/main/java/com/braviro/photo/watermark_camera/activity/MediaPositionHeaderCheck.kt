package com.braviro.photo.watermark_camera.activity

import app.album.AlbumAdapter

// 判断媒体位置是否为头部
private class MediaPositionHeaderCheck(adapter: AlbumAdapter) :
    (Int) -> Boolean by adapter::isDateHeader
