/*
 * A custom button row that draws a name on the left and an arrow at the right edge, with an
 * optional value text right-aligned just left of the arrow. While pressed, it draws an orange
 * background and the pressed arrow. When enabled, it draws white text and the arrow; when
 * disabled, it draws gray text and no arrow, and releases do not click. onMeasure stores the size
 * that onTouchEvent uses for hit-testing and onDraw uses for layout. The setters store values and
 * call invalidate() so the next onDraw shows the change.
 */
package com.TELBELIA.NEPTUN.Libraries;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.R;

public class ViewButtonNotPic extends View
{
    /**
     * Gates Click() in onTouchEvent and chooses the text colour and arrow visibility in onDraw.
     */
    private boolean Boolean_Enabled = true;
    private int Int_Offset = 0, Int_ViewHeight = 0, Int_ViewWidth = 0;
    /**
     * The warning bitmaps are drawn only when non-null, and SetTextValue sets both to null.
     */
    private Bitmap Bitmap_Arrow = null, Bitmap_ArrowPressed = null, Bitmap_Warning = null, Bitmap_WarningPressed = null;
    private Context Context_ = null;
    private Paint Paint_ = null;
    private String String_Name = "", String_Value = "";
    /**
     * A no-op default means releases are safe to handle before SetButtonListener is called.
     */
    private ButtonListener ButtonListener_ = new ButtonListener()
    {
        public void Click()
        {
        }
    };

    public ViewButtonNotPic(final Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Context_ = context;
        Int_Offset = Utilities.DpToPx(10, context);
        Paint_ = new Paint();
        Paint_.setAntiAlias(true);
        // The text size and colour are set once here; onDraw only changes the colour after this.
        Paint_.setTextSize(getResources().getDimension(R.dimen.Text));
        Paint_.setStyle(Paint.Style.FILL);
        Paint_.setColor(getResources().getColor(R.color.White));

        // Activity_Fragments.Resources_ must be non-null at construction, and the arrow drawables
        // must be BitmapDrawables, or this line throws.
        Bitmap_Arrow = (((BitmapDrawable) (Activity_Fragments.Resources_.getDrawable(R.drawable.arrow))).getBitmap());
        Bitmap_Arrow = Utilities.ResizeBitmap(Utilities.DpToPx(20, context), 0, Bitmap_Arrow);

        Bitmap_ArrowPressed = (((BitmapDrawable) (Activity_Fragments.Resources_.getDrawable(R.drawable.arrow_pressed))).getBitmap());
        Bitmap_ArrowPressed = Utilities.ResizeBitmap(Utilities.DpToPx(20, context), 0, Bitmap_ArrowPressed);
    }

    //Метод, который меняет свойство enable кнопки (значение аргумента инвертируется)
    public void SetEnabled(boolean b)
    {
        // As a result SetEnabled(true) disables the row: the text turns gray, the arrow is hidden
        // and clicks stop.
        Boolean_Enabled =! b;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                break;

            case MotionEvent.ACTION_MOVE:
                final float x = event.getX();
                final float y = event.getY();

                // Leaving the bounds clears the pressed state for good in this gesture; only
                // ACTION_DOWN sets it again.
                if (x < 0 || x > Int_ViewWidth || y < 0 || y > Int_ViewHeight)
                    setPressed(false);

                invalidate();

                break;

            case MotionEvent.ACTION_UP:
                setPressed(false);

                final float x1 = event.getX();
                final float y1 = event.getY();

                // The bounds are strict, so a release on the exact edge (x = 0 or x =
                // Int_ViewWidth) does not click.
                if (x1 > 0 && x1 < Int_ViewWidth && y1 > 0 && y1 < Int_ViewHeight)
                    if (ButtonListener_ != null && Boolean_Enabled == true)
                        ButtonListener_.Click();

                invalidate();

                break;

            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                invalidate();
                break;
        }

