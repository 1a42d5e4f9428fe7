/*
 * Checks coordinate text parsing by two parsers. CoordinateGenerator.parse yields numbers with
 * hemisphere letters applied, and CoordinateFormatter.parseCoordinates yields the two parts as
 * strings. Both reject malformed input with null.
 */
package com.braviro.photo.watermark_camera.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoordinateFormatterTest {
    @Test
    fun coordinateTextParsesWithHemisphereLettersAndRejectsBadForms() {
        // S turns the latitude negative; a part with a degree sign and one without both parse.
        assertEquals(CoordinateGenerator.Coordinate(-33.8688, 151.2093), CoordinateGenerator.parse("33.8688°S, 151.2093E"))
        // A newline works as the separator between latitude and longitude.
        val parts = CoordinateFormatter.parseCoordinates("31.2304\n121.4737")!!
        assertEquals(listOf("31.2304", "121.4737"), listOf(parts.latitude, parts.longitude))
        // A negative value with N is rejected, as are three parts and a latitude past 90.
        assertNull(CoordinateFormatter.parseCoordinates("-31.2N,121.5"))
        assertNull(CoordinateGenerator.parse("1,2,3"))
        assertNull(CoordinateGenerator.parse("91,121"))
    }
}
