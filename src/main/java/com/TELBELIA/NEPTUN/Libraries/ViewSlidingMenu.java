/*
 * Lays out five fixed child slots side by side (left menu, center content, right menu, plus a
 * shadow overlay on each menu) and chooses what is visible through the view's horizontal scroll: 0
 * shows the left menu, Int_LeftWidth the center, and Int_LeftWidth+Int_RightWidth the right menu.
 * Touch drags move the scroll between the left menu and the center, and on release a Scroller
 * animates it to the nearest rest position. computeScroll applies each animation step and darkens
 * the matching shadow by scroll position. Dragging and OpenLeft need LeftMenu(true); OpenRight
 * needs RightMenu(true).
 */
package com.TELBELIA.NEPTUN.Libraries;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

// Make the main navigation sliding menu
// Сделать главное боковое навигационное меню(шторку)
public class ViewSlidingMenu extends ViewGroup
{
	/**
	 * These are the child indexes of the content slots, and also the values GetOpenScreen returns.
	 */
	public int Int_ChildCenter=2;
	public int Int_ChildLeft=0;
	public int Int_ChildRight=1;

	private boolean Boolean_Left=false, Boolean_Right=false;
	private boolean Boolean_First;

	/**
	 * The shadows are added after the content, so by child order they draw on top of their menus.
	 */
	private int Int_ChildLeftShadow=3,Int_ChildRightShadow=4;

	private Context Context_;
	private Scroller Scroller_;

	private float Float_LastX;

	private int Int_LeftWidth;
	private int Int_RightWidth;
	private int Int_CenterWidth;
	private int Int_CenterHeight;

	public ViewSlidingMenu(Context context,AttributeSet attr)
	{
		super(context,attr);
		this.Context_=context;
		Scroller_=new Scroller(context);
		// Slots are added in index order 0 to 4 because each addView inserts at its slot index,
		// which must not exceed the current child count. The menus stay 100 px wide until
		// onMeasure caps them.
		Add(Int_ChildLeft,0,null);
		Add(Int_ChildRight,0,null);
		Add(Int_ChildCenter,0,null);
		Add(Int_ChildLeftShadow,0,null);
		Add(Int_ChildRightShadow,0,null);
		AddLeftWidth(100);// = 100
		AddRightWidth(100);// = 100
	}

	// Bind
	// Привязка
	private View Add(int id, int layout, Activity act)
	{
		try
		{
			// This fails quietly when the slot has no child yet, as happens during construction.
			removeViewAt(id);
		}
		catch(Exception e)
		{

		}
		LayoutFragment g=new LayoutFragment(Context_,null);
		g.setBackgroundColor(Color.argb(0xFF,0x00,0x00,0x00));
		addView(g,id);
		int count=getChildCount();
		for(int i=5;i<count;i++)
		{
			removeViewAt(i);
		}
		// Without both a layout id and an activity, the slot stays an empty black container and
		// null is returned.
		if(layout!=0&&act!=null)
		{
			LayoutInflater inflater=act.getLayoutInflater();
			LayoutParams lp=new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			View local=inflater.inflate(layout,null);
			local.setLayoutParams(lp);
			g.addView(local);
			return local;
		}
		return null;
	}

