/*
 * Draws a speedometer-style dial: a 240° background arc with long and short ticks, ten text
 * labels, an inner green-to-red gradient arc, and a needle at the current velocity. onMeasure must
 * run before onDraw, because it fixes the shared geometry (radius, centre, both arc rectangles,
 * pointer lengths) that onDraw and pointOnArc read. setVelocity moves the needle by storing the
 * value and requesting a redraw. Angles follow the canvas convention: 0° at three o'clock,
 * increasing clockwise.
 */
package com.lanvinia.flowcat.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.lanvinia.flowcat.R;

public class DashboardView4 extends View {
	private Paint paint;// 画笔
	private RectF arcCircleRectF;// 弧所在的矩形区域
	private RectF arcCircleRectF2;// 有渐变层弧所在的矩形区域
	// 颜色数组
	private int[] mColors;
	private int padding;//边缘

	/**
	 * Starting at 150° and sweeping 240° ends at 390°, which is 30°, leaving the bottom 120°
	 * undrawn.
	 */
	private int startAngle = 150;//从哪个角度开始画
	private int sweepAngle = 240;//要画多少度
	private String[] textArray;// 文本数组,存放仪表盘说明文字

	private int arcWidth;//大刻度圆圈 宽度
	private int longTickLength;//大刻度线 长度
	private int textOffset;// 文字距离表盘边缘的距离

	private int maxVelocity = 180; // 速度最大值
	/**
	 * Nine gaps between long ticks give ten long ticks, one for each entry of textArray.
	 */
	private int longTickCount = 9; // 长刻度的个数 文字个数
	// 两个长刻度之间被分成的小格数
	private int subdivisions = 2;
	private int radius;
	private int pointerLength;// 指针长度
	private int pointerTailLength;// 指针尾部长度

	private Rect rect_txt;

	private float centerX;// 画弧形的圆心所在的X坐标
	private float centerY;// 画弧形的圆心所在的Y坐标

	// 默认速度
	private int mCurrentVelocity = 0;
	// 用于测量说明文字高度的参考文字
	private String labelHeightText = "256kb";

	public DashboardView4(Context context) {
		this(context, null);
	}

