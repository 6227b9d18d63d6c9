// Stand-in for the com.kll.asynchttp client (called members only): loopj's RequestParams
// (put String / int / String[] / File).
package com.kll.asynchttp;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
