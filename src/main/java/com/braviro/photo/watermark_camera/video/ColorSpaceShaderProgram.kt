/*
 * Converts the colours of each video frame on the GPU as a Media3 shader effect: the fragment
 * shader linearizes each channel, mixes the channels with a fixed 3x3 matrix, re-encodes them and
 * passes alpha through unchanged. The program is built once at construction with a full-screen
 * quad already bound. configure keeps the output the same size as the input. drawFrame samples the
 * input with nearest filtering and then restores the texture's own filters. release deletes the
 * program before the base class frees its resources.
 */
package com.braviro.photo.watermark_camera.video

import android.opengl.GLES20
import androidx.media3.common.VideoFrameProcessingException
import androidx.media3.common.util.GlProgram
import androidx.media3.common.util.GlUtil
import androidx.media3.common.util.Size
import androidx.media3.common.util.UnstableApi
import androidx.media3.effect.BaseGlShaderProgram

@UnstableApi
internal class ColorSpaceShaderProgram @Throws(GlUtil.GlException::class) constructor() : BaseGlShaderProgram(
    /* useHighPrecisionColorComponents= */ false,
    /* texturePoolCapacity= */ 1
) {
    // Linearizes the input, applies a primaries conversion matrix and re-encodes with the BT.709 transfer curve.
    private val glProgram: GlProgram = GlProgram(
        """
            precision highp float;
            attribute vec2 aPosition;
            varying highp vec2 vUv;
            void main() { gl_Position=vec4(aPosition,0.0,1.0); vUv=aPosition*0.5+0.5; }
        """,
        """
            precision highp float;
            uniform highp sampler2D uTexture;
            varying highp vec2 vUv;
            float linearize(float v) { return v<=0.04045 ? v/12.92 : pow((v+0.055)/1.055,2.4); }
            float encode709(float v) { v=clamp(v,0.0,1.0); return v<0.018 ? 4.5*v : 1.099*pow(v,0.45)-0.099; }
            void main() {
                vec4 c=texture2D(uTexture,vUv);
                vec3 p=vec3(linearize(c.r),linearize(c.g),linearize(c.b));
                vec3 r=vec3(dot(p,vec3(1.224940176,-0.224940176,0.0)),
                            dot(p,vec3(-0.042056955,1.042056955,0.0)),
                            dot(p,vec3(-0.019637555,-0.078636046,1.098273601)));
                gl_FragColor=vec4(encode709(r.r),encode709(r.g),encode709(r.b),c.a);
            }
        """
    ).also {
        // Four clip-space corners drawn as a triangle strip form two triangles covering the whole
        // output; the vertex shader maps each corner to uv = pos*0.5+0.5, so (-1,-1) samples (0,0)
        // and (1,1) samples (1,1).
        it.setBufferAttribute("aPosition", floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f), 2)
    }

    /**
     * The returned size becomes the output texture size, so frames pass through with unchanged
     * dimensions.
     */
    override fun configure(inputWidth: Int, inputHeight: Int): Size {
        return Size(inputWidth, inputHeight)
    }

    override fun drawFrame(inputTexId: Int, presentationTimeUs: Long) {
        glProgram.use()
        // The input texture is sampled through texture unit 0.
        glProgram.setSamplerTexIdUniform("uTexture", inputTexId, 0)
        glProgram.bindAttributesAndUniforms()

        // Draw with nearest filtering, then restore the texture's previous filters.
        val minFilter = IntArray(1)
        val magFilter = IntArray(1)
        // These reads and the writes below act on whatever texture is bound to GL_TEXTURE_2D at
        // this point.
        GLES20.glGetTexParameteriv(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter, 0)
        GLES20.glGetTexParameteriv(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter, 0)
        try {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            // Throws GlUtil.GlException if a GL error is pending; the finally block still runs.
            GlUtil.checkGlError()
        } finally {
            // The restore runs even when drawing or the error check throws, so the input texture
            // does not keep nearest filtering for later users.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter[0])
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter[0])
        }
    }

    @Throws(VideoFrameProcessingException::class)
    override fun release() {
        try {
            glProgram.delete()
        } finally {
            // The base class is released even if deleting the program throws.
            super.release()
        }
    }

    private companion object
}
