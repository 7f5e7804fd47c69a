/*
 * Supplies the fragment shader that passes the video's external texture to the output unchanged.
 */
package com.belrotor.videokitnew.view;

import android.opengl.GLSurfaceView;

/**
 * Shows the video as it is.
 */
public class NoEffect implements VideoSurfaceView.ShaderInterface {
    @Override
    public String getShader(GLSurfaceView view) {
        // The #extension line must come before the other code, or samplerExternalOES won't
        // compile.
        return "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                + "}\n";
    }
}
