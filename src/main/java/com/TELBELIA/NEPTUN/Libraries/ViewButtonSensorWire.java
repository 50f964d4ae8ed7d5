/*
 * Draws a fixed-height menu row for one wired sensor and turns touches on it into clicks. It uses
 * the same measure, touch and listener flow as the wireless row but shows no signal or battery.
 * onMeasure stores the size in Int_ViewWidth and Int_ViewHeight, which onDraw uses for layout and
 * onTouchEvent uses as the hit area. SetTextName and SetAttention change the fields onDraw reads
 * and call invalidate. onDraw paints the background, a sensor icon and name on the left, and an
 * attention icon at the right edge.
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

public class ViewButtonSensorWire extends View
{
    private int Int_Offset = 0;
    private int Int_ViewHeight = 0;
    private int Int_ViewWidth  = 0;

    /**
     * The red-icon test in onDraw reads these together with sensor_attention.
     */
    private byte sensor_signal = 3;
    private byte sensor_battery = 100;
    private boolean sensor_attention = false;

    private Bitmap Bitmap_Attention_on = null;
    private Bitmap Bitmap_Attention_off = null;
    private Bitmap Bitmap_Sensor = null;
    private Bitmap Bitmap_SensorRed = null;
    private Bitmap Bitmap_SensorPressed = null;

    private Context Context_ = null;
    private Paint Paint_ = null;

    private String String_Name = "";

    /**
     * Click flag used instead of View's own, set through setClickable and read by touch handling
     * and drawing.
     */
    private boolean Clicable_Flag = true;

    /**
     * Icons come from the static Activity_Fragments.Resources_, which must be set before
     * inflation, and must be bitmap drawables because of the cast. The attention icons are
     * rescaled to 15 dp and the wired sensor icons to 45 dp.
     */
    public ViewButtonSensorWire(Context Context_Init, AttributeSet attrs)
    {
        super(Context_Init, attrs);

        Context_ = Context_Init;

        Int_Offset = Utilities.DpToPx(10,Context_);

        Paint_ = new Paint();
        Paint_.setAntiAlias(true);
        Paint_.setStyle(Paint.Style.FILL);

        Bitmap_Attention_off = ((BitmapDrawable)Activity_Fragments.Resources_.getDrawable(R.drawable.alarm_off)).getBitmap();
        Bitmap_Attention_off = Utilities.ResizeBitmap(Utilities.DpToPx(15,Context_),0,Bitmap_Attention_off);
        Bitmap_Attention_on = ((BitmapDrawable)Activity_Fragments.Resources_.getDrawable(R.drawable.alarm_on)).getBitmap();
        Bitmap_Attention_on = Utilities.ResizeBitmap(Utilities.DpToPx(15,Context_),0,Bitmap_Attention_on);

        Bitmap_Sensor = ((BitmapDrawable)Activity_Fragments.Resources_.getDrawable(R.drawable.sensor_wire)).getBitmap();
        Bitmap_Sensor = Utilities.ResizeBitmap(Utilities.DpToPx(45,Context_),0,Bitmap_Sensor);

        Bitmap_SensorRed = ((BitmapDrawable)Activity_Fragments.Resources_.getDrawable(R.drawable.sensor_wire_error)).getBitmap();
        Bitmap_SensorRed = Utilities.ResizeBitmap(Utilities.DpToPx(45,Context_),0,Bitmap_SensorRed);
        Bitmap_SensorPressed = ((BitmapDrawable)Activity_Fragments.Resources_.getDrawable(R.drawable.sensor_wire_pressed)).getBitmap();
        Bitmap_SensorPressed = Utilities.ResizeBitmap(Utilities.DpToPx(45,Context_),0,Bitmap_SensorPressed);
    }

    /**
     * Consumes every action so MOVE and UP follow DOWN. Leaving the bounds during a move clears
     * the pressed look. The click is decided only from the UP position, which must lie strictly
     * inside the measured width and height.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float Float_PositionX = 0,Float_PositionY = 0;

        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if(Clicable_Flag==true)setPressed(true);
                break;

            // DOWN sets pressed only when clickable, but UP clears it in all cases.
            case MotionEvent.ACTION_UP:
                setPressed(false);

                Float_PositionX = event.getX();
                Float_PositionY = event.getY();

                if((Float_PositionX>0)&&(Float_PositionX<Int_ViewWidth)&&(Float_PositionY>0)&&(Float_PositionY<Int_ViewHeight))
                {
                    if((ButtonListener_!=null) && (Clicable_Flag==true))ButtonListener_.Click();
                }

                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                Float_PositionX = event.getX();
                Float_PositionY = event.getY();

                if((Float_PositionX<0)||(Float_PositionX>Int_ViewWidth)||(Float_PositionY<0)||(Float_PositionY>Int_ViewHeight))setPressed(false);
                invalidate();
                break;
        }

        return true;
    }

    @Override
    public void setClickable (boolean ClickableFlag)
    {
        Clicable_Flag = ClickableFlag;
    }

    /**
     * When pressed and clickable, draws the orange background and the pressed icon with attention
     * off. Otherwise draws a translucent background, with the icon red when attention is set,
     * battery is below 15 or signal is 0.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        Rect rect = null;
        Paint paint = null;
        int int_TextSize = 0;

        Bitmap Bitmap_ToDraw_Center = Bitmap_Sensor;
        Bitmap Bitmap_ToDraw_Right = Bitmap_Attention_off;

        if ((isPressed()==true) && (Clicable_Flag==true))
        {
            Bitmap_ToDraw_Center = Bitmap_SensorPressed;

            Paint_.setColor(Activity_Fragments.Resources_.getColor(R.color.White));

            rect = new Rect();
            rect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            paint = new Paint();
            paint.setColor(Context_.getResources().getColor(R.color.Orange));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);
        }
        else
        {
            if((sensor_attention==true) || (sensor_battery<15) || (sensor_signal==0))Bitmap_ToDraw_Center = Bitmap_SensorRed;

            if(sensor_attention==true)Bitmap_ToDraw_Right = Bitmap_Attention_on;
            else if(sensor_attention==false)Bitmap_ToDraw_Right = Bitmap_Attention_off;

            Paint_.setColor(Activity_Fragments.Resources_.getColor(R.color.White));

            rect = new Rect();
            rect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            paint = new Paint();
            paint.setColor(Context_.getResources().getColor(R.color.Translucent));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);
        }

        // Both icons are vertically centred on Int_ViewHeight. The attention icon's right edge
        // sits one offset in from the view's right edge, for example 300-10-15=285 for width 300,
        // offset 10 and a 15 px icon.
        canvas.drawBitmap(Bitmap_ToDraw_Center, Int_Offset, ((Int_ViewHeight/2)-(Bitmap_ToDraw_Center.getHeight()/2)), null);
        canvas.drawBitmap(Bitmap_ToDraw_Right, Int_ViewWidth - Int_Offset - Bitmap_ToDraw_Right.getWidth(), ((Int_ViewHeight/2)-(Bitmap_ToDraw_Right.getHeight()/2)), null);

        Paint_.setTextSize(getResources().getDimension(R.dimen.TextSensor));
        Paint_.setColor(getResources().getColor(R.color.White));

        int_TextSize = (int)Paint_.getTextSize();

        // The name starts two offsets right of the sensor icon, with its baseline half a text size
        // below the centre line; a null name skips drawing.
        if(String_Name!=null)canvas.drawText(String_Name, Bitmap_ToDraw_Center.getWidth()+Int_Offset+Int_Offset, ((Int_ViewHeight/2)+int_TextSize/2), Paint_);
    }

    /**
     * Both sides start from MenuItemSensosr. Height shrinks only under AT_MOST. Width is clamped
     * under AT_MOST, taken as given under EXACTLY, and left at the dimension otherwise.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        Float dimen = getResources().getDimension(R.dimen.MenuItemSensosr);
        Int_ViewHeight = dimen.intValue();
        dimen = getResources().getDimension(R.dimen.MenuItemSensosr);
        Int_ViewWidth = dimen.intValue();
        if (heightMode == MeasureSpec.AT_MOST)Int_ViewHeight = Math.min(Int_ViewHeight, heightSize);
        switch (widthMode)
        {
            case MeasureSpec.AT_MOST:
                Int_ViewWidth = Math.min(Int_ViewWidth, widthSize);
                break;

            case MeasureSpec.EXACTLY:
                Int_ViewWidth = widthSize;
                break;
        }
        setMeasuredDimension(Int_ViewWidth, Int_ViewHeight);
    }

    /**
     * A null listener stops clicks because of the null check in onTouchEvent.
     */
    public void SetButtonListener(ButtonListener ButtonListener_Init)
    {
        ButtonListener_ = ButtonListener_Init;
    }

    /**
     * No-op default used until SetButtonListener is called.
     */
    private ButtonListener ButtonListener_ = new ButtonListener()
    {
        @Override
        public void Click()
        {
        }
    };

    public interface ButtonListener
    {
        void Click();
    }

    public void SetTextName(String StringName_Init)
    {
        String_Name = StringName_Init;
        invalidate();
    }

    /**
     * Redraws so the attention icon and the red sensor icon follow the new value.
     */
    public void SetAttention(boolean SensorAttention_Init)
    {
        sensor_attention = SensorAttention_Init;
        invalidate();
    }

    public String GetName()
    {
        return String_Name;
    }
}
