/*
 * Image view that, once it has a mask and a size, brings every incoming bitmap to a square of that
 * size and masks it before display; otherwise bitmaps pass through unchanged.
 */
package nl.galnolio.android.core.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

import nl.galnolio.android.core.utils.ImageUtils;

public class MaskedNetworkImageView extends NetworkImageView
{


	public MaskedNetworkImageView(Context context)
	{
		super(context);
	}

	public MaskedNetworkImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MaskedNetworkImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	private boolean cropped;

	private int itemSize;

	private Bitmap maskBitmap;

	public boolean isCropped()
	{
		return cropped;
	}

	public int getItemSize()
	{
		return itemSize;
	}

	public Bitmap getMaskBitmap()
	{
		return maskBitmap;
	}

	public void setCropped(boolean cropped)
	{
		this.cropped = cropped;
	}

	/**
	 * Sets the view's bitmap, whether it was loaded by a {@link com.android.volley.toolbox.ImageLoader}
	 * or was set manually.
	 */
	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		// The setters do not reprocess an image already shown, so the mask and size have to be set
		// before the bitmap arrives.
		if (getMaskBitmap() != null && getItemSize() != 0 && bitmap != null)
		{
			// cropped picks cropBitmap over resizeBitmap; both get itemSize as width and height,
			// and the mask is then applied to that result at the same size.
			Bitmap resultBitmap = isCropped() ? ImageUtils.cropBitmap(bitmap, getItemSize(), getItemSize()) : ImageUtils.resizeBitmap(bitmap, getItemSize(), getItemSize());
			resultBitmap = ImageUtils.applyMask(resultBitmap, getMaskBitmap(), getItemSize(), getItemSize());
			super.setImageBitmap(resultBitmap);
		} else
		{
			super.setImageBitmap(bitmap);
		}
	}

	public void setItemSize(int itemSize)
	{
		this.itemSize = itemSize;
	}

	public void setMaskBitmap(Bitmap maskBitmap)
	{
		this.maskBitmap = maskBitmap;
	}
}
