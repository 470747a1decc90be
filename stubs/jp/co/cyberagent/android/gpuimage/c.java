/*
 * Stand-in for the GPUImage for Android filter that the app creates as
 * jp.co.cyberagent.android.gpuimage.c(float): it keeps its value and renders nothing.
 */
package jp.co.cyberagent.android.gpuimage;

public class c extends GPUImageFilter {

    private float value;

    public c(float value) {
        this.value = value;
    }
}
