/*
 * Draws a fixed-height menu row for one wireless sensor and turns touches on it into clicks.
 * onMeasure stores the chosen size in Int_ViewWidth and Int_ViewHeight. onDraw uses that size for
 * layout and onTouchEvent uses it as the hit area, so both depend on a measure pass having run.
 * The Set methods update the signal, battery, attention and name fields and call invalidate.
 * onDraw then picks bitmaps and colours from those fields: a sensor icon and name on the left, and
 * battery, signal and attention icons aligned to the right. A press paints an orange background,
 * and a release inside the bounds calls the registered ButtonListener.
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

public class ViewButtonSensor extends View
{
    /**
     * Margin of 10 dp, converted to pixels in the constructor, used as the left inset, the right
     * inset and the gaps between the right-hand icons.
     */
    private int Int_Offset = 0;
    private int Int_ViewHeight = 0;
    private int Int_ViewWidth  = 0;

    /**
     * With signal 3 and battery 100 as defaults, a fresh row shows full signal and a full battery
     * until SetSignalLevel and SetBatterylLevel are called.
     */
    private byte sensor_signal = 3;
    private byte sensor_battery = 100;
    private boolean sensor_attention = false;

    private Bitmap Bitmap_Battery = null;
    private Bitmap Bitmap_Battery_black = null;
    private Bitmap Bitmap_Level0 = null;
    private Bitmap Bitmap_Level1 = null;
    private Bitmap Bitmap_Level2 = null;
    private Bitmap Bitmap_Level3 = null;
    private Bitmap Bitmap_Attention_on = null;
    private Bitmap Bitmap_Attention_off = null;
    private Bitmap Bitmap_Sensor = null;
    private Bitmap Bitmap_SensorRed = null;
    private Bitmap Bitmap_SensorPressed = null;

    private Context Context_ = null;
    private Paint Paint_ = null;

    private String String_Name = "";

    /**
     * Own click flag, set through the overridden setClickable; it gates pressing, the click
     * callback and the pressed look.
     */
    private boolean Clicable_Flag = true;

    /**
     * Each drawable is read from the static Activity_Fragments.Resources_, so that field must be
     * set before this view is inflated. Each is cast to BitmapDrawable, so every resource used
     * here must be a bitmap drawable. Status icons are rescaled to 12 or 15 dp and the sensor
     * icons to 40 dp through Utilities.ResizeBitmap.
     */
    public ViewButtonSensor(Context Context_Init, AttributeSet attrs)
    {
        super(Context_Init, attrs);

        Context_ = Context_Init;

        Int_Offset = Utilities.DpToPx(10,Context_);

        Paint_ = new Paint();
        Paint_.setAntiAlias(true);
        Paint_.setStyle(Paint.Style.FILL);

        Bitmap_Battery = ((BitmapDrawable)Activity_Fragments.Resources_.getDrawable(R.drawable.battery)).getBitmap();
        Bitmap_Battery = Utilities.ResizeBitmap(Utilities.DpToPx(12,Context_),0,Bitmap_Battery);

        Bitmap_Battery_black = ((BitmapDrawable)Activity_Fragments.Resources_.getDrawable(R.drawable.battery_black)).getBitmap();
        Bitmap_Battery_black = Utilities.ResizeBitmap(Utilities.DpToPx(12,Context_),0,Bitmap_Battery_black);

        Bitmap_Level0 = ((BitmapDrawable)Activity_Fragments.Resources_.getDrawable(R.drawable.signal_0)).getBitmap();
        Bitmap_Level0 = Utilities.ResizeBitmap(Utilities.DpToPx(15,Context_),0,Bitmap_Level0);
        Bitmap_Level1 = ((BitmapDrawable)Activity_Fragments.Resources_.getDrawable(R.drawable.signal_1)).getBitmap();
        Bitmap_Level1 = Utilities.ResizeBitmap(Utilities.DpToPx(15,Context_),0,Bitmap_Level1);
        Bitmap_Level2 = ((BitmapDrawable)Activity_Fragments.Resources_.getDrawable(R.drawable.signal_2)).getBitmap();
        Bitmap_Level2 = Utilities.ResizeBitmap(Utilities.DpToPx(15,Context_),0,Bitmap_Level2);
        Bitmap_Level3 = ((BitmapDrawable)Activity_Fragments.Resources_.getDrawable(R.drawable.signal_3)).getBitmap();
        Bitmap_Level3 = Utilities.ResizeBitmap(Utilities.DpToPx(15,Context_),0,Bitmap_Level3);

        Bitmap_Attention_off = ((BitmapDrawable)Activity_Fragments.Resources_.getDrawable(R.drawable.alarm_off)).getBitmap();
        Bitmap_Attention_off = Utilities.ResizeBitmap(Utilities.DpToPx(15,Context_),0,Bitmap_Attention_off);
        Bitmap_Attention_on = ((BitmapDrawable)Activity_Fragments.Resources_.getDrawable(R.drawable.alarm_on)).getBitmap();
        Bitmap_Attention_on = Utilities.ResizeBitmap(Utilities.DpToPx(15,Context_),0,Bitmap_Attention_on);

        Bitmap_Sensor = ((BitmapDrawable)Activity_Fragments.Resources_.getDrawable(R.drawable.sensor)).getBitmap();
        Bitmap_Sensor = Utilities.ResizeBitmap(Utilities.DpToPx(40,Context_),0,Bitmap_Sensor);
        Bitmap_SensorRed = ((BitmapDrawable)Activity_Fragments.Resources_.getDrawable(R.drawable.sensor_error)).getBitmap();
        Bitmap_SensorRed = Utilities.ResizeBitmap(Utilities.DpToPx(40,Context_),0,Bitmap_SensorRed);
        Bitmap_SensorPressed = ((BitmapDrawable)Activity_Fragments.Resources_.getDrawable(R.drawable.sensor_pressed)).getBitmap();
        Bitmap_SensorPressed = Utilities.ResizeBitmap(Utilities.DpToPx(40,Context_),0,Bitmap_SensorPressed);
    }

    /**
     * Returns true for every action so the view keeps receiving MOVE and UP after DOWN. Dragging
     * outside the stored bounds only clears the pressed look. The click is decided at UP from the
     * release position alone, which must be strictly inside 0..width and 0..height, so a point
     * exactly on an edge does not click.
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

            // A cancelled gesture clears the press without a click.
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

    /**
     * Replaces the View behaviour: only Clicable_Flag changes, and touch handling and drawing read
     * that flag instead.
     */
    @Override
    public void setClickable (boolean ClickableFlag)
    {
        Clicable_Flag = ClickableFlag;
    }

    /**
     * Chooses four bitmaps, paints a full-canvas background, draws the icons vertically centred on
     * Int_ViewHeight, then the battery fill bar and the name. The pressed branch keeps the
     * defaults set here (plain sensor, attention off, signal 0, black battery), so while pressed
     * the status icons show no signal whatever the fields hold.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        Rect rect = null;
        Paint paint = null;
        int int_TextSize = 0;

        int int_Left = 0;
        int int_Top  = 0;
        int int_Right = 0;
        int int_Bottom = 0;

        Bitmap Bitmap_ToDraw_Center = Bitmap_Sensor;
        Bitmap Bitmap_ToDraw_Right = Bitmap_Attention_off;
        Bitmap Bitmap_ToDraw_Signal = Bitmap_Level0;
        Bitmap Bitmap_ToDraw_Battery = Bitmap_Battery_black;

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
            // The sensor icon turns red when attention is set, battery is below 15 or signal is 0.
            if((sensor_attention==true) || (sensor_battery<15) || (sensor_signal==0))Bitmap_ToDraw_Center = Bitmap_SensorRed;

            if(sensor_attention==true)Bitmap_ToDraw_Right = Bitmap_Attention_on;
            else if(sensor_attention==false)Bitmap_ToDraw_Right = Bitmap_Attention_off;

            // Signal 0 overrides attention: the right icon goes back to the off bitmap and the
            // battery stays black. Signal 1 to 3 picks the matching level and the coloured
            // battery; any other value keeps the level 0 and black battery defaults.
            if(sensor_signal==0)
            {
                Bitmap_ToDraw_Signal = Bitmap_Level0;
                Bitmap_ToDraw_Battery = Bitmap_Battery_black;
                Bitmap_ToDraw_Right = Bitmap_Attention_off;
            }
            else // Not Zero
            {
                if(sensor_signal==1){Bitmap_ToDraw_Signal = Bitmap_Level1;Bitmap_ToDraw_Battery = Bitmap_Battery;}
                else if(sensor_signal==2){Bitmap_ToDraw_Signal = Bitmap_Level2;Bitmap_ToDraw_Battery = Bitmap_Battery;}
                else if(sensor_signal==3){Bitmap_ToDraw_Signal = Bitmap_Level3;Bitmap_ToDraw_Battery = Bitmap_Battery;}
            }

            Paint_.setColor(Activity_Fragments.Resources_.getColor(R.color.White));

            rect = new Rect();
            rect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            paint = new Paint();
            paint.setColor(Context_.getResources().getColor(R.color.Translucent));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);
        }

        canvas.drawBitmap(Bitmap_ToDraw_Center, Int_Offset, ((Int_ViewHeight/2)-(Bitmap_ToDraw_Center.getHeight()/2)), null);
        // Right-hand icons are placed from the right edge leftwards. Example with width 300,
        // offset 10 and icon widths 15, 15 and 12: attention at 300-10-15=275, signal at
        // 300-10-5-15-15=255, battery at 300-20-15-15-12=238.
        canvas.drawBitmap(Bitmap_ToDraw_Right, Int_ViewWidth - Int_Offset - Bitmap_ToDraw_Right.getWidth(), ((Int_ViewHeight/2)-(Bitmap_ToDraw_Right.getHeight()/2)), null);

        // The signal icon's vertical position uses the attention icon's height, not its own.
        canvas.drawBitmap(Bitmap_ToDraw_Signal, Int_ViewWidth - Int_Offset - (Int_Offset/2) - Bitmap_ToDraw_Right.getWidth() - Bitmap_ToDraw_Signal.getWidth(),
                ((Int_ViewHeight/2)-(Bitmap_ToDraw_Right.getHeight()/2)), null);

        canvas.drawBitmap(Bitmap_ToDraw_Battery, Int_ViewWidth - Int_Offset - Int_Offset - Bitmap_ToDraw_Right.getWidth() - Bitmap_ToDraw_Signal.getWidth() - Bitmap_ToDraw_Battery.getWidth(),
                ((Int_ViewHeight/2)-(Bitmap_ToDraw_Battery.getHeight()/2)), null);

        // The fill bar is skipped when signal is 0, leaving the black battery empty.
        if(sensor_signal!=0)
        {
            rect = new Rect();

            // Insets the bar 2 dp from the battery's left, top and bottom edges and 4 dp from its
            // right edge.
            int_Left = Int_ViewWidth - Int_Offset - Int_Offset - Bitmap_ToDraw_Right.getWidth() - Bitmap_ToDraw_Signal.getWidth() - Bitmap_ToDraw_Battery.getWidth() + Utilities.DpToPx(2,Context_);
            int_Top =  ((Int_ViewHeight/2)-(Bitmap_ToDraw_Battery.getHeight()/2)) + Utilities.DpToPx(2,Context_);
            int_Right = Int_ViewWidth - Int_Offset - Int_Offset - Bitmap_ToDraw_Right.getWidth() - Bitmap_ToDraw_Signal.getWidth() - Utilities.DpToPx(4,Context_);
            int_Bottom = ((Int_ViewHeight/2)+(Bitmap_ToDraw_Battery.getHeight()/2)) - Utilities.DpToPx(2,Context_);

            // The right edge is pulled left in proportion to the missing charge. Example: left
            // 240, right 270 and battery 75 give 270 - (int)(30/100*25) = 270 - 7 = 263. Battery
            // 100 fills the full width and 0 gives an empty rectangle.
            rect.set(int_Left,int_Top,int_Right - (int)(((float)(int_Right-int_Left)/(float)100)*((float)100 - sensor_battery)),int_Bottom);

            paint = new Paint();

            // A level of 15 or less paints the bar red, otherwise orange.
            if(sensor_battery<=15)paint.setColor(Context_.getResources().getColor(R.color.Red));
            else paint.setColor(Context_.getResources().getColor(R.color.Orange));

            canvas.drawRect(rect, paint);
        }

        Paint_.setTextSize(getResources().getDimension(R.dimen.TextSensor));
        Paint_.setColor(getResources().getColor(R.color.White));

        int_TextSize = (int)Paint_.getTextSize();

        // Text starts two offsets right of the sensor icon. Using the centre line plus half the
        // text size as the baseline roughly centres the glyphs vertically. A null name draws
        // nothing.
        if(String_Name!=null)canvas.drawText(String_Name, Bitmap_ToDraw_Center.getWidth()+Int_Offset+Int_Offset, ((Int_ViewHeight/2)+int_TextSize/2), Paint_);
    }

    /**
     * Width and height both start from the same MenuItemSensosr dimension. Height is only reduced
     * under AT_MOST, so an EXACTLY height is not applied. Width is clamped under AT_MOST, taken as
     * given under EXACTLY, and kept at the dimension under UNSPECIFIED.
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
     * Passing null silences clicks because onTouchEvent checks for null before calling Click.
     */
    public void SetButtonListener(ButtonListener ButtonListener_Init)
    {
        ButtonListener_ = ButtonListener_Init;
    }

    /**
     * No-op default, so a row can be clicked without effect before a listener is set.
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
     * The value is read as a percentage; the bar width in onDraw assumes 0 to 100.
     */
    public void SetBatterylLevel(byte BatteryLevel_Init)
    {
        sensor_battery = BatteryLevel_Init;
        invalidate();
    }

    public void SetAttention(boolean SensorAttention_Init)
    {
        sensor_attention = SensorAttention_Init;
        invalidate();
    }

    /**
     * Values 0 to 3 select an icon; onDraw treats any other nonzero value as described there.
     */
    public void SetSignalLevel(byte SignalLevel_Init)
    {
        sensor_signal = SignalLevel_Init;
        invalidate();
    }

    public String GetName()
    {
        return String_Name;
    }
}
