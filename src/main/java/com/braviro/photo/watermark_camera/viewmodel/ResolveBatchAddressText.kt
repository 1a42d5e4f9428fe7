/*
 * Looks up an address string for a batch-edit entry by wrapping a generated coordinate as GPS
 * coordinates and passing them to the view model's geocode resolver.
 */
package com.braviro.photo.watermark_camera.viewmodel

import com.braviro.photo.watermark_camera.utils.BatchEditEntry
import com.braviro.photo.watermark_camera.utils.CoordinateGenerator
import com.braviro.photo.watermark_camera.utils.PhotoMetadataResolver

internal suspend fun BatchWatermarkViewModel.resolveBatchAddressText(
    coordinate: CoordinateGenerator.Coordinate,
    entry: BatchEditEntry
): String? {
    val payload = PhotoMetadataResolver.GpsCoordinates(
        latitude = coordinate.latitude,
        longitude = coordinate.longitude,
    )
    // Takes the coordinate type from the entry's after-edit state, not its original state.
    val toggles = entry.after.coordinateType
    // Returns the resolver's result unchanged.
    return geocodeResolver.resolve(payload, toggles)
}