	public DashboardView4(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DashboardView4(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	/**
	 * Both converters use the system display metrics rather than this view's resources and
	 * truncate toward zero; dp2px(3) at density 2.75 is 8.25, giving 8.
	 */
	private int sp2px(int sp){
		Resources r = Resources.getSystem();
		DisplayMetrics dm = r.getDisplayMetrics();
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, dm);
	}
	private int dp2px(int dp){
		Resources r = Resources.getSystem();
		DisplayMetrics dm = r.getDisplayMetrics();
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
	}

	private void init() {
		arcWidth = dp2px(3);
		// Long ticks reach 8dp inward past the arc stroke, and labels sit 4dp further in than a
		// long tick's inner end.
		longTickLength = arcWidth + dp2px(8);
		textOffset = longTickLength + dp2px(4);
		// 设置画笔样式
		paint = new Paint();
		paint.setAntiAlias(true); // 抗锯齿
		paint.setStrokeCap(Paint.Cap.ROUND); // 圆角样式

		arcCircleRectF = new RectF();// 小弧形
		arcCircleRectF2 = new RectF();// 有渐变层弧形
		rect_txt = new Rect();
		// Index i labels the tick at startAngle + i·sweepAngle/longTickCount.
		textArray = new String[] {"0", "256kb", "512kb", "1M", "5M", "10M", "15M", "20M", "22M", "25M" };
		//渐变
		mColors =new int[3];
		mColors[0] = ContextCompat.getColor(getContext(), R.color.color_green);
		mColors[1] = ContextCompat.getColor(getContext(), R.color.color_yellow);
		mColors[2] = ContextCompat.getColor(getContext(), R.color.color_red);//扫描渐变
	}

	/**
	 * 控件自己会调用这个方法来确定显示的宽和高
	 * 
	 * @param widthMeasureSpec
	 *            对控件宽度的限制，这是一个int值，其中包含mode，和size，任何时候都可以用工具类分解出来
	 *            Mode一共有三种： 1.EXACTLY - 父控件指定了控件尺寸 2.AT_MOST - 父控件指定了控件最大尺寸
	 *            3.UNSPECIFIED - 设么也没指定，想要多大就多大
	 * @param heightMeasureSpec
	 *            参见widthMeasureSpec
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// 处理padding
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		// Every side takes the largest padding so the dial stays centred; paddings 4, 10, 0 and 6
		// all become 10.
		int maxPadding = Math.max(paddingLeft, paddingTop);
		maxPadding = Math.max(maxPadding, paddingRight);
		maxPadding = Math.max(maxPadding, paddingBottom);
		padding = maxPadding;
		// 重新设置padding
		setPadding(padding, padding, padding, padding);

		// 设置自定义View的宽，建议值260dp
		int width = resolveSize(dp2px(260), widthMeasureSpec);
		// 实际的圆半径
		radius = (width - padding * 2 - arcWidth * 2) / 2;
		// 设置自定义View的高
		int height;
		// 建议高度
		int suggestHeight;
		// 获取起始角度圆点X,Y
		float[] startXY = pointOnArc(radius, startAngle);
		// 获取终点角度圆点X,Y
		float[] endXY = pointOnArc(radius, startAngle + sweepAngle);
		// pointOnArc adds the centre, which is set only below and changes between passes, so it is
		// taken off again: both ends lie radius/2 below the centre, so the height is 1.5·radius +
		// 2·arcWidth on every pass.
		suggestHeight = (int) Math.max(startXY[1] - centerY + radius + arcWidth * 2, endXY[1] - centerY + radius + arcWidth * 2);
		// Example: width 780px, padding 0 and arcWidth 9 give radius (780 − 18)/2 = 381, so the
		// height is 190.5 + 381 + 18 = 589.5, truncated to 589, plus top and bottom padding.
		height = suggestHeight + getPaddingTop() + getPaddingBottom();
		// 保存测量好的宽高
		setMeasuredDimension(width, height);
		// Both centre coordinates come from the width, treating the dial as a square of that side.
		// The rectangle below is that square inset by padding + arcWidth, so its circle matches
		// radius. Its part below the measured height falls in the 120° gap the arc never draws.
		centerX = centerY = getMeasuredWidth() / 2.0f;// 仪表盘中心X,Y坐标点
		// 设置新的圆所在矩形区域
		arcCircleRectF.set(
				getPaddingLeft() + arcWidth,
				getPaddingTop() + arcWidth,
				getMeasuredWidth() - getPaddingRight() - arcWidth,
				getMeasuredWidth() - getPaddingBottom() - arcWidth
		);
		// Measures "0" at 16sp. The inner gradient arc is inset by textOffset, this text height
		// and another 50dp on each side.
		paint.setTextSize(sp2px(16));// 字号
		paint.getTextBounds("0", 0, "0".length(), rect_txt);

		// 设置内径弧形圆所在矩形区域
		arcCircleRectF2.set(
				getPaddingLeft() + textOffset + rect_txt.height() + dp2px(50) ,
				getPaddingTop() + textOffset + rect_txt.height() + dp2px(50) ,
				getMeasuredWidth() - getPaddingRight() - textOffset - rect_txt.height() - dp2px(50) ,
				getMeasuredWidth() - getPaddingBottom() - textOffset - rect_txt.height() - dp2px(50)
		);
		// 指针的长度
		pointerLength = radius - dp2px(50);
		// The tail extends 25dp past the centre, opposite the needle tip.
		pointerTailLength = dp2px(25);
		
	}

	/**
	 * 根据角度计算圆心外指定半径处的坐标点，角度从3点钟方向开始顺时针计算
	 * 
	 * @param radius
	 *            半径
	 * @param temAngle
	 *            角度
	 * @return X-Y坐标点
	 */
	public float[] pointOnArc(int radius, float temAngle) {

		// Every branch reduces to (centerX + r·cos a, centerY + r·sin a) with y growing downward.
		// The else branch also serves angles of 360° and above, since cos(360−a) = cos a and
		// −sin(360−a) = sin a. For example, 390° gives radian −30° and the point (centerX +
		// 0.866r, centerY + 0.5r), the same as for 30°.
		float[] fArr = new float[2];
		// 计算角度所在弧度
		double radian = Math.toRadians(temAngle);
		// 根据圆心 算第一像限
		if (temAngle < 90f) {
			fArr[0] = (float) (centerX + radius * Math.cos(radian));
			fArr[1] = (float) (centerY + radius * Math.sin(radian));
			// 根据圆心 算第二像限
		} else if (temAngle == 90f) {
			fArr[0] = centerX;
			fArr[1] = centerY + radius;
		} else if (temAngle > 90f && temAngle < 180f) {
			radian = Math.PI * (180 - temAngle) / 180.0;
			fArr[0] = (float) (centerX - radius * Math.cos(radian));
			fArr[1] = (float) (centerY + radius * Math.sin(radian));
			// 根据圆心 算第三像限
		} else if (temAngle == 180f) {
			fArr[0] = centerX - radius;
			fArr[1] = centerY;
		} else if (temAngle > 180f && temAngle < 270f) {
			radian = Math.PI * (temAngle - 180) / 180.0;
			fArr[0] = (float) (centerX - radius * Math.cos(radian));
			fArr[1] = (float) (centerY - radius * Math.sin(radian));
			// 根据圆心 算第四像限
		} else if (temAngle == 270f) {
			fArr[0] = centerX;
			fArr[1] = centerY - radius;
		} else {
			radian = Math.PI * (360 - temAngle) / 180.0;
			fArr[0] = (float) (centerX + radius * Math.cos(radian));
			fArr[1] = (float) (centerY - radius * Math.sin(radian));
		}
		return fArr;
	}

	/**
	 * 获取当前速度
	 */
	public int getVelocity() {
		return mCurrentVelocity;
	}

	/**
	 * 设置速度，超出范围的值被忽略
	 * 
	 * @param velocity 速度
	 */
	public void setVelocity(int velocity) {
		// Values outside minVelocity..maxVelocity, or equal to the current one, change nothing and
		// cause no redraw. postInvalidate lets callers on any thread request the redraw.
		if (mCurrentVelocity != velocity && velocity >= minVelocity
				&& velocity <= maxVelocity) {
			mCurrentVelocity = velocity;
			postInvalidate();
		}
	}

	/**
	 * 速度最小值
	 */
	private int minVelocity =0;

	/**
	 * 绘制部分
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.STROKE);//描边
		paint.setStrokeWidth(arcWidth); 
		paint.setColor(ContextCompat.getColor(getContext(), R.color.color_light));
		canvas.drawArc(arcCircleRectF, startAngle, sweepAngle, false, paint);// 画仪表盘背景圆弧
		// 绘制第一根（两根）长刻度线
		float lineStartX = (float) (padding + arcWidth +  radius * (1.0 - Math.cos(Math.toRadians(startAngle - 180))));
		float lineStartY = (float) (padding + arcWidth +  radius * (1.0 - Math.sin(Math.toRadians(startAngle - 180))));

		float lineStopX = (float) (padding + arcWidth +  radius - (radius - longTickLength)
				* Math.cos(Math.toRadians(startAngle - 180)));
		float lineStopY = (float) (padding + arcWidth +  radius - (radius - longTickLength)
				* Math.sin(Math.toRadians(startAngle - 180)));
		// save/restore brackets the rotations, so later drawing is back in unrotated coordinates.
		canvas.save();//压栈
		// 画第一跟（两根）长刻度线
		canvas.drawLine(lineStartX, lineStartY, lineStopX, lineStopY, paint);
		// 先根据当前圆弧环绕中心点旋转的角度 画出所有的长刻度线
		float rotated = (sweepAngle * 1.0f / longTickCount);
		// 旋转画布，画刻度线

		for (int i = 0; i < longTickCount; i++) {
			// Rotating before each draw places the nine copies at 150° + k·26.67° for k = 1..9,
			// the last at 390°. Together with the first tick that makes ten long ticks.
			canvas.rotate(rotated, centerX, centerY);
			canvas.drawLine(lineStartX, lineStartY, lineStopX, lineStopY, paint);
		}
		canvas.restore();//出栈
		canvas.save();
		// 画短刻度线
		paint.setStrokeWidth(arcWidth / 2f);
		float mShortStopX = (float) (padding + arcWidth +  radius - (radius - longTickLength * 2 / 3f)
				* Math.cos(Math.toRadians(startAngle - 180)));
		float mShortStopY = (float) (padding + arcWidth +  radius - (radius - longTickLength * 2 / 3f)
				* Math.sin(Math.toRadians(startAngle - 180)));
		// 将第一根短刻度线画出来
		canvas.drawLine(lineStartX, lineStartY, mShortStopX, mShortStopY, paint);
		// 画剩下的短刻度线
		float rotatedCopy = (sweepAngle * 1.0f / (longTickCount * subdivisions));
		// Short ticks step 240/18 = 13.33° and are two thirds of a long tick. Odd i falls between
		// long ticks; even i falls on a long tick and is skipped.
		for (int i = 1; i < longTickCount * subdivisions; i++) {
			canvas.rotate(rotatedCopy, centerX, centerY);
			if (i % subdivisions != 0) {
				canvas.drawLine(lineStartX, lineStartY, mShortStopX, mShortStopY,
						paint);
			}
		}
		canvas.restore();
		// 绘制刻度文字
		paint.setTextSize(sp2px(16));// 字号
		paint.setStyle(Paint.Style.FILL);
		// 旋转的角度
		float rotatedText = sweepAngle * 1.0f / longTickCount;
		for (int i = 0; i <= longTickCount; i++) {
			float currentAngle = startAngle + (i * rotatedText);
			float[] temPointF = pointOnArc(radius - textOffset, currentAngle);
			// Alignment depends on the label angle. 150° (i=0) gets LEFT, so the text runs inward
			// from the left side. 30° (i=9, 390 mod 360) gets RIGHT, and top angles such as
			// 256.67° (i=4) get CENTER.
			if (currentAngle % 360 > 135 && currentAngle % 360 < 225) {
				paint.setTextAlign(Paint.Align.LEFT);
			} else if ((currentAngle % 360 >= 0 && currentAngle % 360 < 45)
					|| (currentAngle % 360 > 315 && currentAngle % 360 <= 360)) {
				paint.setTextAlign(Paint.Align.RIGHT);
			} else {
				paint.setTextAlign(Paint.Align.CENTER);
			}

			// Measures the first n characters of labelHeightText, where n is the label's length. A
			// label longer than labelHeightText would throw.
			paint.getTextBounds(labelHeightText, 0, textArray[i].length(),  rect_txt);
			// The height comes from labelHeightText, not the label itself; "1M" is measured as
			// "25".
			int textHeight = rect_txt.height();
			// Labels 2..7, on the upper part of the dial, drop a full text height below their
			// point. Label 3 (230°) also shifts right by half a height and label 6 (310°) shifts
			// left by half. Labels 0, 1, 8 and 9 drop only half a height.
			if (i > 1 && i < longTickCount-1){
				if (i == 3){
					canvas.drawText(textArray[i],
							temPointF[0] + textHeight/2,
							temPointF[1] +textHeight, paint);// 画文字
				}else if (i == longTickCount - 3){
					canvas.drawText(textArray[i],
							temPointF[0] - textHeight/2 ,
							temPointF[1] + textHeight, paint);// 画文字
				}else {
					canvas.drawText(textArray[i],
							temPointF[0] ,
							temPointF[1] + textHeight, paint);// 画文字
				}

			}else {
				canvas.drawText(textArray[i],
						temPointF[0] ,
						temPointF[1] + textHeight/2, paint);// 画文字
			}

		}
		/** 绘制有渐变层的进度区域圆弧 **/
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp2px(10));
		paint.setShader(buildSweepGradient());
		// Trimmed 1° at each end, so the arc runs from 151° to 389° within the inner rectangle
		// from onMeasure.
		canvas.drawArc(arcCircleRectF2, startAngle + 1, sweepAngle -2, false, paint);
		/**
		 * -----------------------------绘制仪表盘指针-------------------------------
		 */
		// 绘制刻度圆环（中心原点）
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.FILL);
		// Clearing the shader lets the hub and needle draw in flat colours.
		paint.setShader(null);
		int r2 = radius / 8;
		// Integer arithmetic truncates sweepAngle·v / 180. v = 90 gives 120, so the needle points
		// at 270° (straight up); v = 1 gives 1° rather than 1.33°.
		float needleAngle = startAngle + (sweepAngle * (mCurrentVelocity - minVelocity)) / (maxVelocity - minVelocity);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.color_dark_light));
		canvas.drawCircle(centerX, centerY, r2, paint);
		// The needle stroke is a third of the hub radius, also integer-divided.
		paint.setStrokeWidth(r2 / 3);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.color_light));
		// 画指针（两根线）
		float[] temPointF2 = pointOnArc(pointerLength, needleAngle);
		canvas.drawLine(temPointF2[0], temPointF2[1], centerX, centerY, paint);
		// Adding 180° points the tail opposite the tip. The resulting angles run from 330° to
		// 570°, and pointOnArc's else branch handles those above 270°.
		float[] temPointF3 = pointOnArc(pointerTailLength, needleAngle + 180);
		canvas.drawLine(centerX, centerY, temPointF3[0], temPointF3[1], paint);
	}

	/**
	 * Gradient stops are at 0, 0.3888889 (140°) and 240/360 (the full sweep) for green, yellow and
	 * red. Rotating by startAngle − 3 = 147° moves stop 0 to 147°, just before the arc begins at
	 * 151°. Yellow then lands at 287° and red at 387°, just before the arc ends at 389°.
	 */
	private SweepGradient buildSweepGradient() {
		SweepGradient sweepGradient = new SweepGradient(centerX, centerY, mColors,
				new float[]{0f,0.3888889f, sweepAngle / 360f});
		Matrix localMatrix = new Matrix();
		localMatrix.setRotate(startAngle - 3,centerX,centerY);
		sweepGradient.setLocalMatrix(localMatrix);
        return sweepGradient;
	}
}