	// Place views below
	// Размешаем накладываемые вью
	private void Layout(int id,int right,int left)
	{
		View a=getChildAt(id);
		if(a.getVisibility()!=View.GONE)
		{
			a.layout(left,0,right,Int_CenterHeight);
		}
	}
	// Measure views
	// Измеряем вью
	private void Measure(int id,int width)
	{
		View a=getChildAt(id);
		a.measure(
				MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Int_CenterHeight,MeasureSpec.EXACTLY)
		);
	}
	// Shadow
	// Тени
	private void Shadow(int child,int shadow,int right , int left,int alpha)
	{
		// Shading of the overlay
		// Затемнение наложения
		int Color_=Color.argb(alpha,0x00,0x00,0x00);
		getChildAt(shadow).setBackgroundColor(Color_);
		getChildAt(child).layout(left,0,right,Int_CenterHeight);
	}

	/**
	 * Positions in the middle of an animation or a drag count as the center screen.
	 */
	public int GetOpenScreen()
	{
		int scroll=getScrollX();
		if(scroll==0)
		{
			return Int_ChildLeft;
		}
		if(scroll==Int_LeftWidth+Int_RightWidth)
		{
			return Int_ChildRight;
		}
		return Int_ChildCenter;
	}

	// scrolling
	// прокрутка
	private void Scroll(int endx,int startx)
	{
		// Starts an animation over the Scroller's default duration; invalidate leads to
		// computeScroll calls, which apply each step.
		Scroller_.startScroll(startx,0,endx-startx,0);//scroll
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				Float_LastX=event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				float x=event.getX();
				int scroll=getScrollX();
				int move=(int)Math.abs(x-Float_LastX);
				// Takes over the gesture in three cases: when the left menu is open and the touch
				// began on the visible strip of the center; at the center, after 50 px of travel
				// from within the outer sixth of either edge (x ≤ 100 or ≥ 500 on a 600 px view);
				// and when the right menu is open and the touch began left of it.
				if(Float_LastX>=Int_LeftWidth&&scroll==0)
				{
					Float_LastX=x;
					return true;
				}
				if(scroll==Int_LeftWidth)
				{
					if(move>=50)
					{
						if((Float_LastX<=Int_CenterWidth/6)||(Float_LastX>=Int_CenterWidth*5/6))
						{
							Float_LastX=x;
							return true;
						}
					}
				}
				if(scroll==Int_LeftWidth+Int_RightWidth&&Float_LastX<=Int_CenterWidth-Int_RightWidth)
				{
					Float_LastX=x;
					return true;
				}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				Float_LastX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				int offset = (int)(Float_LastX - x);//smooth position follows the user's finger
				Float_LastX = x;
				int scroll = getScrollX();
				int m = Int_LeftWidth+Int_RightWidth-scroll;
				// A finger moving right gives a negative offset, which lowers the scroll toward
				// the left menu; the offset is clamped so the scroll stops at 0.
				if (offset < 0 && scroll > 0)
				{
					offset=Math.max(-scroll, offset);
					if(scroll<=Int_LeftWidth)
						 if(Boolean_Left)
							scrollBy(offset, 0);
				}
				else if(offset > 0 && m > 0)
				{
					// Clamped so a drag of the left menu never passes Int_LeftWidth.
					offset=Math.min(Int_LeftWidth-scroll, offset);
					if(scroll>=0&&scroll<Int_LeftWidth)
						if(Boolean_Left)
							scrollBy(offset, 0);
				}
				break;
			case MotionEvent.ACTION_UP:
				scroll = getScrollX();
				// On release the scroll snaps to the nearer rest point. With Int_LeftWidth 300,
				// scroll 160 animates to 300 and scroll 150 goes back to 0; the second range does
				// the same between the center and the right menu.
				if (scroll >= 0 && scroll <= Int_LeftWidth)
				{
					if (scroll > Int_LeftWidth/2)
					{
						Scroll(Int_LeftWidth, scroll);
					}
					else if (scroll <= Int_LeftWidth/2)
					{
						Scroll(0, scroll);
					}
				}
				if (scroll >= Int_LeftWidth && scroll <=Int_LeftWidth+Int_RightWidth)
				{
					if (scroll >= Int_LeftWidth+Int_RightWidth/2)
					{
						Scroll(Int_LeftWidth+Int_RightWidth, scroll);
					}
					else if (scroll < Int_LeftWidth+Int_RightWidth/2)
					{
						Scroll(Int_LeftWidth, scroll);
					}
				}
				break;
		}
		return true;
	}

	@Override
	// Scroll
	// Прокрутка
	public void computeScroll()
	{
		if(Scroller_.computeScrollOffset())
		{
			int oldX=Scroller_.getCurrX();
			// Scroller positions above Int_LeftWidth are clamped to it before being applied,
			// unless the right menu is enabled.
			scrollTo(oldX>Int_LeftWidth&&!Boolean_Right?Int_LeftWidth:oldX,0);
			invalidate();
		}
		int scroll = getScrollX();

		// The left shadow's alpha grows with scroll: with Int_LeftWidth 300, scroll 150 gives 127
		// and the closed position gives 255. The menu child is re-placed from the scroll to its
		// right edge, so it stays at the screen's left edge. At exactly Int_LeftWidth this branch
		// wins and returns.
		if(scroll>=0&&scroll<=Int_LeftWidth)
		{
			Shadow(Int_ChildLeft,Int_ChildLeftShadow,Int_LeftWidth,scroll,scroll*255/Int_LeftWidth);
			return;
		}
		if(scroll>=Int_LeftWidth&&scroll<=Int_LeftWidth+Int_RightWidth)
		{
			Shadow(Int_ChildRight,Int_ChildRightShadow,Int_LeftWidth+Int_RightWidth+Int_CenterWidth,Int_CenterWidth+scroll-Int_LeftWidth,254-scroll*255/Int_RightWidth);
		}
	}

	@Override
	public void onLayout(boolean changed,int l,int t,int r,int b)
	{
		Layout(Int_ChildLeft,Int_LeftWidth,0);
		Layout(Int_ChildRight,Int_LeftWidth+Int_CenterWidth+Int_RightWidth,Int_LeftWidth+Int_CenterWidth);
		Layout(Int_ChildCenter,Int_LeftWidth+Int_CenterWidth,Int_LeftWidth);

		Layout(Int_ChildLeftShadow,Int_LeftWidth,0);
		Layout(Int_ChildRightShadow,Int_LeftWidth+Int_CenterWidth+Int_RightWidth,Int_LeftWidth+Int_CenterWidth);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Int_CenterWidth=getMeasuredWidth();
		Int_CenterHeight=getMeasuredHeight();
		// Menu widths are capped at five sixths of the measured width, for example 500 px on a 600
		// px view.
		if(Int_LeftWidth>Int_CenterWidth*5/6)
			Int_LeftWidth=Int_CenterWidth*5/6;
		if(Int_RightWidth>Int_CenterWidth*5/6)
			Int_RightWidth=Int_CenterWidth*5/6;

		Measure(Int_ChildLeft,Int_LeftWidth);
		Measure(Int_ChildRight,Int_RightWidth);
		Measure(Int_ChildCenter,Int_CenterWidth);
		Measure(Int_ChildLeftShadow,Int_LeftWidth);
		Measure(Int_ChildRightShadow,Int_RightWidth);

		// Only on the first measure does the view jump to the center screen.
		if(Boolean_First==false)
		{
			Boolean_First=true;
			scrollTo(Int_LeftWidth, 0);
		}
	}

	public View AddCenter(int layout, Activity act)
	{
		return Add(Int_ChildCenter,layout,act);
	}

	public View AddLeft(int layout,Activity act)
	{
		return Add(Int_ChildLeft,layout,act);
	}

	public View AddRight(int layout,Activity act)
	{
		return Add(Int_ChildRight,layout,act);
	}
	public void AddLeftWidth(int width)
	{
		Int_LeftWidth=width;
	}
	public void AddRightWidth(int width)
	{
		Int_RightWidth=width;
	}
	public void CloseMenu()
	{
		int scroll=getScrollX();
		Scroll(Int_LeftWidth,scroll);
	}
	public void LeftMenu(boolean flag)
	{
		Boolean_Left=flag;
	}
	public void OpenLeft()
	{
		if(Boolean_Left)
		{
			Scroll(0,getScrollX());
		}
	}
	public void OpenRight()
	{
		if(Boolean_Right)
		{
			int scroll=getScrollX();
			Scroll(Int_LeftWidth+Int_RightWidth,scroll);
		}
	}
	public void RightMenu(boolean flag)
	{
		Boolean_Right=flag;
	}
}
