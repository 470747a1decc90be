/*
 * Stand-in for GPUImage of the GPUImage for Android library (jp.co.cyberagent.android.gpuimage),
 * a renderer that needs the device's OpenGL ES. It keeps the view, filter and image it is given
 * and hands the image back unfiltered.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

public class GPUImage {

    private GLSurfaceView glSurfaceView;
    private GPUImageFilter filter;
    private Bitmap image;

    public GPUImage(Context context) {
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    /**
     * Does nothing, whereas the library's GPUImage asks its GLSurfaceView to redraw.
     */
    public void requestRender() {
    }

    /**
     * A new mutable bitmap that the caller owns, like a rendered one.
     */
    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(image);
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
