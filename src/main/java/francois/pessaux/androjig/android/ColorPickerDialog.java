/*
 * A dialog offering a grid of colours, the first one being the colour it starts from. A touch on
 * a colour hands it to the listener as an ARGB int and closes the dialog.
 */
package francois.pessaux.androjig.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import francois.pessaux.android.R;

public class ColorPickerDialog extends Dialog {

    /** Gets the colour picked by the user. */
    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    /** Number of colours on each side of the grid. */
    private static final int GRID_SIZE = 4;

    /** Side of a colour's cell, in pixels. */
    private static final int CELL_SIZE = 64;

    private final OnColorChangedListener listener;
    private final int initialColor;


    public ColorPickerDialog(
            Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        this.listener = listener;
        this.initialColor = initialColor;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pickColorStr);
        setContentView(new ColorsView(getContext()));
    }


    /**
     * The colour of the cell 'index': the initial colour, white, dark grey, black, then twelve
     * hues around the colour wheel.
     */
    private int colorAt(int index) {
        switch (index) {
        case 0: return initialColor;
        case 1: return Color.WHITE;
        case 2: return Color.DKGRAY;
        case 3: return Color.BLACK;
        default: return Color.HSVToColor(new float[] { (index - 4) * 30f, 1f, 1f });
        }
    }


    /** Draws the grid of colours and takes the user's touch. */
    private class ColorsView extends View {
        private final Paint paint = new Paint();

        ColorsView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(GRID_SIZE * CELL_SIZE, GRID_SIZE * CELL_SIZE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < GRID_SIZE * GRID_SIZE; i++) {
                paint.setColor(colorAt(i));
                int left = (i % GRID_SIZE) * CELL_SIZE;
                int top = (i / GRID_SIZE) * CELL_SIZE;
                canvas.drawRect(left, top, left + CELL_SIZE, top + CELL_SIZE, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int column = Math.min(GRID_SIZE - 1, Math.max(0, (int)event.getX() / CELL_SIZE));
                int line = Math.min(GRID_SIZE - 1, Math.max(0, (int)event.getY() / CELL_SIZE));
                listener.colorChanged(colorAt(line * GRID_SIZE + column));
                dismiss();
            }
            return true;
        }
    }
}
