/*
 * Renders a MediaPlayer's frames through OpenGL ES 2.0. onSurfaceCreated makes an external OES
 * texture, hands the player a Surface over it, and prepares and starts playback. Each new frame
 * raises a flag under the renderer's lock. onDrawFrame, on the GL thread, latches that frame into
 * the texture, rebuilds the program when the effect has changed, and draws a full-viewport quad
 * through it.
 */
package com.belrotor.videokitnew.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plays a MediaPlayer through the fragment shader of an effect. The renderer is set once; a later
 * init only swaps the effect, whose shader is built on the next frame.
 */
public class VideoSurfaceView extends GLSurfaceView {
    private static final String TAG = "VideoSurfaceView";
    private VideoRender renderer;

    /**
     * A fragment shader over the video's external texture "sTexture" at "vTextureCoord".
     */
    public interface ShaderInterface {
        String getShader(GLSurfaceView view);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(MediaPlayer mediaPlayer, ShaderInterface effect) {
        // Only the first call installs a renderer, with that call's player. Later calls keep that
        // player and only swap the effect, because GLSurfaceView throws if setRenderer is called
        // twice.
        if (renderer == null) {
            // setEGLContextClientVersion throws once a renderer is set, so it must come first.
            // Version 2 is what the GLES20 calls need.
            setEGLContextClientVersion(2);
            renderer = new VideoRender(mediaPlayer, effect);
            setRenderer(renderer);
        } else {
            renderer.setEffect(effect);
        }
    }

    private class VideoRender implements Renderer, SurfaceTexture.OnFrameAvailableListener {
        private static final String VERTEX_SHADER = "uniform mat4 uSTMatrix;\n"
                + "attribute vec4 aPosition;\n"
                + "attribute vec4 aTextureCoord;\n"
                + "varying vec2 vTextureCoord;\n"
                + "void main() {\n"
                + "  gl_Position = aPosition;\n"
                + "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
                + "}\n";
        /**
         * Four vertices of x, y, s, t for a triangle strip covering the whole viewport with
         * texture coordinates 0..1.
         */
        private final float[] vertices = {-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f};
        /**
         * Filled by getTransformMatrix each time a frame is latched, and passed to uSTMatrix on
         * every draw.
         */
        private final float[] stMatrix = new float[16];
        private final FloatBuffer vertexBuffer;
        private final MediaPlayer mediaPlayer;
        /**
         * volatile because init writes it on the UI thread while onDrawFrame reads it on the GL
         * thread.
         */
        private volatile ShaderInterface effect;
        /**
         * The effect that the current program was built from. It starts null, so a non-null effect
         * triggers a build on the first frame.
         */
        private ShaderInterface builtEffect;
        private int program, textureId;
        private SurfaceTexture surfaceTexture;
        /**
         * Set on the frame-callback thread and cleared on the GL thread, both while holding the
         * renderer's lock.
         */
        private boolean updateSurface;

        VideoRender(MediaPlayer mediaPlayer, ShaderInterface effect) {
            this.mediaPlayer = mediaPlayer;
            this.effect = effect;
            // A direct buffer in native byte order, because glVertexAttribPointer reads it outside
            // the Java heap. position(0) rewinds it after the put.
            vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            vertexBuffer.put(vertices).position(0);
        }

        void setEffect(ShaderInterface effect) {
            this.effect = effect;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            textureId = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);
            Surface surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            surface.release();
            // prepare is synchronous, so it blocks the GL thread until the media is ready. A
            // failure is only logged, and start still runs.
            try {
                mediaPlayer.prepare();
            } catch (Exception e) {
                Log.e(TAG, "media player prepare failed", e);
            }
            mediaPlayer.start();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // updateTexImage has to run on the GL thread that owns the texture, so the callback
            // only raises a flag and the draw does the latch. The lock keeps a frame that arrives
            // between the check and the clear from being lost.
            synchronized (this) {
                if (updateSurface) {
                    surfaceTexture.updateTexImage();
                    surfaceTexture.getTransformMatrix(stMatrix);
                    updateSurface = false;
                }
            }
            // Effects are compared by reference, so a new instance of the same effect class still
            // rebuilds. On the first build, program is 0, and GL ignores deleting it.
            if (builtEffect != effect) {
                builtEffect = effect;
                GLES20.glDeleteProgram(program);
                program = createProgram(builtEffect.getShader(VideoSurfaceView.this));
            }
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glUseProgram(program);
            // Locations are looked up on every frame because the program can be replaced between
            // frames.
            int position = GLES20.glGetAttribLocation(program, "aPosition");
            int textureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
            vertexBuffer.position(0);
            // A stride of 16 bytes is four floats. Positions read x, y from index 0, and texture
            // coordinates read s, t from index 2 of the same buffer.
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
            GLES20.glEnableVertexAttribArray(position);
            vertexBuffer.position(2);
            GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
            GLES20.glEnableVertexAttribArray(textureCoord);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, stMatrix, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            // Four vertices drawn as a strip make two triangles that cover the viewport.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        @Override
        public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
            updateSurface = true;
        }

        /**
         * Each program gets a freshly compiled copy of the shared vertex shader plus the current
         * effect's fragment shader.
         */
        private int createProgram(String fragmentShader) {
            int program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
            GLES20.glLinkProgram(program);
            return program;
        }

        private int loadShader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }
    }
}
