package com.elroro.ophthalmology.activity.suifang.utilforsuifang;

public class ExpressionPagerAdapter {
}
