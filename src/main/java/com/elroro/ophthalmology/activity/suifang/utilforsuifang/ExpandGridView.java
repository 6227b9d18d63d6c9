/*
 * Grid that measures itself tall enough to show every row instead of scrolling.
 */
package com.elroro.ophthalmology.activity.suifang.utilforsuifang;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandGridView extends GridView
{
    public ExpandGridView(Context context)
    {
        super(context);
    }

    public ExpandGridView(Context context,AttributeSet attrs)
    {
        super(context,attrs);
    }
    //设置不滚动
    @Override
    public void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
    {
        // MAX_VALUE>>2 fits in MeasureSpec's 30 size bits; AT_MOST lets the grid take its full
        // content height.
        int expandSpec=MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec,expandSpec);
    }
}
