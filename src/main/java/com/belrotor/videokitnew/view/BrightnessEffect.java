package com.belrotor.videokitnew.view;

import android.opengl.GLSurfaceView;

/**
 * Scales the video's brightness by a factor: 1 leaves it as it is, 1.5 makes it half as bright
 * again, as the saved video's lutyuv=y=val*factor does.
 */
public class BrightnessEffect implements VideoSurfaceView.ShaderInterface {
    private final float brightness;

    public BrightnessEffect(float brightness) {
        this.brightness = brightness;
    }

    @Override
    public String getShader(GLSurfaceView view) {
        return "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "void main() {\n"
                + "  vec4 color = texture2D(sTexture, vTextureCoord);\n"
                + "  gl_FragColor = vec4(clamp(color.rgb * " + brightness + ", 0.0, 1.0), color.a);\n"
                + "}\n";
    }
}
