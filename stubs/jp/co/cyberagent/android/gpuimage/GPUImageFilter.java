/*
 * Stand-in for GPUImageFilter of the GPUImage for Android library (jp.co.cyberagent.android.gpuimage):
 * a filter that GPUImage's stand-in holds but does not render.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
