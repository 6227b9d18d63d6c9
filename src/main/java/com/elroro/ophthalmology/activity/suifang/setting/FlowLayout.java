package com.elroro.ophthalmology.activity.suifang.setting;

public class FlowLayout extends android.view.ViewGroup {
}
