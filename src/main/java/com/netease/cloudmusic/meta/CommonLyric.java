/*
 * Lays out and draws a timed, scrolling lyric panel on an Android canvas, with optional translated
 * lines and touch selection. The constructor parses the lyric text, merges any translation lines
 * by equal start time, and numbers every line so that index keys the per-line layout cache.
 * drawLyric centres the line for the current time and draws its neighbours outward, while a shared
 * Scroller drives three motions through computeScrollOffset: a slide when the playing line
 * changes, drag or fling scrolling, and an animated return to rest. setTime must be fed the play
 * position, and the paints and VSPACE must be set, before anything is drawn. Hit testing reruns
 * drawLyric with a null canvas, so every visible line's bounds are recorded instead of painted.
 */
package com.netease.cloudmusic.meta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.lenovo.music.R;
import com.netease.cloudmusic.NeteaseMusicApplication;
import com.netease.cloudmusic.activity.PlayerActivity2;
import com.netease.cloudmusic.module.floatlyric.FloatLyricUtil;
import com.netease.cloudmusic.utils.AccountPrefs;
import com.netease.cloudmusic.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CommonLyric extends Lyric<CommonLyricLine> implements Serializable {
	private static final long serialVersionUID = 8194053150849127923L;
	/**
	 * Static, so one gap between sentences is shared by every instance; setVSPACE also derives
	 * LINE_VSPACE from it.
	 */
	private static int VSPACE = 0;
	public static final int DRAW_TYPE_NORMAL = 0;
	public static final int DRAW_TYPE_PLAY_LYRIC = 1;
	public static final int DRAW_TYPE_SELECT_LYRIC = 2;
	/**
	 * Gap between wrapped rows of one sentence, kept at VSPACE/6 (for example 60 gives 10).
	 */
	private static int LINE_VSPACE = 0;
	/**
	 * Upper bound in milliseconds for the slide animation when the playing line changes.
	 */
	private static final long lineChangeTime = 800;

	/**
	 * Step in milliseconds applied by increaseUserOffsetTime and decreaseUserOffsetTime.
	 */
	public static long LYRIC_OFFSET_INTERVAL = 500;

	private int version;

	/**
	 * Layout cache keyed by CommonLyricLine index; entries are measured at the width in effect
	 * when first built and are reused afterwards.
	 */
	private SparseArray<SentenceInfo> sentenceInfoMap;

	private Paint pNormal;// 常规歌词的画笔
	private Paint pHighLight;// 重点歌词画笔
	/**
	 * Already includes offsetTime and userLyricOffsetTime, because setTime adds both before
	 * storing.
	 */
	private long time;//当前播放位置时间戳
	private long offsetTime;//全局偏移值时间戳
	/**
	 * Line that was current on the last normal frame; a mismatch with the new current line
	 * triggers the line-change slide in drawLyric.
	 */
	private CommonLyricLine preSentence = null;// 上一句歌词
	private boolean isMoving = false;

	/**
	 * Play time frozen at drag start; drawLyric and computeScrollOffset use it as the anchor while
	 * isMoving is true.
	 */
	private long recordTime;// 在拖动歌词开始的时间戳

	/**
	 * Scroll offset from dragging, flinging and resetting; it is added to every line's y position
	 * and clamped by moveV.
	 */
	private int offsetY=0;// 纵向偏移坐标
	/**
	 * Remaining pixels of the automatic line-change slide; the scroller runs it from the full
	 * height difference down to 0.
	 */
	private int distance = 0;// 拖动的距离
	private int increaseY = 0; // 增加的距离
	private Scroller scroller;

	/**
	 * Becomes true only at the end of the constructor; every layout method returns early or yields
	 * empty info until then.
	 */
	private boolean initDown = false;

	/**
	 * Filled only when drawSentence runs with a null canvas: line index mapped to {top y, bottom
	 * y}, which getSelectSentenceInfo uses for hit testing.
	 */
	private SparseArray<int[]> locationArray = new SparseArray<int[]>(10);

	private int width;// 面板宽
	private int height;// 面板高

	private Context context;

	private boolean isLocalLyric = false;  // 是否为本地歌词
	private long userLyricOffsetTime = 0;// 用户调整之后的偏移量
	private long preUserLyricOffsetTime = 0;// 上次的userLyricOffsetTime

	private boolean isFling = false;//是否正在fling
	private boolean isScrolling = false;//是否正在滚动中
	private boolean isReseting = false;//是否正在重置中
	private boolean needReset = false;//等待重置
	private boolean isLineChanging = false;//是否正在手动换行中

	public boolean isUnScrolling() {
		return isUnScrolling;
	}

	public void setUnScrolling(boolean isUnScrolling) {
		this.isUnScrolling = isUnScrolling;
	}

	private boolean isUnScrolling = false;//当前歌词不可滚动
	private boolean isCanQfy = false;//当前歌词可以重写

	private boolean isHasTranslateLyric = false;  // 是否有翻译歌词

	private String lyricContributor;//制作歌词的用户名
	private String transContributor;//制作翻译歌词的用户名

	private int drawType = 0;//绘制歌词的方式

	private Drawable lrcPressDrawable;

	public int playLine = 0;
	private Paint lyricOverPaint;

	public boolean isLocalLyric() {
		return isLocalLyric;
	}

	public void setLocalLyric(boolean isLocalLyric) {
		this.isLocalLyric = isLocalLyric;
	}

	public long getPreUserLyricOffsetTime() {
		return preUserLyricOffsetTime;
	}

	public void setPreUserLyricOffsetTime(long preUserLyricOffsetTime) {
		this.preUserLyricOffsetTime = preUserLyricOffsetTime;
	}

	public long getUserLyricOffsetTime() {
		return userLyricOffsetTime;
	}

	public void setUserLyricOffsetTime(long userLyricOffsetTime) {
		this.userLyricOffsetTime = userLyricOffsetTime;
		this.preUserLyricOffsetTime = userLyricOffsetTime;
	}

	private long musicId; //当前歌词所属歌曲的id

	public CommonLyric(Context context, LyricInfo lyricInfo) {
		this.context = context;
		setVersion(lyricInfo.getLyricVersion());
		musicId=lyricInfo.getMusicId();
		lyricOverPaint = new Paint();
		lyricOverPaint.setAntiAlias(true);
		lyricOverPaint.setColor(NeteaseMusicApplication.getInstance().getResources().getColor(R.color.lrcOverLight));
		// -1 from LyricInfo is treated as no user offset.
		userLyricOffsetTime = lyricInfo.getLyricUserOffset()!=-1?lyricInfo.getLyricUserOffset():0;

		lrcPressDrawable = context.getResources().getDrawable(R.drawable.round_corner_lrc_select_bg);

		initDown = false;
		sortlines = new ArrayList<CommonLyricLine>();
		sentenceInfoMap = new SparseArray<SentenceInfo>();

		paddingLR = context.getResources().getDimensionPixelSize(R.dimen.lrcViewPaddingLR);
		// The returned map is read by key: "offset" (Long), "sentences" (the line list) and
		// "isUnscroll" (boolean).
		HashMap<String, Object> ansMap = parseLrc(lyricInfo.getLyric(), musicId, true);
		offsetTime = (Long) ansMap.get("offset");
		sortlines = (ArrayList<CommonLyricLine>) ansMap.get("sentences");
		isUnScrolling = (boolean) ansMap.get("isUnscroll");

		isCanQfy = lyricInfo.isQfy();

		// A translation counts only with a positive version and text that is neither empty nor the
		// literal string "null".
		setHasTranslateLyric((lyricInfo.getTranslateVersion()>0) &&(!StringUtils.isEmpty(lyricInfo.getTranslateLyric())) && (!"null".equals(lyricInfo.getTranslateLyric())));
		lyricContributor = StringUtils.isNotEmpty(lyricInfo.getLyricUserName()) ? context.getString(R.string.lyricContributor)+ lyricInfo.getLyricUserName() : "";
		// Translation lines are merged only when the account preference allows it, so
		// transContributor stays null otherwise.
		if (AccountPrefs.isLyricTransEnabled() && isHasTranslateLyric()) {
			ansMap = parseLrc(lyricInfo.getTranslateLyric(), musicId, false);
			mergeLyricAndTransLyric(sortlines, (List<CommonLyricLine>) ansMap.get("sentences"));
			transContributor = StringUtils.isNotEmpty(lyricInfo.getTransUserName()) ? context.getString(R.string.lyricTransContributor)+ lyricInfo.getTransUserName() : "";
		}
		String text = ((PlayerActivity2)context).getLyricTopTip();
		if(!StringUtils.isEmpty(text))
			sortlines.add(0, new CommonLyricLine(text, 0, -1));

		// Indices are assigned after the tip insertion and merging, so each line's index matches
		// its list position, which sentenceInfoMap and drawSentence rely on.
		for(int i=0; i<sortlines.size(); i++) {
			sortlines.get(i).setIndex(i);
		}

		scroller = new Scroller(context, new DecelerateInterpolator(0.618f));
		initDown = true;
	}

	public long getMusicId() {
		return musicId;
	}

	public void setMusicId(long musicId) {
		this.musicId = musicId;
	}

	public Scroller getScroller(){
		return scroller;
	}

	public boolean isCanQfy() {
		return isCanQfy;
	}

	public void setCanQfy(boolean isCanQfy) {
		this.isCanQfy = isCanQfy;
	}

	public int getVSPACE() {
		return VSPACE;
	}

	/**
	 * Writes static fields, so it changes spacing for every instance.
	 */
	public void setVSPACE(int vSPACE) {
		VSPACE = vSPACE;
		LINE_VSPACE = VSPACE/6;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}


	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public boolean isMoving() {
		return isMoving;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public Paint getpNormal() {
		return pNormal;
	}

	public void setpNormal(Paint pNormal) {
		this.pNormal = pNormal;
	}

	public Paint getpHighLight() {
		return pHighLight;
	}

	public void setpHighLight(Paint pHighLight) {
		this.pHighLight = pHighLight;
	}


	public long getTime() {
		return time;
	}

	/**
	 * Adds the lyric's own offset and the user offset, then clamps at 0; for example position 1000
	 * with offsets -300 and -1000 gives -300, stored as 0.
	 */
	public void setTime(long time) {
		time += offsetTime;
		time += userLyricOffsetTime;
		this.time = (time >= 0) ? time : 0;
	}

	/**
	 * Each of these three also pushes the new offset to FloatLyricUtil so the floating lyric stays
	 * in step.
	 */
	public void recoveryUserOffsetTime() {
		userLyricOffsetTime = 0;
		FloatLyricUtil.updateLyricOffset(userLyricOffsetTime);
	}

	public void increaseUserOffsetTime() {
		userLyricOffsetTime = userLyricOffsetTime + LYRIC_OFFSET_INTERVAL;
		FloatLyricUtil.updateLyricOffset(userLyricOffsetTime);
	}

	public void decreaseUserOffsetTime() {
		userLyricOffsetTime = userLyricOffsetTime -LYRIC_OFFSET_INTERVAL;
		FloatLyricUtil.updateLyricOffset(userLyricOffsetTime);
	}

	/**
	 * 重置歌词位置
	 */
	public void resetLyricSPosition() {
		// Acts only after a drag has ended (setMoving(false) sets needReset); folds the leftover
		// slide distance into offsetY, then scrolls y from -offsetY to 0 over 300 ms, and
		// computeScrollOffset maps the scroller's y back to offsetY.
		if(needReset) {//等待重置
			isFling = false;//是否正在fling
			isScrolling = false;//是否正在滚动中
			isReseting = true;//是否正在重置中
			offsetY += distance;  // 剩余的偏移值叠加
			increaseY = 0;
			distance = 0;
			scroller.startScroll(scroller.getCurrX(), -offsetY, 0, offsetY, 300);
			needReset = false;
		}
	}

	/**
	 * Returns whether the scroller had already finished before it was forced to stop.
	 */
	public boolean stopScroll() {
		boolean result = scroller.isFinished();
		scroller.forceFinished(true);
		return result;
	}

	public void setMoving(boolean isMoving) {
		// Snapshot of the adjusted play time; on drag end it becomes the new anchor.
		long time = this.time;
		// First branch: a drag in progress keeps its state.
		if(isMoving && this.isMoving) {//从move开始一直持续到move结束
 		} else if(isMoving && !this.isMoving) {//move开始
			// Drag start freezes the anchor time and cancels any line-change slide.
			recordTime = time;
			increaseY = 0;
			isLineChanging = false;
		} else if(!isMoving && this.isMoving) {//move结束
			scroller.forceFinished(true);
			isFling = false;
			isScrolling = false;

			// Recording the current line here stops the next drawLyric from treating the jump from
			// recordTime to now as a line change.
			int index = getNowSentenceIndex(time, sortlines);
			if(index!=-1) {
				preSentence = sortlines.get(index);
			}

			// Must run before distance is cleared, because it folds distance into offsetY.
			computeResetOffsetY(time);//计算重置坐标
			distance = 0;
			increaseY = 0;  // move结束时，上一首歌词的进度剩余清零
			needReset = true;//等待重置
			recordTime = time;
		}
		this.isMoving = isMoving;//更新ismove信息
	}

	/**
	 * 作为重置的offsety，这样歌词就能保持在move结束时的位置不变
	 * @param time 结束时间
	 */
	private void computeResetOffsetY(long time) {
		// getFirstSentenceY adds the same offsetY in both calls, so only the layout shift between
		// the two anchor lines plus the current offset and distance remain; the lyric then stays
		// where the finger left it.
		if(initDown && pNormal!=null && pHighLight!=null && width!=0 && height!=0) {
			int startY = getFirstSentenceY(width, height, recordTime);
			int endY = getFirstSentenceY(width, height, time);
			offsetY = startY+ (offsetY +distance)-endY;
		}
	}

	public boolean isHasTranslateLyric() {
		return isHasTranslateLyric;
	}

	public void setHasTranslateLyric(boolean isHasTranslateLyric) {
		this.isHasTranslateLyric = isHasTranslateLyric;
	}

	/**
	 * 把翻译歌词合到原歌词的List中，为方便根据时间执行
	 * @param lyricList 原歌词
	 * @param transList 翻译歌词，合并到lyricList中
	 */
	public static void mergeLyricAndTransLyric(List<CommonLyricLine> lyricList,
			List<CommonLyricLine> transList){
		if (transList==null || transList.size()==0) {
			return;
		}

		CommonLyricLine commonLyricLine;
		int preIndex = 0;
		for (Iterator<CommonLyricLine> iterator = lyricList.iterator(); iterator.hasNext();) {
			commonLyricLine = iterator.next();

			for (int i=preIndex; i<transList.size(); i++) {
				CommonLyricLine temp = transList.get(i);
				if (commonLyricLine.getStartTime()==temp.getStartTime()) {
					commonLyricLine.setTranslateContent(temp.getContent());
					// 找到了时间一样的之后，下一个temp要从数组下标 +1开始找
					preIndex = i + 1;
					break;
				}else if (temp.getStartTime() > commonLyricLine.getStartTime()) {
					// 当 temp.getStartTime() > commonLyricLine.getStartTime() 时，后面的不需要找了
					preIndex = i;
					break;
				}
				// A translation earlier than the current lyric line has no partner; the cursor
				// stays on it so the next lyric line starts searching from there.
				preIndex = i;
			}
		}
	}

	/**
	 * 给定时间和歌词列表返回当前歌词数组下标
	 * @param time 当前时间
	 * @param sentences 歌词列表
	 * @return 歌词下标
	 */
	public static int getNowSentenceIndex(long time, List<CommonLyricLine> sentences) {
		// Linear scan that returns the first line whose isInTime accepts the time, or -1 when none
		// does or the list is null or empty.
		if(sentences==null || sentences.size()==0)
			return -1;
		int index = -1;
		for(int i=0; i<sentences.size(); i++) {
			CommonLyricLine sentence = sentences.get(i);
			if(sentence.isInTime(time)) {//查找当前时间即将显示的句子在哪章
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 *
	 * @param content 歌词内容
	 * @param paint 画笔
	 * @param width 画面宽
	 * @return 歌词内容的宽高信息
	 */
	private SentenceInfo computeSentenceInfo(String content, Paint paint, int width) {
		// Wraps content into rows no wider than width, recording each row's measured width and
		// height and summing the heights; empty content gives an info with no rows and height 0.
		SentenceInfo sentenceInfo = new SentenceInfo(this);
		if(!StringUtils.isEmpty(content)) {
			Rect targetRect = new Rect();
			paint.getTextBounds(content, 0, content.length(), targetRect);
			int contentW = (targetRect.right - targetRect.left);
			int contentH = (targetRect.bottom - targetRect.top);
			if(contentW <= width) {//没有超过一行的
				sentenceInfo.contentLines.add(content);
				sentenceInfo.contentsWidth.add(contentW);
				sentenceInfo.contentsHeight.add(contentH);
				sentenceInfo.totalHeight += contentH;
			} else {//超过了一行的
				int wordCount = 0;
				while(content.length() > wordCount) {
					paint.getTextBounds(content, 0, content.length(), targetRect);
					wordCount = content.length();
					// Grows a prefix one character at a time until it overflows; wordCount ends as
					// the longest prefix that fits, or the whole remainder if nothing overflows.
					for(int i=1; i<=content.length(); i++) {
						String temp = content.substring(0, i);
						paint.getTextBounds(temp, 0, temp.length(), targetRect);
						contentW = (targetRect.right - targetRect.left);
						if(contentW > width) {
							wordCount = i-1;
							if(wordCount != 0) {
								// Avoids splitting a word: while the characters on both sides of
								// the break are letters, the break moves left. For "hello world"
								// breaking inside "world" at 8, it moves to 6, so the row is
								// "hello " and "world" moves on.
								if(wordCount>0 && wordCount<content.length()) {
									int index = wordCount;
									while(index>0 && Character.isLetter(content.charAt(index-1)) && Character.isLetter(content.charAt(index))) {
										index--;
									}
									if(index != 0)
										wordCount = index;
								}
							}
							break;
						}
					}
					// Each fitted row is appended with the row gap; when the remainder fits
					// entirely it is taken as the last row and content becomes empty, which ends
					// the loop.
					String tempC = content.substring(0, wordCount);
					content = content.substring(wordCount, content.length());
					appendSentenceInfo(sentenceInfo, paint, tempC, targetRect, true);
				}
				// After the loop content is empty, so appendSentenceInfo skips it.
				appendSentenceInfo(sentenceInfo, paint, content, targetRect, false);
			}
		}
		return sentenceInfo;
	}

	/**
	 * 把内容追加到句子信息对象中去
	 */
	private void appendSentenceInfo(SentenceInfo sentenceInfo, Paint paint, String content, Rect targetRect,
			boolean needHSpace) {
		// Empty rows are ignored; needHSpace adds LINE_VSPACE after the row.
		if(!StringUtils.isEmpty(content)) {
			paint.getTextBounds(content, 0, content.length(), targetRect);
			int contentW = (targetRect.right - targetRect.left);
			int contentH = (targetRect.bottom - targetRect.top);
			sentenceInfo.contentLines.add(content);
			sentenceInfo.contentsWidth.add(contentW);
			sentenceInfo.contentsHeight.add(contentH);
			sentenceInfo.totalHeight += contentH;
			if(needHSpace) {
				sentenceInfo.totalHeight += LINE_VSPACE;
			}
		}
	}


	/**
	 *
	 * @param str
	 * @return 是否以歌词或翻译贡献者的提示开头
	 */
	private boolean isExtraLyricUserInfo(String str) {
		return str != null
				&& (str.startsWith(NeteaseMusicApplication.getInstance().getString(R.string.lyricContributor)) || str
						.startsWith(NeteaseMusicApplication.getInstance().getString(R.string.lyricTransContributor)));
	}

	/**
	 * 利用缓存，来取句子信息,为了更快
	 * @param sentence 要处理的歌词行
	 * @param paint 画笔，用来测量文字的宽高
	 * @param width 画布宽
	 * @param height 画布高
	 */
	private SentenceInfo computeSentenceInfoWithCache(CommonLyricLine sentence, Paint paint, int width, int height) {
		// Sizes the paint for the original text, measures and caches on a miss, and leaves the
		// paint at the normal size afterwards because drawSentence and the contributor text change
		// its size.
		paint.setTextSize(NeteaseMusicApplication.getInstance().getResources()
				.getDimensionPixelSize(R.dimen.lrcNormalSize));
		SentenceInfo sentenceInfo = null;
		// Before layout is possible it returns a fresh, uncached info with height 0, so callers
		// see zero-height lines.
		if(initDown && pHighLight!=null && pNormal!=null && width!=0 && height!=0) {
			String content = sentence.getContent();
			String translateContent =  sentence.getTranslateContent();
			sentenceInfo = sentenceInfoMap.get(sentence.getIndex());
			if(sentenceInfo == null) {
				paint.setTextSize(NeteaseMusicApplication.getInstance().getResources()
						.getDimensionPixelSize(R.dimen.lrcNormalSize));
				sentenceInfo = computeSentenceInfo(content, paint, width - paddingLR * 2);
				if (AccountPrefs.isLyricTransEnabled()){
					// translateIndex marks the first translated row, which drawSentence uses to
					// choose the smaller text size.
					sentenceInfo.translateIndex = sentenceInfo.contentLines.size();
					if (!StringUtils.isEmpty(translateContent)){
						paint.setTextSize(NeteaseMusicApplication.getInstance().getResources()
								.getDimensionPixelSize(R.dimen.lrcTranslateNormalSize));
						SentenceInfo transSentence = computeSentenceInfo(translateContent,paint , width-paddingLR*2);
						sentenceInfo.contentLines.addAll(transSentence.contentLines);
						sentenceInfo.contentsWidth.addAll(transSentence.contentsWidth);
						sentenceInfo.contentsHeight.addAll(transSentence.contentsHeight);
						sentenceInfo.totalHeight += transSentence.totalHeight;
					} else {
						paint.setTextSize(NeteaseMusicApplication.getInstance().getResources()
								.getDimensionPixelSize(R.dimen.lrcNormalSize));
					}
				}
				paint.setTextSize(NeteaseMusicApplication.getInstance().getResources()
						.getDimensionPixelSize(R.dimen.lrcNormalSize));
				sentenceInfoMap.put(sentence.getIndex(), sentenceInfo);
			}
		} else {
			sentenceInfo = new SentenceInfo(this);
		}
		return sentenceInfo;
	}

	public int getDrawType() {
		return drawType;
	}

	public void setDrawType(int drawType) {
		this.drawType = drawType;
	}

	private SentenceInfo selectedSentenceInfo;

	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	private int playTime = -1;

	/**
	 * Pixel text size for original rows when main is true, otherwise for translated rows.
	 */
	private float getFitPaintSize(boolean main) {
		return NeteaseMusicApplication.getInstance().getResources()
				.getDimensionPixelSize(main ? R.dimen.lrcNormalSize : R.dimen.lrcTranslateNormalSize);
	}

	/**
	 * Returns 0 with no context; otherwise the y the player activity reports for its play icon.
	 */
	private int getPlayIconPosition() {
		if(context == null) return 0;
		return ((PlayerActivity2)context).getPlayIconPosition();
	}

	/**
	 * 绘制一句歌词
	 */

	private void drawSentence(Canvas canvas, Paint paint, SentenceInfo sentenceInfo, int index, int width, int locationY) {
		// With a canvas it paints the sentence's rows centred horizontally from locationY down;
		// with a null canvas it only records the sentence's top and bottom in locationArray.
		List<String> contents = sentenceInfo.contentLines;
		List<Integer> widths = sentenceInfo.contentsWidth;
		List<Integer> heights = sentenceInfo.contentsHeight;
		int translateIndex = sentenceInfo.translateIndex;
		int sentenceTopY = locationY;// 这句歌词起始的y坐标
		int startY = locationY;
		// In play mode startY becomes the sentence bottom: top plus each row height and row gap.
		if(drawType == DRAW_TYPE_PLAY_LYRIC) {
			int contentH;
			for(int i = 0; i < contents.size(); i++)
			{
				contentH = heights.get(i);
				startY += contentH + LINE_VSPACE;
			}
		}
		for (int j = 0; j < contents.size(); j++) {
			int clacOffsetXPosition = 0;
			int contentW = widths.get(j);
			int contentH = heights.get(j);
			String content = contents.get(j);
			int offsetX = (width - contentW) / 2; // 显示在中间位置
			if (canvas != null) {
				if(drawType == DRAW_TYPE_PLAY_LYRIC) {
					// Equals twice the distance from the sentence centre to the play icon; for top
					// 100, bottom 150 and icon 130 it is -10, which counts as near when below
					// 2*VSPACE.
					clacOffsetXPosition = (startY + sentenceTopY) - getPlayIconPosition() * 2;
					if(Math.abs(clacOffsetXPosition) < VSPACE * 2)//距离小于两行的高度时显示删选中状态
					{
						// getSelectSentenceInfo reruns drawLyric with a null canvas, which skips
						// this branch, so the nested layout does not repeat it.
						selectedSentenceInfo = getSelectSentenceInfo(getPlayIconPosition());
						if(selectedSentenceInfo != null && selectedSentenceInfo.getSentence() != null &&
								index == selectedSentenceInfo.index && sentenceInfo.equals(selectedSentenceInfo))
						{
							// The selected line's start time is reported to the activity, and a
							// non-highlighted line is painted with the overlay colour.
							this.playTime = selectedSentenceInfo.getSentence().getStartTime();
							((PlayerActivity2)context).onLyricPlayTimeSelected(this.playTime);
							if(paint != pHighLight)//高亮色除外
								paint = lyricOverPaint;
						}
					}
				}
				// 从locationY处开始画歌词，就相当于对歌词进行y轴偏移
				paint.setTextSize(getFitPaintSize(!(translateIndex != 0 && j >= translateIndex)));
				// Rows at or after translateIndex use the translation size; drawText takes the
				// baseline, hence the added row height.
				canvas.drawText(content, offsetX, locationY + contentH, paint);
			}

			locationY += (contentH + LINE_VSPACE); // 下一句歌词的y轴偏移位置
		}
		if(canvas != null) {
			if(drawType==DRAW_TYPE_SELECT_LYRIC &&
					selectedSentenceInfo !=null && index == selectedSentenceInfo.index
					&& sentenceInfo.equals(selectedSentenceInfo)) { // 歌词选择控件状态下并且选中了歌词
				// The selection background spans the padded width and extends LINE_VSPACE above
				// and below the sentence.
				lrcPressDrawable.setBounds(paddingLR, sentenceTopY - LINE_VSPACE, width - paddingLR, locationY + LINE_VSPACE);
				lrcPressDrawable.draw(canvas);
			}

			//  最后一句歌词要显示歌词制作的标记
			if(index == sortlines.size()-1) {
				// Uses pNormal at translation size; computeSentenceInfoWithCache restores the
				// normal size on its next call.
				Paint contributorPaint = pNormal;
				boolean hasLyricCon = StringUtils.isNotEmpty(lyricContributor);
				if (hasLyricCon) {
					Rect targetRect = new Rect();
					contributorPaint.setTextSize(NeteaseMusicApplication.getInstance().getResources()
							.getDimensionPixelSize(R.dimen.lrcTranslateNormalSize));
					contributorPaint.getTextBounds(lyricContributor, 0,  lyricContributor.length(), targetRect);
					int offsetX = (width - (targetRect.right-targetRect.left)) / 2;
					canvas.drawText(lyricContributor, offsetX, locationY + (targetRect.bottom-targetRect.top)*3, contributorPaint);
					locationY +=  (targetRect.bottom-targetRect.top)*5;
				}
				if (StringUtils.isNotEmpty(transContributor)) {
					Rect targetRect = new Rect();
					contributorPaint.setTextSize(NeteaseMusicApplication.getInstance().getResources()
							.getDimensionPixelSize(R.dimen.lrcTranslateNormalSize));
					contributorPaint.getTextBounds(transContributor, 0,  transContributor.length(), targetRect);
					int offsetX = (width - (targetRect.right-targetRect.left)) / 2;
					canvas.drawText(transContributor, offsetX, hasLyricCon ? (float) locationY : ((targetRect.bottom-targetRect.top)*3 + locationY), contributorPaint);
				}
			}
		} else {
			locationArray.put(index, new int[]{sentenceTopY, locationY });
		}
	}


	private int paddingLR = 0;//左右的间隔
	public void drawLyric(Canvas canvas, int width, int height) {
		// Does nothing until the constructor has finished, the size is known and both paints are
		// set.
		if(!initDown || width==0 || height==0 || pHighLight==null || pNormal==null)
			return;
		this.width = width;
		this.height = height;
		// While dragging, the anchor stays on the line current at drag start; offHLIndex still
		// follows real time, so the highlight moves on.
		long time = isMoving ? recordTime : this.time;//获得当前的播放时间
		int nowIndex = getNowSentenceIndex(time, sortlines);
		int offHLIndex = getNowSentenceIndex(this.time, sortlines);
		if(nowIndex==-1)
			return;
		CommonLyricLine nowSentence = sortlines.get(nowIndex);

		SentenceInfo nowSentencInfo = computeSentenceInfoWithCache(nowSentence, pHighLight, width, height);
		int nowSentenceHeight = nowSentencInfo.totalHeight;
		// Centres the anchor sentence vertically before offsets are applied.
		int nowY = (height - nowSentenceHeight)/2;
		if(!isMoving && !isReseting) {//如果是正常播放状态
			if(preSentence == null) {
				preSentence = nowSentence;//初始化preSentence
				distance = 0;//没有变化
				increaseY = 0;
			} else if(!preSentence.equals(nowSentence)) { //当前正在播放的第一句与上一句。
				//如果不一致，就要开始进行歌词滚动了
				long preTime = preSentence.getStartTime();
				long nowTime = nowSentence.getStartTime();
				// The slide height is how far the whole layout moves between the old and new
				// anchor lines.
				int deta = getFirstSentenceY(width, height, preTime) - getFirstSentenceY(width, height, nowTime);
				increaseY = deta;
				distance = increaseY;//拖动真正的距离
				preSentence = nowSentence;
				if(needReset) {//需要重置
					isFling = false;
					isScrolling = false;
					isReseting = true;
					offsetY += distance;  // 剩余的偏移值叠加
					increaseY = 0;
					distance = 0;
					scroller.startScroll(scroller.getCurrX(), -offsetY, 0, offsetY, 500);
					needReset = false;
				} else {//正常换行，要停在当前的哪一行
					isLineChanging = true;
					// The slide lasts half the new line's duration, capped at 800 ms; for example
					// 1000 gives 500 and 3000 gives 800.
					long duration = nowSentence.getDuration()/2 > lineChangeTime ? lineChangeTime : nowSentence.getDuration()/2;
					// Runs y from distance to 0, and computeScrollOffset copies the scroller's y
					// into distance, so the lines glide into place.
					scroller.startScroll(scroller.getCurrX(), distance, 0, -distance, (int) duration);
				}
			}
		}

		// When no motion is running, moveV re-clamps offsetY so the ends of the lyric cannot drift
		// past centre.
		if(!isFling && !isReseting && !isMoving && !isScrolling) {
			moveV(offsetY, time);
		}

		int startSentenceY = nowY + ((distance + offsetY) - VSPACE)	- NeteaseMusicApplication.getInstance().getResources()
				.getDimensionPixelSize(R.dimen.lrcNormalSize);//计算当前行的y坐标
		Paint paint;
		if(nowIndex == offHLIndex) {
			paint = pHighLight;
		} else {
			paint = pNormal;
		}
		drawSentence(canvas, paint, nowSentencInfo, nowIndex, width, startSentenceY);
		int nextSentenceY = startSentenceY + nowSentenceHeight;
		SentenceInfo preSentenceInfo;
		// Draws earlier lines upward and stops at the first whose bottom is at or above the top
		// edge.
		for (int preIndex = nowIndex - 1; preIndex >= 0; preIndex--) {
			CommonLyricLine preSentence = sortlines.get(preIndex);
			preSentenceInfo = computeSentenceInfoWithCache(preSentence, pNormal, width, height);
			int preSentenceHeight = preSentenceInfo.totalHeight;
			startSentenceY -= preSentenceHeight + VSPACE;
			if (startSentenceY + preSentenceHeight <= 0) {
				break;
			}
			if(preIndex == offHLIndex) {
				paint = pHighLight;
			} else {
				paint = pNormal;
			}
			drawSentence(canvas, paint, preSentenceInfo, preIndex, width, startSentenceY);
		}
		// Draws later lines downward and stops once a line would start at or below the bottom
		// edge.
		for (int nextIndex = nowIndex + 1; nextIndex < sortlines.size(); nextIndex++) {
			CommonLyricLine nextSentence = sortlines.get(nextIndex);
			SentenceInfo nextSentenceInfo = computeSentenceInfoWithCache(nextSentence, pNormal, width, height);
			int nextSentenceHeight = nextSentenceInfo.totalHeight;
			nextSentenceY += VSPACE;
			if (nextSentenceY >= height) {
				break;
			}
			if(nextIndex == offHLIndex) {
				paint = pHighLight;
			} else {
				paint = pNormal;
			}
			drawSentence(canvas, paint, nextSentenceInfo, nextIndex, width, nextSentenceY);
			nextSentenceY += nextSentenceHeight;
		}
	}

	public void moveV(int offsetY, long time) {
		if(!initDown || pNormal==null || pHighLight==null || width==0 || height==0)
			return;
		this.offsetY = offsetY;
		int firstY = getFirstSentenceY(width, height, time);
		// The sentinels mean no current line, in which case offsetY is kept unclamped.
		if(firstY == Integer.MIN_VALUE)
			return;
		int lastY = getLastSentenceY(width, height, time);
		if(lastY == Integer.MAX_VALUE)
			return;

		int index = getNowSentenceIndex(time, sortlines);
		Paint tempPaint = index!=0 ? pNormal : pHighLight;
		SentenceInfo temSentence = computeSentenceInfoWithCache(sortlines.get(0), tempPaint, width, height);
		int temH = temSentence.totalHeight;
		int temY = (height - temH)/2;

		if(firstY > temY) {
			this.offsetY -= firstY - temY;
		}
		tempPaint = (index != sortlines.size()-1) ? pNormal : pHighLight;
		temSentence = computeSentenceInfoWithCache(sortlines.get(sortlines.size()-1), tempPaint, width, height);
		temH = temSentence.totalHeight;
		temY = (height - temH)/2;

		if(lastY < temY) {
			this.offsetY += temY - lastY;
		}
	}

	public SentenceInfo getSelectedSentenceInfo() {
		return selectedSentenceInfo;
	}

	public void setSelectedSentenceInfo(SentenceInfo selectedSentenceInfo) {
		this.selectedSentenceInfo = selectedSentenceInfo;
	}

	public SentenceInfo getSelectSentenceInfo(MotionEvent event) {
		return getSelectSentenceInfo((int)event.getY());
	}

	/**
	 * Lays out the visible lines without drawing to refresh their bounds, then picks the first
	 * whose band, from 2/3 VSPACE above its top to 1/3 VSPACE below its bottom, contains y.
	 */
	public SentenceInfo getSelectSentenceInfo(int y) {
		this.locationArray.clear();
		drawLyric(null, width, height);
		for(int i=0; i<this.locationArray.size(); i++) {
			if(y < this.locationArray.valueAt(i)[0] - VSPACE*2/3 ||  y > this.locationArray.valueAt(i)[1] + VSPACE/3)
				continue;
			CommonLyricLine sentence = this.sortlines.get(this.locationArray.keyAt(i));
			// Lines matching lyricFilter cannot be selected and yield null.
			if(lyricFilter(sentence))//歌词过滤，如果是匹配到的system message歌词将不会显示选中状态
				return null;
			selectedSentenceInfo = sentenceInfoMap.get(sentence.getIndex());
			selectedSentenceInfo.setSentence(sentence);
			selectedSentenceInfo.index = this.locationArray.keyAt(i);
			this.sentenceInfoMap.put(sentence.getIndex(), selectedSentenceInfo);
			break;
		}
		// When no band contains y, the previous selection is returned unchanged.
		return selectedSentenceInfo;
	}

	private boolean lyricFilter(CommonLyricLine sentence) {
		// Matches the line that states the lyric cannot scroll, and lines starting with the
		// copy-from notice.
		return NeteaseMusicApplication.getInstance().getString(R.string.lrcUnsupportScroll).equals(sentence.getContent()) ||
				!StringUtils.isEmpty(sentence.getContent()) &&
				sentence.getContent().startsWith(NeteaseMusicApplication.getInstance().getString(R.string.copyFromBegin));
	}

	public int getFirstSentenceY(int width, int height, long time) {
		int index = getNowSentenceIndex(time, sortlines);
		if(index == -1)//没有找到对应行，就像上拉到负无穷
			return Integer.MIN_VALUE;
		CommonLyricLine sentence = sortlines.get(index);
		SentenceInfo sentenceInfo = computeSentenceInfoWithCache(sentence, pHighLight, width, height);
		int sentenceHeight = sentenceInfo.totalHeight;
		int sentenceY = (height -sentenceHeight)/2 + this.offsetY; //当前行的y坐标
		for (int preIndex = index - 1; preIndex >= 0; preIndex--) {
			CommonLyricLine preSentence = sortlines.get(preIndex);
			sentenceInfo = computeSentenceInfoWithCache(preSentence, pNormal, width, height);
			sentenceHeight = sentenceInfo.totalHeight;
			sentenceY -= sentenceHeight + VSPACE;
		}
		return sentenceY;
	}

	/**
	 * Top y of the last line under the same layout; when the current line is last, it is that
	 * line's centred top plus offsetY.
	 */
	public int getLastSentenceY(int width, int height, long time) {
		int index = getNowSentenceIndex(time, sortlines);
		if(index == -1)//没有找到对应行，就像下拉到正无穷
			return Integer.MAX_VALUE;
		CommonLyricLine sentence = sortlines.get(index);
		SentenceInfo sentenceInfo = computeSentenceInfoWithCache(sentence, pHighLight, width, height);
		int sentenceHeight = sentenceInfo.totalHeight;
		int sentenceY = ((height - sentenceHeight)/2) +offsetY + sentenceHeight; //当前行的y坐标
		for (int nextIndex = index + 1; nextIndex < sortlines.size(); nextIndex++) {
			CommonLyricLine nextSentence = sortlines.get(nextIndex);
			sentenceInfo = computeSentenceInfoWithCache(nextSentence, pNormal, width, height);
			sentenceHeight = sentenceInfo.totalHeight;
			sentenceY += VSPACE + sentenceHeight;
		}
		return sentenceY - sentenceHeight;
	}

	/**
	 * Advances the scroller and routes its position by mode, checked in the order reset, fling,
	 * scroll, line change; reset and scroll start at -offsetY, so the negated y is the new
	 * offsetY.
	 */
	public boolean computeScrollOffset() {
		boolean result = false;
		if(!initDown || pHighLight==null || pNormal==null || width==0 || height==0)
			return result;
		result = scroller.computeScrollOffset();
		if(result) { //滚动中
			long time = this.time;
			if (this.isMoving) {
				time = this.recordTime;
			}
			if (isReseting) {
				moveV(-scroller.getCurrY(), time);
			} else if (isFling) {
				moveV(scroller.getCurrY() - scroller.getStartY() - scroller.getStartY(), time);
			} else if(isScrolling) {
				moveV(-scroller.getCurrY(), time);
			} else if(isLineChanging) {
				distance = scroller.getCurrY();
			}
		} else {
			// Once the scroller finishes, only the first active mode flag in that order is cleared
			// per call.
			if (isReseting) {
				isReseting = false;
			} else if (isFling) {
				isFling = false;
			} else if(isScrolling) {
				isScrolling = false;
			} else if(isLineChanging) {
				isLineChanging = false;
			}
		}
		return result;
	}

	public boolean isFlingOrScrolling() {
		return isFling || isScrolling;
	}

	/**
	 * Both fling and startScroll refuse while a reset animation runs and start their y from
	 * -offsetY.
	 */
	public boolean fling(int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
		boolean result = false;
		if(!isReseting) {
			isFling = true;
			isScrolling = false;
			scroller.fling(scroller.getCurrY(), -this.offsetY, velocityX, velocityY, minX, maxX, minY, maxY);
			result = true;
		}
		return result;
	}

	public boolean startScroll(int dx, int dy, int duration) {
		boolean result = false;
		if(!isReseting) {
			isFling = false;
			isScrolling = true;
			scroller.startScroll(scroller.getCurrY(), -offsetY, dx, dy, duration);
			result = true;
		}
		return result;
	}
}
