/* Stand-in for the host application's skin API (the host is not part of this project). */
package com.qnext.skin;


public class FrameComponent 
{
    private String tag;

    public void setTag(String tag)
    {
        this.tag = tag;
    }
}
