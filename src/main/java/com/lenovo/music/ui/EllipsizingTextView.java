/*
 * Shows text cut down to a maximum line count and does its own ellipsizing at draw time. Every
 * text change from outside saves the full string and marks the view stale. The next onDraw lays
 * the text out with StaticLayout, cuts it to the last allowed line and then drops whole words
 * until it fits. It may also swap the line end for "...". The shortened text is written back under
 * a guard flag so that fullText keeps the untruncated string. Listeners are told the result.
 */
package com.lenovo.music.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lenovo.music.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class EllipsizingTextView extends TextView {

	private final List<EllipsizeListener> listeners = new ArrayList<EllipsizeListener>();
	private boolean ellipsized;
	private boolean needsUpdate;
	private String fullText;
	private int maxLinesSet;
	private boolean maxLinesGiven;
	private float lineSpacingMultiplier = 1.0f;
	private float lineSpacingExtra = 0.0f;
	private int ellipsizedLength = 0;
	/**
	 * Set only while ellipsize() writes the shortened text, so onTextChanged can tell its own
	 * writes from outside changes.
	 */
	private boolean settingText;
	
	public boolean addEllipsis = true;
	   
	/**
	 * Used twice: as the number of characters cut before "..." is added, and as a multiple of the
	 * text size that sets the free-width threshold for adding it.
	 */
	private int ellipsisPadding = 3;

	public interface EllipsizeListener {
		void onEllipsizeChanged(boolean ellipsized);
	}

	public EllipsizingTextView(Context context) {
		this(context, null);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addEllipsizeListener(EllipsizeListener listener) {
		listeners.add(listener);
	}
	
	public int getEllipsizedStrLength() {
		return ellipsizedLength;
	}

	/**
	 * Ignored so the platform's own ellipsizing cannot compete with the manual truncation done in
	 * ellipsize().
	 */
	@Override
	public void setEllipsize(TextUtils.TruncateAt where) {
		// Ellipsize settings are not respected
	}

	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		maxLinesSet = maxlines;
		maxLinesGiven = true;
		needsUpdate = true;
	}

	@Override
	public int getMaxLines() {
		// -1 means no limit was given, and ellipsize() then leaves the text whole.
		return maxLinesGiven ? maxLinesSet : -1;
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		this.lineSpacingExtra = add;
		this.lineSpacingMultiplier = mult;
		super.setLineSpacing(add, mult);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (!settingText) {
			fullText = text.toString();
			needsUpdate = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Truncation runs lazily on the first draw after a text, max-lines or spacing change, when
		// the view width is known.
		if (needsUpdate) {
			super.setEllipsize(null);
			ellipsize();
		}
		super.onDraw(canvas);
	}

	private void ellipsize() {
		final int maxLines = getMaxLines();
		String workingText = fullText;
		boolean ellipsized = false;
		if (maxLines != -1) {
			Layout layout = createLayout(workingText);
			if (layout.getLineCount() > maxLines) {
				// getLineEnd(maxLines - 1) is the offset just past the last allowed line. For
				// example, with maxLines 2 it is the end of line index 1.
				workingText = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
				Layout workingLayout = createLayout(workingText);
				// Drops the last word each pass until the text fits. It stops early if no space is
				// left, so a single long word can still overflow.
				while (workingLayout.getLineCount() > maxLines) {
					int lastSpace = workingText.lastIndexOf(' ');
					if (lastSpace == -1) {
						break;
					}
					workingText = workingText.substring(0, lastSpace);
					workingLayout = createLayout(workingText);
				}
				
				// The "..." is added only when the last line leaves little free width. For
				// example, with a 30 px text size and a padding of 3, the free width must be at
				// most 90 px. The cut is taken from fullText at the original line end minus 3
				// characters.
				if(getWidth() - workingLayout.getLineWidth(maxLines -1) <=  getTextSize() * ellipsisPadding && addEllipsis) {
					workingText = fullText.substring(0, layout.getLineEnd(maxLines - 1) - ellipsisPadding).trim();
					workingText += "...";
				}
				ellipsized = true;
			}
		}

		// setText is called only when the result differs, and settingText stops onTextChanged from
		// replacing fullText with the shortened copy.
		if (!workingText.equals(getText())) {
			settingText = true;
			try {
				setText(workingText);
				ellipsizedLength = workingText.length();
			} finally {
				settingText = false;
			}
		}
		needsUpdate = false;
		LogHelper.info("EllipsizingTextView", "ellipsized = " + ellipsized + " isEllipsized = " + this.ellipsized);
		if (ellipsized != this.ellipsized) {
			this.ellipsized = ellipsized;
		}
		// Listeners are notified on every ellipsize pass, not just when the ellipsized state
		// flips.
		for (EllipsizeListener listener : listeners) {
			listener.onEllipsizeChanged(ellipsized);
		}
	}

	/**
	 * Wraps at the view width minus the left and right padding, with the current spacing values
	 * and no extra font padding, so line breaks match what the view draws.
	 */
	private Layout createLayout(String workingText) {
		return new StaticLayout(workingText, getPaint(), getWidth()
				- getPaddingLeft() - getPaddingRight(),
				Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
				lineSpacingExtra, false);
	}
}
