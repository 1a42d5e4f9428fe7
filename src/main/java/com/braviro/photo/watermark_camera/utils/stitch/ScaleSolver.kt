/*
 * Picks one scale factor for a stitch plan's output canvas and cells. The factor is the smallest
 * of a total-pixel cap, an edge-length cap and each source's resolution relative to its cell. It
 * is then checked against a memory budget that counts the canvas, the largest decoded source and a
 * fixed reserve, and 0.0 means no candidate fits.
 */
package com.braviro.photo.watermark_camera.utils.stitch

import kotlin.math.ceil
import kotlin.math.sqrt

object ScaleSolver {

    data class Source(
        val width: Int,
        val height: Int,
    )

    fun solveScale(
        plan: StitchPlanner.Plan,
        sources: List<Source>,
        memoryBudget: Long,
    ): Double {
        val outputGeometry = plan.output
        /**
         * Sources are matched to plan.grid.cells by index. For a 4000x4000 output, sqrt(12M/16M) ≈
         * 0.866 beats 8192/4000 = 2.048 and a 3000 px source in a 2000 px cell (1.5), so the scale
         * is 0.866, floored at 0.01.
         */
        val scale = minOf(
            sqrt(MAX_OUTPUT_PIXELS.toDouble() / outputGeometry.pixelCount.toDouble()),
            MAX_EDGE_LIMIT.toDouble() / maxOf(outputGeometry.width, outputGeometry.height).toDouble(),
            sources.mapIndexed { index, source ->
                val cell = plan.grid.cells[index]
                minOf(
                    source.width.toDouble() / cell.width.toDouble(),
                    source.height.toDouble() / cell.height.toDouble(),
                )
            }.minOrNull() ?: Double.POSITIVE_INFINITY,
        ).coerceAtLeast(0.01)
        if (fitsWithinMemoryBudget(outputGeometry, sources, memoryBudget, plan, scale)) return scale
        /**
         * The second try caps upscaling at 1.0; a scale already at or below 1.0 is checked again
         * unchanged.
         */
        val adjustedScale = scale.coerceAtMost(1.0)
        if (fitsWithinMemoryBudget(outputGeometry, sources, memoryBudget, plan, adjustedScale)) return adjustedScale
        return 0.0
    }

    private fun fitsWithinMemoryBudget(
        outputGeometry: StitchPlanner.Output,
        sources: List<Source>,
        memoryBudget: Long,
        plan: StitchPlanner.Plan,
        scale: Double,
    ): Boolean {
        // The canvas is counted at 4 bytes per pixel.
        val canvasBytes = (outputGeometry.width * scale).toLong() * (outputGeometry.height * scale).toLong() * 4L
        val decodedBytes = sources.mapIndexed { index, source ->
            val cell = plan.grid.cells[index]
            val sampleSize = StitchSizeCalculator.calculateSampleSize(
                sourceWidth = source.width,
                sourceHeight = source.height,
                rotationDegrees = 0,
                targetWidth = ceil(cell.width * scale).toInt().coerceAtLeast(1),
                targetHeight = ceil(cell.height * scale).toInt().coerceAtLeast(1),
            )
            // Each source is sized as decoded with its sample size, and only the largest one is
            // counted.
            ceil(source.width.toDouble() / sampleSize.toDouble()).toLong() *
                    ceil(source.height.toDouble() / sampleSize.toDouble()).toLong() * 4L
        }.maxOfOrNull { it } ?: 0L
        // The fixed reserve is 6 × 4 MiB = 24 MiB.
        val maxExpectedBytes = canvasBytes + decodedBytes + (4L * 1024L * 1024L * 6L)
        return maxExpectedBytes <= memoryBudget
    }

    private const val MAX_OUTPUT_PIXELS = 12_000_000L
    private const val MAX_EDGE_LIMIT = 8192
}
