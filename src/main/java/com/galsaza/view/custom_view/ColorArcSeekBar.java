/*
 * Draws a circular gauge: a background arc, a progress arc over it, a fixed inner accent arc, an
 * optional tick dial and text, and a thumb drawable placed on the arc. onSizeChanged derives the
 * shared geometry (diameter, arc rectangles, center, touch band, thumb offset) that onDraw and the
 * touch math read, so it must run before the first draw. Values map to angles through
 * degreesPerValue, which setMaxValues recomputes from sweepAngle. setCurrentValues animates
 * currentAngle, while drags turn the touch angle into a whole-number progress, report it to the
 * listener and move the thumb.
 */
package com.galsaza.view.custom_view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pure.discovr.R;
import com.galsaza.AppResources;
import com.galsaza.app.WAApplication;

import config.ThemeColors;

public class ColorArcSeekBar extends View {

	private int mWidth; // view 的宽
	private int mHeight; // view 的高
	private int diameter = 500; // 仪表盘直径
	private Paint allArcPaint; // 主弧颜色画笔
	private Paint progressPaint; // 进度弧颜色画笔

	private Paint vTextPaint; // 中心数值文字画笔
	private Paint unitPaint; // 数据单位文字颜色
	private Paint hintPaint; // 底部提示语
	private Paint curSpeedPaint; // 标题文字画笔
	private RectF bgRect; // 主弧形可用区域
	private RectF distanceRect; // 距离弧形区域
	private int[] colors = { Color.WHITE, Color.YELLOW }; // 渐变颜色
	private float startAngle = 105; // 开始角度 以正右方为起点顺时针计算
	private float sweepAngle = 330; // 扫过的角度
	private float currentAngle = 0; // 当前的角度
	private float maxValues = 60; // 仪表盘最大值
	private float currentValues = 0; // 当前值
	/**
	 * Equals sweepAngle / maxValues; 330 / 60 gives 5.5 degrees per unit.
	 */
	private float degreesPerValue; // 每一值所占的度数
	private float lastAngle; // 上一次停留的角度

	private Paint degreePaint; // 刻度画笔
	/**
	 * Field initializers run after the View super constructor has stored the context, so dipToPx
	 * can already read the display density here.
	 */
	private float longDegree = dipToPx(13); // 刻度按实际换算的宽度
	private float shortDegree = dipToPx(5); // 刻度按实际换算的宽度
	private final int DEGREE_PROGRESS_DISTANCE = dipToPx(8); // 刻度与进度条之间的距离
	private float bgArcWidth = dipToPx(10); // 背景弧的宽度
	private float progressWidth = dipToPx(10); // 进度弧的宽度

	private float textSize = dipToPx(20); // 数据单位文字大小
	private float hintSize = dipToPx(15); // 提示文字大小
	private float curSpeedSize = dipToPx(13); // 标题文字大小
	private int aniSpeed = 200; // 进度动画时长

	private float centerX; // 圆心X坐标(居中)
	private float centerY; // 圆心y坐标(居中)

	private String hintString; // 圆心说明字段
	private String titleString; // 标题文字

	private int longDegreeColor = Color.WHITE;
	private int shortDegreeColor = Color.WHITE;
	private int hintColor = WAApplication.instance.getResources().getColor(R.color.iot_434343);
	private int bgArcColor = Color.WHITE;
	private int progressColor = Color.WHITE;

	private boolean isNeedDial = false; // 是否需要刻度
	private boolean isNeedGradient = false;// 是否需要绘制渐变
	private boolean isShowCurrentSpeed = true;
	private boolean seekEnable = false; // 是否可以拖动表盘获取数值
	private boolean isAutoTextSize = false; // 是否使用自动字符大小(字体大小取决于直径)
	private boolean isNeedTitle = false; // 是否需要标题
	private boolean isNeedUnit = false; // 是否需要说明文字
	private boolean isNeedContent = false; // 是否需要内容

	private Matrix rotateMatrix; // 用于渐变旋转
	private ValueAnimator progressAnimator;// 进度条的属画对象
	private SweepGradient sweepGradient; // 用于绘制环绕渐变

