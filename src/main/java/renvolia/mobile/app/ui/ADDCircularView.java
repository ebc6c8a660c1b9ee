package renvolia.mobile.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A circular/rounded menu tile (used from the grid menu cell layout): a filled round shape in the
 * paint colour is drawn inside the padding, behind the children, which fill the tile.
 */
public class ADDCircularView extends ViewGroup
{
	private int _pos = -1;
	private int _paintColor;
	private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF _rect = new RectF();

	public ADDCircularView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_paint.setStyle(Paint.Style.FILL);
		// a ViewGroup skips onDraw unless told otherwise
		setWillNotDraw(false);
	}

	/** The cell position; the grid menu passes -1 for every cell. */
	public void setPos(int pos)
	{
		_pos = pos;
	}

	public void setPaintColor(int color)
	{
		_paintColor = color;
		_paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children get exactly the inner size; padding larger than the view clamps it to 0.
		int w = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
		int h = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		_rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		// The corner radius is half the shorter side: a square tile becomes a circle.
		float radius = Math.min(_rect.width(), _rect.height()) / 2;
		// Example: a 100x60 inner area gives radius 30, a pill with fully round ends.
		canvas.drawRoundRect(_rect, radius, radius, _paint);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			// Child coordinates are relative to this view, hence r - l and b - t rather than r and
			// b.
			child.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
		}
	}
}
