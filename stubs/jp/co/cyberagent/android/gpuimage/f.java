/*
 * Stand-in for the GPUImage for Android filter that the app creates as
 * jp.co.cyberagent.android.gpuimage.f(): it renders nothing.
 */
package jp.co.cyberagent.android.gpuimage;

public class f extends GPUImageFilter {
}