	/**
	 * Offset of the thumb from the arc center, set in onSizeChanged and updateThumbPosition;
	 * onDraw explains how it becomes a screen point.
	 */
	private int thumbXPos; // 进度点的x坐标(内部使用)
	private int thumbYPos; // 进度点的y坐标(内部使用)
	private float mTouchInvalidateRadius; // 拖动区域半径(内部使用)
	private int translateX; // 移动画布的x轴距离,保证图片可以正常显示
	private int translateY; // 同上

	/**
	 * 当前Thumb的图片
	 */
	private Drawable thumb;

	private PaintFlagsDrawFilter mDrawFilter;

	/**
	 * Call order during a drag: onStartTrackingTouch2 on ACTION_DOWN, onProgressChanged for each
	 * accepted down or move, and onStopTrackingTouch2 on ACTION_UP or ACTION_CANCEL. fromUser is
	 * true in every shown call, and setCurrentValues does not reach the listener.
	 */
	public interface OnSeekArcChangeListener {

		void onStartTrackingTouch2(ColorArcSeekBar seekBar);

		void onProgressChanged(ColorArcSeekBar seebarArc, int progress, boolean fromUser);

		void onStopTrackingTouch2(ColorArcSeekBar seekBar);

	}

	private OnSeekArcChangeListener listener;

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener l) {
		this.listener = l;
	}

	/**
	 * 代码控件实例化时调用
	 * 
	 * @param context
	 */
	public ColorArcSeekBar(Context context) {
		super(context, null);
		initView();
		// initConfig is not run on this path, so degreesPerValue would stay 0 without applying the
		// default maxValues and sweepAngle here.
		setMaxValues(maxValues);
	}

	/**
	 * xml初始化控件时调用
	 * 
	 * @param context
	 * @param attrs
	 */
	public ColorArcSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		// initConfig runs first so initView sees the configured colors, widths and thumb, and
		// falls back to the default thumb drawable only when none was set.
		initConfig(context, attrs);
		initView();
	}

	/**
	 * 依然是xml初始化调用,有style时调用它
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ColorArcSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initConfig(context, attrs);
		initView();
	}

	/**
	 * 初始化 TypedArray 类
	 * 
	 * @param context
	 * @param attrs
	 */
	private void initConfig(Context context, AttributeSet attrs) {
		// The numeric indices are positions in the styleable array, so they must follow its
		// attribute order. Long and short ticks both read index 1.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.AttrStyleables.ColorArcSeekBar);
		int color1 = typedArray.getColor(4, Color.WHITE); // 渐变开始色
		int color2 = typedArray.getColor(5, Color.WHITE);// 渐变中间色
		int color3 = typedArray.getColor(6, Color.YELLOW); // 渐变结束色
		bgArcColor = typedArray.getColor(0, bgArcColor);// 背景arc颜色
		longDegreeColor = typedArray.getColor(1, longDegreeColor);// 长刻度颜色
		shortDegreeColor = typedArray.getColor(1, shortDegreeColor);// 短刻度颜色
		hintColor = typedArray.getColor(2, hintColor);// 底部提示语颜色
		progressColor = typedArray.getColor(3, progressColor);// 进度圆弧颜色
		colors = new int[] { color1, color2, color3 };

		sweepAngle = typedArray.getFloat(17, sweepAngle);
		startAngle = typedArray.getFloat(18, startAngle);
		bgArcWidth = typedArray.getDimension(7, dipToPx(10));
		progressWidth = typedArray.getDimension(8, dipToPx(10));
		seekEnable = typedArray.getBoolean(9, false);
		isNeedTitle = typedArray.getBoolean(10, false);
		isNeedContent = typedArray.getBoolean(11, false);
		isNeedUnit = typedArray.getBoolean(12, false);
		isNeedDial = typedArray.getBoolean(13, false);
		isNeedGradient = typedArray.getBoolean(14, false);
		hintString = typedArray.getString(16);
		titleString = typedArray.getString(15);
		currentValues = typedArray.getFloat(19, 0);
		maxValues = typedArray.getFloat(20, 60);
		thumb = typedArray.getDrawable(21);
		// Order matters: sweepAngle is read first so degreesPerValue uses it, and the max is set
		// before the current value so the clamp and the angle conversion use the configured max.
		setMaxValues(maxValues);
		setCurrentValues(currentValues);
		typedArray.recycle();
	}

	/**
	 * 尺寸变化时计算绘制区域
	 * 
	 * @param w
	 * @param h
	 * @param oldw
	 * @param oldh
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mWidth = w;
		mHeight = h;
		// Leaves room on every side for the ticks, their gap and half the progress stroke. At
		// density 2 (ticks 26, gap 16, stroke 20), a 600x500 view gives 500 - 2 * 52 = 396.
		diameter = (int) (Math.min(mWidth, mHeight) - 2 * (longDegree + DEGREE_PROGRESS_DISTANCE + (progressWidth / 2)));
		bgRect = new RectF();
		// The arc rectangle starts at the same 52 px inset and is diameter wide, so it spans 52 to
		// 448.
		bgRect.top = longDegree + DEGREE_PROGRESS_DISTANCE + (progressWidth / 2);
		bgRect.left = longDegree + DEGREE_PROGRESS_DISTANCE + (progressWidth / 2);
		bgRect.right = diameter + (longDegree + (progressWidth / 2) + DEGREE_PROGRESS_DISTANCE);
		bgRect.bottom = diameter + (longDegree + (progressWidth / 2) + DEGREE_PROGRESS_DISTANCE);

		distanceRect = new RectF();
		// Inset by a further 20 dp (40 px at density 2), which gives 92 to 408 for the inner
		// accent arc.
		distanceRect.top = longDegree + DEGREE_PROGRESS_DISTANCE + (progressWidth / 2) + dipToPx(20);
		distanceRect.left = longDegree + DEGREE_PROGRESS_DISTANCE + (progressWidth / 2) + dipToPx(20);
		distanceRect.right = diameter + (longDegree + (progressWidth / 2) + DEGREE_PROGRESS_DISTANCE) - dipToPx(20);
		distanceRect.bottom = diameter + (longDegree + (progressWidth / 2) + DEGREE_PROGRESS_DISTANCE) - dipToPx(20);
		// Middle of bgRect, 250 in the example, measured from the top-left corner rather than the
		// view's middle, so on a non-square view the gauge sits against the left or top edge.
		centerX = ((longDegree + DEGREE_PROGRESS_DISTANCE + (progressWidth / 2)) * 2 + diameter) / 2;
		centerY = ((longDegree + DEGREE_PROGRESS_DISTANCE + (progressWidth / 2)) * 2 + diameter) / 2;
		// Built once per size change from the colors read in initConfig; onDraw only rotates it.
		sweepGradient = new SweepGradient(centerX, centerY, colors, null);
		// Uses the smaller side, like diameter. For 600x500 at density 2 this is 250 - 26 - 16 -
		// 40 = 168, so touches count between radii 168 and 208.
		mTouchInvalidateRadius = (Math.min(mWidth, mHeight)) / 2 - longDegree - DEGREE_PROGRESS_DISTANCE - (progressWidth * 2);

		// When enabled, text sizes scale with the diameter: 396 px gives 118.8 for the value and
		// 39.6 for the hint and the title.
		if (isAutoTextSize) {
			textSize = (float) (diameter * 0.3);
			hintSize = (float) (diameter * 0.1);
			curSpeedSize = (float) (diameter * 0.1);
			vTextPaint.setTextSize(textSize);
			hintPaint.setTextSize(hintSize);
			curSpeedPaint.setTextSize(curSpeedSize);
		}
		// 绘制thumb的偏移
		translateX = (int) bgRect.centerX();
		translateY = (int) bgRect.centerY();
		// The thumb starts at startAngle. Its radius is the touch radius plus 1.5 strokes, 168 +
		// 30 = 198 in the example, which equals bgRect's radius, so the thumb rides on the arc.
		thumbXPos = (int) ((mTouchInvalidateRadius + progressWidth * 1.5) * Math.cos(Math.toRadians((int) -startAngle)));
		thumbYPos = (int) ((mTouchInvalidateRadius + progressWidth * 1.5) * Math.sin(Math.toRadians((int) -startAngle)));
	}

	/**
	 * 初始化画笔
	 */
	private void initView() {
		// Paints copy colors and widths from the fields at this point, so initConfig must already
		// have run.
		degreePaint = new Paint();
		degreePaint.setColor(longDegreeColor);

		allArcPaint = new Paint();
		allArcPaint.setAntiAlias(true);
		allArcPaint.setStyle(Paint.Style.STROKE);
		allArcPaint.setStrokeWidth(bgArcWidth);
		allArcPaint.setColor(bgArcColor);
		allArcPaint.setStrokeCap(Paint.Cap.ROUND);

		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setStrokeWidth(progressWidth);
		progressPaint.setColor(progressColor);

		distancePaint = new Paint();
		distancePaint.setAntiAlias(true);
		distancePaint.setStyle(Paint.Style.STROKE);
		distancePaint.setStrokeCap(Paint.Cap.ROUND);
		distancePaint.setStrokeWidth(dipToPx(5));
		distancePaint.setColor(ThemeColors.accentColor);

		unitPaint = new Paint();
		unitPaint.setTextSize(dipToPx(22));
		unitPaint.setColor(WAApplication.instance.getResources().getColor(R.color.iot_434343));
		unitPaint.setTextAlign(Paint.Align.CENTER);

		vTextPaint = new Paint();
		vTextPaint.setTextSize(dipToPx(40));
		vTextPaint.setColor(WAApplication.instance.getResources().getColor(R.color.iot_434343));
		vTextPaint.setTextAlign(Paint.Align.CENTER);

		hintPaint = new Paint();
		hintPaint.setTextSize(dipToPx(18));
		hintPaint.setColor(hintColor);
		hintPaint.setTextAlign(Paint.Align.CENTER);

		curSpeedPaint = new Paint();
		curSpeedPaint.setTextSize(dipToPx(18));
		curSpeedPaint.setColor(ThemeColors.accentColor);
		curSpeedPaint.setTextAlign(Paint.Align.CENTER);

		mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		rotateMatrix = new Matrix();
		if (thumb == null) {
			thumb = WAApplication.instance.getResources().getDrawable(R.drawable.light_adjustment_thumb);
		}
		// Bounds centered on the origin let onDraw place the thumb simply by translating the
		// canvas to the target point.
		int halfHeight = thumb.getIntrinsicHeight() / 2;
		int halfWidth = thumb.getIntrinsicWidth() / 2;
		thumb.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
	}

	/**
	 * 重写 onDraw 绘制View
	 * 
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		// Turns anti-aliasing and bitmap filtering on for everything drawn this frame, including
		// the thumb.
		canvas.setDrawFilter(mDrawFilter);

		if (isNeedDial) {
			// 绘制刻度(内部刻度长刻度值为5,短刻度为1)
			for (int i = 0; i < 40; i++) {
				if (i > 15 && i < 25) {
					canvas.rotate(9, centerX, centerY);
				} else if (i % 5 == 0) {
					degreePaint.setStrokeWidth(dipToPx(2));
					degreePaint.setColor(longDegreeColor);
					canvas.drawLine(centerX, centerY - diameter / 2 - (progressWidth / 2) - DEGREE_PROGRESS_DISTANCE,
							centerX, centerY - diameter / 2 - (progressWidth / 2) - DEGREE_PROGRESS_DISTANCE - longDegree, degreePaint);
					canvas.rotate(9, centerX, centerY);
				} else {
					degreePaint.setStrokeWidth(dipToPx(1.4f));
					degreePaint.setColor(shortDegreeColor);
					// Short ticks are centered within the long tick's span by moving them out by
					// half the length difference.
					canvas.drawLine(centerX, centerY - diameter / 2 - (progressWidth / 2) - DEGREE_PROGRESS_DISTANCE - ((longDegree - shortDegree) / 2), centerX,
							centerY - diameter / 2 - (progressWidth / 2) - DEGREE_PROGRESS_DISTANCE - ((longDegree - shortDegree) / 2) - shortDegree, degreePaint);
					canvas.rotate(9, centerX, centerY);
				}
			}
		}

		// 需要渐变绘制
		if (isNeedGradient) {
			// Turns the gradient's seam from the right (0 degrees) to straight down, so with the
			// default angles its color run begins near the bottom start of the arc.
			rotateMatrix.setRotate(90, centerX, centerY); // 这里要加画布中心
			sweepGradient.setLocalMatrix(rotateMatrix);
			allArcPaint.setShader(sweepGradient);
		}
		// 绘制Arc
		canvas.drawArc(bgRect, startAngle, sweepAngle, false, allArcPaint); // 主弧形
		// Same rectangle and start as the background arc, so the progress stroke covers the
		// background's first currentAngle degrees.
		canvas.drawArc(bgRect, startAngle, currentAngle, false, progressPaint); // 随后让progress覆盖一层原
		// Fixed span from 220 to 320 degrees, the upper part of the inner circle, drawn in every
		// state.
		canvas.drawArc(distanceRect, 220, 100, false, distancePaint); // 绘制距离的容量线
		if (isNeedContent) {
			// The value is truncated to an integer and follows currentValues while the animation
			// runs.
			canvas.drawText((int) currentValues + "", centerX, centerY + (textSize / 4), vTextPaint); // 数值文字
			canvas.drawText("%", centerX + textSize * 2, centerY + (textSize / 4), unitPaint); // 单位文字
		}
		if (isNeedUnit) {
			canvas.drawText(hintString, centerX, centerY + textSize * 2, hintPaint); // 说明文字
		}
		if (isNeedTitle) {
			canvas.drawText(titleString, centerX, centerY - mTouchInvalidateRadius + dipToPx(60), curSpeedPaint); // 标题文字
		}

		// Mirroring and then translating puts the thumb at (center + thumbXPos, center -
		// thumbYPos) on screen. Because thumbYPos was computed from the negated angle, this is the
		// arc point at the given angle clockwise from the right. Neither change is undone, so they
		// must stay the last canvas changes.
		canvas.scale(-1, 1, bgRect.centerX(), bgRect.centerY());
		canvas.translate(translateX - thumbXPos, translateY - thumbYPos);
		thumb.draw(canvas);

		// The animator's update listener does not invalidate, so this request is what makes the
		// animated currentAngle show; the view keeps redrawing every frame.
		invalidate();
	}

	/**
	 * 设置最大值,相等于控制每个刻度的大小
	 * 
	 * @param maxValues
	 *            最大值
	 */
	public void setMaxValues(float maxValues) {
		this.maxValues = maxValues;
		// A maxValues of 0 makes this float division yield infinity.
		degreesPerValue = sweepAngle / maxValues;
	}

	/**
	 * 设置当前值,带动画
	 * 
	 * @param currentValues
	 */
	public void setCurrentValues(float currentValues) {
		// Clamped into 0..maxValues, then animated from the current angle. With max 60 and sweep
		// 330, a value of 30 becomes 165 degrees over aniSpeed (200 ms).
		if (currentValues > maxValues) {
			currentValues = maxValues;
		}
		if (currentValues < 0) {
			currentValues = 0;
		}
		this.currentValues = currentValues;
		lastAngle = currentAngle;
		setAnimation(lastAngle, currentValues * degreesPerValue, aniSpeed);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean out = false;
		if (seekEnable) {
			// Applies only while seeking is enabled and stops scrolling parents from stealing the
			// drag until UP or CANCEL releases it. When seeking is disabled the method returns
			// false and the view takes no touches.
			getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onStartTrackingTouch();
				// A false result on ACTION_DOWN (touch outside the band or beyond the arc's span)
				// means Android delivers no further events of that gesture to this view.
				out = updateOnTouch(event);
				break;
			case MotionEvent.ACTION_MOVE:
				out = updateOnTouch(event);
				break;
			case MotionEvent.ACTION_UP:
				onStopTrackingTouch();
				setPressed(false);
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_CANCEL:
				onStopTrackingTouch();
				setPressed(false);
				getParent().requestDisallowInterceptTouchEvent(false);
				break;

			default:
				break;
			}
		}

		return out;
	}

	/**
	 * 重置滑块坐标
	 * 
	 * @param progress
	 */
	private void updateThumbPosition(int progress) {
		// The argument is the touch angle in degrees relative to startAngle, passed in from
		// updateOnTouch. Adding startAngle gives the absolute angle, which is then used the same
		// way as in onSizeChanged.
		thumbXPos = (int) ((mTouchInvalidateRadius + progressWidth * 1.5) * Math.cos(Math.toRadians((int) -(progress + startAngle))));
		thumbYPos = (int) ((mTouchInvalidateRadius + progressWidth * 1.5) * Math.sin(Math.toRadians((int) -(progress + startAngle))));
	}

	/**
	 * 通知开始拖动
	 */
	private void onStartTrackingTouch() {
		if (listener != null) {
			listener.onStartTrackingTouch2(this);
		}
	}

	/**
	 * 通知结束拖动
	 */
	private void onStopTrackingTouch() {
		if (listener != null) {
			listener.onStopTrackingTouch2(this);
		}
	}

	/**
	 * Progress is rounded from the touch angle, while the thumb follows the raw angle truncated to
	 * whole degrees, so the thumb can sit slightly off the exact angle of the value.
	 */
	private boolean updateOnTouch(MotionEvent event) {
		boolean validTouch = validateTouch(event.getX(), event.getY());
		if (!validTouch) {
			return false;
		}
		setPressed(true);
		double mTouchAngle = getTouchDegrees(event.getX(), event.getY());
		int progress = angleToProgress(mTouchAngle);
		onProgressRefresh(progress, true);
		updateThumbPosition((int) mTouchAngle);
		return true;
	}

	private boolean validateTouch(float xPos, float yPos) {
		float x = xPos - centerX;
		float y = yPos - centerY;
		// 触摸点距离中心点的距离
		float touchRadius = (float) Math.sqrt(((x * x) + (y * y)));

		// 触摸点相对弧起点的角度
		double touchD = Math.toDegrees(Math.atan2(y, x) + (Math.PI / 2) - Math.toRadians(sweepAngle - (sweepAngle - startAngle - 90)));
		// The expression reduces to the atan2 angle minus startAngle, i.e. degrees clockwise from
		// the arc start. With startAngle 105, a touch straight left (180) gives 75 and passes. A
		// touch straight down (90) gives -15, which wraps to 345, beyond the sweep of 330.
		if (touchD < 0) {
			touchD += 360;
		}
		// Both radius bounds are exclusive, while the angle bounds are inclusive, so a touch
		// exactly at either end of the arc counts.
		return touchRadius > mTouchInvalidateRadius && touchRadius < mTouchInvalidateRadius + progressWidth * 2 && touchD >= 0 && touchD <= sweepAngle;
	}

	private double getTouchDegrees(float xPos, float yPos) {
		float x = xPos - centerX;
		float y = yPos - centerY;
		// 触摸点相对弧起点的角度
		double touchD = Math.toDegrees(Math.atan2(y, x) + (Math.PI / 2) - Math.toRadians(sweepAngle - (sweepAngle - startAngle - 90)));
		// Same formula as validateTouch, wrapped once into the range 0..360.
		return touchD < 0 ? touchD + 360 : touchD;
	}

	private int angleToProgress(double angle) {
		// Example: max 60 and sweep 330 give 0.1818 per degree; an angle of 75 gives 13.6, rounded
		// to 14. The clamps keep the result within 0..maxValues.
		int progress = (int) Math.round(valuePerDegree() * angle);

		if (progress < 0) {
			progress = 0;
		}

		if (progress > maxValues) {
			progress = (int) maxValues;
		}
		return progress;
	}

	private float valuePerDegree() {
		return maxValues / sweepAngle;
	}

	private void onProgressRefresh(int progress, boolean fromUser) {
		updateProgress(progress, fromUser);
	}

	private void updateProgress(int progress, boolean fromUser) {
		this.currentValues = progress;
		if (listener != null) {
			listener.onProgressChanged(this, progress, fromUser);
		}
		// Jumps without animation: 14 of 60 across 330 degrees gives 77 degrees. The listener has
		// already received the value before the angle changes.
		currentAngle = ((float) progress / maxValues) * sweepAngle;
		lastAngle = currentAngle;
		invalidate();
	}

	/**
	 * 设置弧宽度
	 * 
	 * @param width
	 */
	public void setArcWidth(int width) {
		this.bgArcWidth = width;
	}

	/**
	 * 设置进度宽度
	 * 
	 * @param width
	 */
	public void setProgressWidth(int width) {
		// progressWidth also feeds the insets, the touch band and the thumb radius the next time
		// onSizeChanged runs, and the tick offsets in onDraw.
		this.progressWidth = width;
	}

	/**
	 * 设置字体大小
	 * 
	 * @param size
	 */
	public void setTextSize(int size) {
		this.textSize = size;
	}

	/**
	 * 设置提示字体大小
	 * 
	 * @param size
	 */
	public void setHintSize(int size) {
		this.hintSize = size;
	}

	/**
	 * 设置提示语内容
	 * 
	 * @param unit
	 */
	public void setUnit(String unit) {
		this.hintString = unit;
		invalidate();
	}

	/**
	 * 设置直径
	 * 
	 * @param diameter
	 */
	public void setDiameter(int diameter) {
		// Stored in pixels. onSizeChanged recomputes diameter from the view size, replacing this
		// value on the next size change.
		this.diameter = dipToPx(diameter);
	}

	/**
	 * 设置标题
	 * 
	 * @param titleString
	 */
	private void setTitle(String titleString) {
		this.titleString = titleString;
	}

	/**
	 * 设置是否展示标题
	 * 
	 * @param isNeedTitle
	 */
	private void setIsNeedTitle(boolean isNeedTitle) {
		this.isNeedTitle = isNeedTitle;
	}

	/**
	 * 设置是否需要单位
	 * 
	 * @param isNeedUnit
	 */
	private void setIsNeedUnit(boolean isNeedUnit) {
		this.isNeedUnit = isNeedUnit;
	}

	/**
	 * 设置是否需要刻度盘
	 * 
	 * @param isNeedDial
	 */
	private void setIsNeedDial(boolean isNeedDial) {
		this.isNeedDial = isNeedDial;
	}

	/**
	 * 设置动画
	 * 
	 * @param last
	 * @param current
	 * @param length
	 */
	private void setAnimation(float last, float current, int length) {
		// Each call builds and starts a new animator running from last to current.
		progressAnimator = ValueAnimator.ofFloat(last, current);
		progressAnimator.setDuration(length);
		progressAnimator.setTarget(currentAngle);
		progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				currentAngle = (Float) animation.getAnimatedValue();
				// Keeps the drawn number matched to the arc: 82.5 degrees at 5.5 per unit shows
				// 15.
				currentValues = currentAngle / degreesPerValue;
			}

		});
		progressAnimator.start();
	}

	/**
	 * 设置是否可以拖动
	 * 
	 * @param seekEnable
	 */
	public void setSeekEnable(boolean seekEnable) {
		this.seekEnable = seekEnable;
	}

	private int dipToPx(float dip) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Rounds half away from zero: 13 dp at density 1.5 is 19.5, plus 0.5 gives 20; -5 dp gives
		// -7.5 - 0.5 = -8.
		return (int) (dip * density + 0.5f * (dip >= 0 ? 1 : -1));
	}

	private Paint distancePaint;

	private int getScreenWidth() {
		// Full pixel width of the default display, independent of this view's own size.
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}
}
