/*
 * Stand-in for GPUImageToneCurveFilter of the GPUImage for Android library
 * (jp.co.cyberagent.android.gpuimage): reads the curves of a Photoshop curve file (.acv) and keeps
 * them; it renders nothing.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {

    /**
     * One array of points (x = input, y = output, 0-255) per curve, in file order.
     */
    private PointF[][] curves;

    /**
     * The .acv layout, all big-endian 16-bit: version, curve count, then per curve its point
     * count and that many (output, input) pairs. The stream is closed afterwards.
     */
    public void setFromCurveFileInputStream(InputStream input) {
        try {
            DataInputStream in = new DataInputStream(input);
            in.readShort();
            int count = in.readShort();
            curves = new PointF[count][];
            for (int i = 0; i < count; i++) {
                int points = in.readShort();
                curves[i] = new PointF[points];
                for (int j = 0; j < points; j++) {
                    float y = in.readShort();
                    float x = in.readShort();
                    // Points keep the file's 0-255 values; the library's filter scales each by
                    // 1/255 and turns the curves into a shader texture.
                    curves[i][j] = new PointF(x, y);
                }
            }
            in.close();
        } catch (IOException e) {
            Log.e("GPUImageToneCurveFilter", "Error reading the curve file", e);
        }
    }
}
