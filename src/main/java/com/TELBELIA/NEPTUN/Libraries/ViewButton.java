/*
 * A custom button row that draws a module icon on the left, with a name line and three smaller
 * text lines to its right. The icon is the normal or the error picture depending on the status
 * byte. While pressed, the row draws an orange background and the pressed icon. A release inside
 * the bounds calls the ButtonListener. onMeasure stores the size in Int_ViewWidth/Int_ViewHeight,
 * and onTouchEvent and onDraw both read that size for hit-testing and layout. The setters store
 * text or status and call invalidate() so the next onDraw shows the change.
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

public class ViewButton extends View
{
    /**
     * Checked in onTouchEvent before Click() is called; nothing shown here changes it from true.
     */
    private boolean Boolean_Enabled = true;
    /**
     * Int_ViewWidth and Int_ViewHeight stay 0 until onMeasure runs, so a touch before the first
     * measure can never fall inside the bounds.
     */
    private int Int_Offset = 0, Int_ViewHeight = 0, Int_ViewWidth = 0;
    /**
     * The normal, error and pressed icons are decoded and scaled once in the constructor, so
     * onDraw only has to pick one.
     */
    private Bitmap Bitmap_Module = null, Bitmap_Module_red = null, Bitmap_ModulePressed = null;
    private Context Context_ = null;
    private Paint Paint_ = null;
    private String String_Name = "", String_Value = "", String_Valve_Status = "", String_Mode_Read = "";
    /**
     * Starts at 0; onDraw shows Bitmap_Module for 0 and Bitmap_Module_red for any other value.
     */
    private byte Status;
    /**
     * A no-op default lets a release be handled before SetButtonListener is called.
     */
    private ButtonListener ButtonListener_ = new ButtonListener()
    {
        public void Click()
        {
        }
    };

    public ViewButton(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        Context_ = context;
        Int_Offset = Utilities.DpToPx(10, context);
        Paint_ = new Paint();
        Paint_.setAntiAlias(true);
        Paint_.setStyle(Paint.Style.FILL);

        // Activity_Fragments.Resources_ must already be non-null here or construction throws a
        // NullPointerException, and each drawable must be a BitmapDrawable or the cast throws a
        // ClassCastException.
        Bitmap_Module = (((BitmapDrawable) (Activity_Fragments.Resources_.getDrawable(R.drawable.module_pic))).getBitmap());
        Bitmap_Module_red = (((BitmapDrawable) (Activity_Fragments.Resources_.getDrawable(R.drawable.module_error))).getBitmap());
        Bitmap_ModulePressed = (((BitmapDrawable) (Activity_Fragments.Resources_.getDrawable(R.drawable.module_pic_pressed))).getBitmap());

        Bitmap_Module = Utilities.ResizeBitmap(Utilities.DpToPx(60, context), 0, Bitmap_Module);
        Bitmap_Module_red = Utilities.ResizeBitmap(Utilities.DpToPx(60, context), 0, Bitmap_Module_red);
        Bitmap_ModulePressed = Utilities.ResizeBitmap(Utilities.DpToPx(60, context), 0, Bitmap_ModulePressed);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        // Every action returns true, so this view keeps receiving the MOVE/UP/CANCEL events of a
        // gesture it started.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                break;

            case MotionEvent.ACTION_MOVE:
                final float x = event.getX(), y = event.getY();

                // Dragging outside clears the pressed state, and only ACTION_DOWN sets it again,
                // so moving back inside does not restore the highlight.
                if (x < 0 || x > Int_ViewWidth || y < 0 || y > Int_ViewHeight)
                    setPressed(false);

                invalidate();

                break;

            case MotionEvent.ACTION_UP:
                setPressed(false);

                final float x1 = event.getX(), y1 = event.getY();

                // The bounds are strict, so with a width of 300 a release at x = 0 or x = 300 does
                // not click. The listener is also checked for null because SetButtonListener
                // accepts null.
                if (x1 > 0 && x1 < Int_ViewWidth && y1 > 0 && y1 < Int_ViewHeight)
                    if (ButtonListener_ != null && Boolean_Enabled)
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

        // Pressed: full-canvas orange fill under the pressed icon; otherwise a translucent fill
        // under the status icon.
        if (isPressed())
        {
            bitmap = Bitmap_ModulePressed;
            Paint_.setColor(Activity_Fragments.Resources_.getColor(R.color.White));
            Rect background = new Rect();
            background.set(0, 0, canvas.getWidth(), canvas.getHeight());
            Paint pBack = new Paint();
            pBack.setColor(Context_.getResources().getColor(R.color.Orange));
            pBack.setStyle(Paint.Style.FILL);
            canvas.drawRect(background, pBack);
        } else
        {
            if (Status == 0)      bitmap = Bitmap_Module;
            else bitmap = Bitmap_Module_red;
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

        // Vertically centres the icon, for example with a height of 200 and an icon height of 120
        // it is drawn at y = 40, Int_Offset px from the left.
        canvas.drawBitmap(bitmap, Int_Offset, (Int_ViewHeight - bitmap.getHeight()) / 2, null);
        Paint_.setTextSize(getResources().getDimension(R.dimen.Text));
        Paint_.setColor(getResources().getColor(R.color.White));

        int h = (int) Paint_.getTextSize();

        // Text starts one offset right of the icon, and its baseline is a third of the free height
        // plus the text size. For example, a height of 200, an icon height of 120 and a size of 30
        // give (80 / 3) + 30 = 56.
        canvas.drawText(String_Name, 2 * Int_Offset + bitmap.getWidth(), (Int_ViewHeight - bitmap.getHeight()) / 3 + h, Paint_);

        // The secondary lines use 80% of the name size (30 becomes 24), and their baselines step
        // by that size. With the example above (26 + 12 + 48) the baselines are 86, 110 and 134.
        Paint_.setTextSize(getResources().getDimension(R.dimen.Text) / 10 * 8);
        Paint_.setColor(getResources().getColor(R.color.GrayforTemp));
        h = (int) Paint_.getTextSize();
        canvas.drawText(String_Value, 2 * Int_Offset + bitmap.getWidth(), (Int_ViewHeight - bitmap.getHeight()) / 3 + h/2 + 2*h, Paint_);
                canvas.drawText(String_Valve_Status, 2 * Int_Offset + bitmap.getWidth(), (Int_ViewHeight - bitmap.getHeight()) / 3 + h/2 + 3*h, Paint_);
                        canvas.drawText(String_Mode_Read, 2 * Int_Offset + bitmap.getWidth(), (Int_ViewHeight - bitmap.getHeight()) / 3 + h/2 + 4*h, Paint_);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Both sides start from the MenuItemModule dimension. AT_MOST clamps each side, and only
        // the width takes an EXACTLY size; an EXACTLY height is not taken.
        Int_ViewHeight = (int) getResources().getDimension(R.dimen.MenuItemModule);
        Int_ViewWidth = (int) getResources().getDimension(R.dimen.MenuItemModule);

        if (heightMode == MeasureSpec.AT_MOST)
            Int_ViewHeight = Math.min(Int_ViewHeight, heightSize);

        if (widthMode == MeasureSpec.AT_MOST)
            Int_ViewWidth = Math.min(Int_ViewWidth, widthSize);
        else if (widthMode == MeasureSpec.EXACTLY)
            Int_ViewWidth = widthSize;

        setMeasuredDimension(Int_ViewWidth, Int_ViewHeight);
    }

    /**
     * Passing null is allowed; clicks are then ignored because onTouchEvent checks for null.
     */
    public void SetButtonListener(final ButtonListener buttonListener)
    {
        ButtonListener_ = buttonListener;
    }

    /**
     * Each setter stores its value and invalidates, so the change appears on the next draw.
     */
    public void SetTextName(final String name)
    {
        String_Name = name;
        invalidate();
    }
    public void SetStatus(final byte status)
    {
        Status = status;
        invalidate();
    }
    public void SetTextValue(final String value)
    {
        String_Value = value;
        invalidate();
    }
    public void SetTextValve(final String value)
    {
        String_Valve_Status = value;
        invalidate();
    }
    public void SetModeRead(final String value)
    {
        String_Mode_Read = value;
        invalidate();
    }
    /**
     * Returns the value line set by SetTextValue, not the name.
     */
    public String GetText()
    {
        return String_Value;
    }

    /**
     * Implemented by callers to react to a release inside the row.
     */
    public static interface ButtonListener
    {
        public void Click();
    }
}
