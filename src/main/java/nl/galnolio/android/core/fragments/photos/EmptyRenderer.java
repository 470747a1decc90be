/*
 * A GLSurfaceView renderer whose surface-created, surface-changed and draw callbacks all do
 * nothing, so a surface given this renderer issues no GL calls of its own.
 */
package nl.galnolio.android.core.fragments.photos;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class EmptyRenderer implements GLSurfaceView.Renderer {
    final CaptureFragment fragment;

    EmptyRenderer(CaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
