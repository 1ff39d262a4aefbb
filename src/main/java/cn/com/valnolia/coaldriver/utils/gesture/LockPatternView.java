/*
 * Draws and tracks a 3x3 point grid as a custom view. onMeasure forces a square, and the cell
 * helpers place point centers inside it. onTouchEvent collects touched cells into selected and
 * then invalidates, so onDraw paints lines and circles from that list. Every touch-down starts
 * from a cleared pattern, and the listener is called only on finger lift with at least one cell.
 * The wrong flag changes only colours; it is set from outside and reset by the next touch-down or
 * clearPattern.
 */
package cn.com.valnolia.coaldriver.utils.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势图案控件
 * A square 3x3 grid of points. The finger links points; when it lifts, the linked points are
 * reported as a string of cell numbers 0-8 in the order they were linked (e.g. "0124").
 */
public class LockPatternView extends View {

	public interface OnPatternListener {
		void onPatternDetected(String pattern);
	}

	private static final int COLOR_NORMAL = Color.rgb(180, 180, 180);
	private static final int COLOR_RIGHT = Color.rgb(30, 168, 131);
	private static final int COLOR_WRONG = Color.rgb(230, 60, 60);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<Integer> selected = new ArrayList<Integer>();
	private OnPatternListener listener;
	private boolean wrong;
	private float touchX, touchY;
	private boolean tracking;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	/** Shows the current pattern in red until the next touch. */
	public void setDisplayWrong(boolean wrong) {
		this.wrong = wrong;
		invalidate();
	}

	public void clearPattern() {
		selected.clear();
		wrong = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		// If one side measured 0 the square would collapse to nothing, so the larger side is used
		// instead.
		if (size == 0) {
			size = Math.max(getMeasuredWidth(), getMeasuredHeight());
		}
		setMeasuredDimension(size, size);
	}

	private float cellSize() {
		// Uses the smaller side so cells stay square; a 300x300 view gives 100 px cells.
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int cell) {
		// Column is cell % 3 and row is cell / 3: in a 300 px view, cell 5 is column 2, row 1,
		// centered at (250, 150).
		return cellSize() * (cell % 3) + cellSize() / 2;
	}

	private float centerY(int cell) {
		return cellSize() * (cell / 3) + cellSize() / 2;
	}

	/** The cell whose point is under (x, y), or -1. */
	private int hit(float x, float y) {
		// A touch within a third of a cell from a center counts as a hit (33.3 px for 100 px
		// cells). Circles are drawn at a sixth, so the touch target is twice the drawn ring.
		float radius = cellSize() / 3;
		// Centers are a whole cell apart and each hit radius is a third of a cell, so hit areas
		// never overlap and the first match is the only one.
		for (int cell = 0; cell < 9; cell++) {
			float dx = x - centerX(cell);
			float dy = y - centerY(cell);
			if (dx * dx + dy * dy <= radius * radius) {
				return cell;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new stroke discards the previous pattern and its red state.
			clearPattern();
			tracking = true;
			addHit();
			break;
		case MotionEvent.ACTION_MOVE:
			addHit();
			break;
		case MotionEvent.ACTION_UP:
			tracking = false;
			// The lift point may still add one last cell before the pattern is read.
			addHit();
			if (!selected.isEmpty() && listener != null) {
				StringBuilder pattern = new StringBuilder();
				for (int cell : selected) {
					// Cells are 0-8, so each adds one digit and the string length equals the point
					// count.
					pattern.append(cell);
				}
				listener.onPatternDetected(pattern.toString());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			clearPattern();
			break;
		default:
			break;
		}
		// Redraws after every event so the trailing line follows the finger.
		invalidate();
		return true;
	}

	private void addHit() {
		int cell = hit(touchX, touchY);
		// A cell joins only once, so crossing it again adds nothing. Cells passed between two
		// touch samples without being hit are not filled in.
		if (cell >= 0 && !selected.contains(cell)) {
			selected.add(cell);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = cellSize() / 6;
		int activeColor = wrong ? COLOR_WRONG : COLOR_RIGHT;
		// 连线
		paint.setStyle(Paint.Style.STROKE);
		// Line width is a third of the ring radius, which is cellSize/18.
		paint.setStrokeWidth(radius / 3);
		paint.setColor(activeColor);
		for (int i = 1; i < selected.size(); i++) {
			canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
					centerX(selected.get(i)), centerY(selected.get(i)), paint);
		}
		// While the finger is down, an extra line runs from the last linked point to the finger.
		if (tracking && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
		}
		// 圆点
		for (int cell = 0; cell < 9; cell++) {
			boolean on = selected.contains(cell);
			paint.setColor(on ? activeColor : COLOR_NORMAL);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(radius / 6);
			canvas.drawCircle(centerX(cell), centerY(cell), radius, paint);
			if (on) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(centerX(cell), centerY(cell), radius / 3, paint);
			}
		}
	}
}
