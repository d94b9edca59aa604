// Stand-in for Baidu mobads' native error codes (not served): the stand-in never fails, so it names none.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
}
