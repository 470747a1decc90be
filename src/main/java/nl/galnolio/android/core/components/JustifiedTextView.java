/*
 * Draws its text itself as justified lines instead of through TextView's own rendering. onDraw
 * caches the paint, the width of one space and the width inside the padding. wrapLines then splits
 * the text at newlines and greedily packs words into lines, sending each line that was ended by
 * overflow through justifyLine. Lines that fit exactly, and the last line of each paragraph, stay
 * unpadded. The three cached fields must be set before wrapLines runs.
 */
package nl.galnolio.android.core.components;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class JustifiedTextView extends TextView
{
	private int availableWidth;
	private TextPaint paint;
	private float spaceWidth;

	public JustifiedTextView(Context context)
	{
		super(context);
	}

	public JustifiedTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public JustifiedTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Counts the whole spaces that fit in the leftover width and spreads them over the gaps
	 * between words, recomputing each share from what is still left. Example: width 300, text
	 * 250.4 and space 5 give floor(49.6) = 49, so 9 spaces, and four words get 3 per gap.
	 */
	private String justifyLine(String line)
	{
		String trimmedLine = line;
		float textWidth = paint.measureText(trimmedLine);
		double whitespaceDiff = Math.floor(availableWidth - textWidth);
		int whitespace = (int) (whitespaceDiff / spaceWidth);
		if (whitespace >= 1)
		{
			String[] words = trimmedLine.split(" ");
			// A single word has no gaps to spread the extra spaces over
			double spaceSplit = words.length > 1 ? 1.0 * whitespace / (words.length - 1) : 0;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < words.length; i++)
			{
				sb.append(words[i]).append(" ");
				for (int j = 0; j < (int) spaceSplit; j++)
				{
					sb.append(" ");
				}
				whitespace = whitespace - (int) spaceSplit;
				spaceSplit = 1.0 * whitespace / (words.length - 2 - i);

			}
			trimmedLine = sb.toString();
		}
		return trimmedLine;
	}

	/**
	 * Tries each next word on the current line: an exact fit, or the paragraph's last word still
	 * fitting, ends the line as is; overflow emits the earlier words justified and restarts with
	 * that word.
	 */
	private List<String> wrapLines()
	{
		List<String> lines = new ArrayList<String>();
		String[] originalLines = ((String) getText()).split("\n");
		for (String line : originalLines)
		{
			String[] words = line.split(" ");
			int index = 0;
			String currentLine = "";
			while (index < words.length)
			{
				String word = words[index];
				String testLine = TextUtils.isEmpty(currentLine) ? currentLine : currentLine + " ";
				testLine = testLine + word;
				int measuredWidth = (int) paint.measureText(testLine);
				if (measuredWidth == availableWidth || (measuredWidth < availableWidth && index == words.length - 1))
				{
					lines.add(testLine);
					currentLine = "";
				} else if (measuredWidth > availableWidth)
				{
					lines.add(justifyLine(currentLine));
					currentLine = word;
				} else
				{
					currentLine = testLine;
				}
				index++;
			}
			if (!TextUtils.isEmpty(currentLine))
			{
				lines.add(currentLine);
			}
		}
		return lines;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Does not call super.onDraw, so only these lines appear; the fields are refreshed here
		// because wrapLines and justifyLine read them.
		paint = getPaint();
		paint.setColor(getCurrentTextColor());
		spaceWidth = paint.measureText(" ");
		availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int y = getPaddingTop(), x = getPaddingLeft();
		List<String> lines = wrapLines();
		for (int i = 0; i < lines.size(); i++)
		{
			// Line height is added before drawing because drawText takes y as the baseline.
			y += getLineHeight();
			canvas.drawText(lines.get(i), x, y, paint);
		}
	}
}