        return true;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        Bitmap bitmap = null;
        Bitmap bitmap2 = null;
        // The pressed state takes priority over enabled: a pressed disabled row still draws white
        // text on orange.
        if (isPressed())
        {
            bitmap = Bitmap_ArrowPressed;
            bitmap2 = Bitmap_WarningPressed;
            Paint_.setColor(Activity_Fragments.Resources_.getColor(R.color.White));
            Rect background = new Rect();
            background.set(0, 0, canvas.getWidth(), canvas.getHeight());
            Paint pBack = new Paint();
            pBack.setColor(Context_.getResources().getColor(R.color.Orange));
            pBack.setStyle(Paint.Style.FILL);
            canvas.drawRect(background, pBack);
        } else
        {
            bitmap = Bitmap_Arrow;
            bitmap2 = Bitmap_Warning;
            if (Boolean_Enabled)
                Paint_.setColor(Activity_Fragments.Resources_.getColor(R.color.White));
            else
                Paint_.setColor(Activity_Fragments.Resources_.getColor(R.color.Gray));
            Rect background = new Rect();
            background.set(0, 0, canvas.getWidth(), canvas.getHeight());
            Paint pBack = new Paint();
            pBack.setColor(Context_.getResources().getColor(R.color.Translucent));
            pBack.setStyle(Paint.Style.FILL);
            canvas.drawRect(background, pBack);
        }
        // Right-aligns the arrow one offset from the edge. For example, a width of 600, an offset
        // of 20 and an arrow width of 40 give x = 540. This x is computed even when the arrow is
        // hidden, so the value text keeps the same spot.
        int bitmap_x=Int_ViewWidth - Int_Offset - bitmap.getWidth();
        if (Boolean_Enabled)
        {
            canvas.drawBitmap(bitmap, bitmap_x, (Int_ViewHeight - bitmap.getHeight()) / 2, null);
        }
        if (bitmap2!= null)
        {
            canvas.drawBitmap(bitmap2, bitmap_x-Int_Offset-bitmap2.getWidth(), (Int_ViewHeight - bitmap2.getHeight()) / 2, null);
        }


        final int h = (int) Paint_.getTextSize();
        // Empty strings are skipped. The baseline centres a text box of height h and puts the
        // baseline at 90% of h, for example a height of 100 and h = 30 give 35 + 27 = 62.
        if (!String_Name.equals(""))
            canvas.drawText(String_Name, Int_Offset, (Int_ViewHeight - h) / 2 + h * 9 / 10, Paint_);
        if (!String_Value.equals(""))
        {
            // Right-aligns the value just before the arrow gap; with the numbers above and a text
            // width of 100 it starts at 540 - 20 - 100 = 420.
            final int width1 = (int) Paint_.measureText(String_Value);
            canvas.drawText(String_Value, bitmap_x - Int_Offset - width1, (Int_ViewHeight - h) / 2 + h * 9 / 10, Paint_);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Both sides start from the MenuItems dimension. AT_MOST clamps each side, and only the
        // width takes an EXACTLY size.
        Int_ViewHeight = (int) getResources().getDimension(R.dimen.MenuItems);
        Int_ViewWidth = (int) getResources().getDimension(R.dimen.MenuItems);

        if (heightMode == MeasureSpec.AT_MOST)
            Int_ViewHeight = Math.min(Int_ViewHeight, heightSize);

        if (widthMode == MeasureSpec.AT_MOST)
            Int_ViewWidth = Math.min(Int_ViewWidth, widthSize);
        else if (widthMode == MeasureSpec.EXACTLY)
            Int_ViewWidth = widthSize;

        setMeasuredDimension(Int_ViewWidth, Int_ViewHeight);
    }

    /**
     * Null is accepted; onTouchEvent then skips the click.
     */
    public void SetButtonListener(final ButtonListener buttonListener)
    {
        ButtonListener_ = buttonListener;
    }

    public void SetTextName(final String name)
    {
        String_Name = name;
        invalidate();
    }

    /**
     * Setting a value also clears both warning bitmaps, so no warning icon is drawn after this
     * call.
     */
    public void SetTextValue(final String value)
    {
        String_Value = value;
        Bitmap_Warning=null;
        Bitmap_WarningPressed=null;
        invalidate();
    }
    /**
     * Returns the value text, not the name.
     */
    public String GetText()
    {
        return String_Value;
    }

    public static interface ButtonListener
    {
        public void Click();
    }
}
